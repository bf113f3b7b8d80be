// Stand-in for Minecraft's Identifier, not Minecraft's code.
package net.minecraft.resources;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        Identifier id = tryBuild(namespace, path);
        // Throws IllegalArgumentException, where Minecraft throws its own identifier exception
        // type.
        if (id == null) throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        return id;
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    public static Identifier parse(String text) {
        Identifier id = tryParse(text);
        if (id == null) throw new IllegalArgumentException("Invalid identifier: " + text);
        return id;
    }

    public static Identifier tryParse(String text) {
        if (text == null) return null;
        int i = text.indexOf(':');
        return i < 0 ? tryBuild("minecraft", text)
                : tryBuild(i == 0 ? "minecraft" : text.substring(0, i), text.substring(i + 1));
    }

    private static Identifier tryBuild(String namespace, String path) {
        if (!namespace.chars().allMatch(c -> valid(c, false)) || !path.chars().allMatch(c -> valid(c, true))) return null;
        return new Identifier(namespace, path);
    }

    private static boolean valid(int c, boolean path) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/';
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    public Identifier withPrefix(String prefix) {
        return fromNamespaceAndPath(namespace, prefix + path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier i && i.namespace.equals(namespace) && i.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
