// Stand-in for Minecraft's MutableComponent, not Minecraft's code.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {

    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private final String text;
    private final String key;
    private final Object[] args;
    private final boolean keybind;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args, boolean keybind) {
        this.text = text;
        this.key = key;
        this.args = args;
        this.keybind = keybind;
    }

    /** Test accessor: the translation key (or keybind name), null for a literal. */
    public String getKey() {
        return key;
    }

    /** Test accessor: the translation arguments. */
    public Object[] getArgs() {
        return args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args, keybind);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (text != null) out.append(text);
        else if (keybind) out.append(translate(key));
        else out.append(fill(translate(key), args));
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private static String fill(String format, Object[] args) {
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(format);
        int last = 0;
        int next = 0;
        while (m.find()) {
            out.append(format, last, m.start());
            if (m.group().equals("%%")) {
                out.append('%');
            } else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (i >= 0 && i < args.length) {
                    out.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
                } else {
                    out.append(m.group());
                }
            }
            last = m.end();
        }
        return out.append(format.substring(last)).toString();
    }

    private static String translate(String key) {
        String value = Lang.MAP.get(key);
        if (value != null) return value;
        // A key with no lang entry under the item or block prefix becomes title-cased words from
        // its path, so item.minecraft.gold_nugget gives Gold Nugget, where Minecraft shows the key
        // itself.
        for (String prefix : new String[]{"item.minecraft.", "block.minecraft."}) {
            if (key.startsWith(prefix)) {
                StringBuilder out = new StringBuilder();
                for (String word : key.substring(prefix.length()).split("_")) {
                    if (word.isEmpty()) continue;
                    if (!out.isEmpty()) out.append(' ');
                    out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
                }
                return out.toString();
            }
        }
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && keybind == c.keybind && Objects.equals(text, c.text)
            && Objects.equals(key, c.key) && Arrays.deepEquals(args, c.args)
            && siblings.equals(c.siblings) && style.equals(c.style);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.deepHashCode(args), keybind, siblings, style);
    }

    /** Every assets/<namespace>/lang/en_us.json on the classpath, read once on first use. */
    private static final class Lang {
        static final Map<String, String> MAP = load();

        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null) loader = MutableComponent.class.getClassLoader();
                Enumeration<URL> roots = loader.getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if (root.getProtocol().equals("jar")) {
                        var jar = ((JarURLConnection) root.openConnection()).getJarFile();
                        for (var e : Collections.list(jar.entries())) {
                            if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    read(in, map);
                                }
                            }
                        }
                    } else if (root.getProtocol().equals("file")) {
                        try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                            for (Path dir : dirs.toList()) {
                                Path file = dir.resolve("lang/en_us.json");
                                if (Files.isRegularFile(file)) {
                                    try (InputStream in = Files.newInputStream(file)) {
                                        read(in, map);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the lang files", e);
            }
            return map;
        }

        private static void read(InputStream in, Map<String, String> map) {
            Map<String, String> entries = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                new TypeToken<Map<String, String>>() {}.getType());
            if (entries != null) map.putAll(entries);
        }
    }
}
