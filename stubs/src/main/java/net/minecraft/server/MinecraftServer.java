// Stand-in for Minecraft's MinecraftServer, not Minecraft's code.
package net.minecraft.server;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/** A test server: one overworld, a player list, and the data ids found on the classpath. */
public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    /**
     * The classpath is scanned once per server here and never reloaded, whereas Minecraft reads
     * data packs and rebuilds on a reload.
     */
    private final Map<String, Set<Identifier>> dataIds = scanData();
    private final RecipeManager recipes = new RecipeManager(dataIds("recipe"));
    private final ServerAdvancementManager advancements = new ServerAdvancementManager(dataIds("advancement"));
    private final ReloadableServerRegistries.Holder registries = new ReloadableServerRegistries.Holder(dataIds("loot_table"));
    private int tickCount;
    /**
     * False until setSingleplayer is called; in Minecraft the kind of server decides this.
     */
    private boolean singleplayer;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // Only the overworld exists, so getLevel gives null for the nether and the end, which
        // Minecraft loads by default.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public PlayerList getPlayerList() { return playerList; }
    public RecipeManager getRecipeManager() { return recipes; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return registries; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public int getTickCount() { return tickCount; }
    public boolean isSingleplayer() { return singleplayer; }
    public void setSingleplayer(boolean singleplayer) { this.singleplayer = singleplayer; }

    public Path getWorldPath(LevelResource resource) {
        return resource == LevelResource.ROOT ? worldDir : worldDir.resolve(resource.id());
    }

    /** Runs the task at once (there is no server thread). */
    public void execute(Runnable task) {
        // This also happens when it is called from another thread, where Minecraft would queue the
        // task for the server thread.
        task.run();
    }

    /** Host step: one server tick; fires no loader event. */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Host step: ids of data/<ns>/<kind>/**.json on the classpath; kind "recipe", "advancement", "loot_table" or "tags". */
    public Set<Identifier> dataIds(String kind) {
        return dataIds.getOrDefault(kind, Set.of());
    }

    private static Map<String, Set<Identifier>> scanData() {
        Map<String, Set<Identifier>> out = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(Files::isRegularFile).forEach(f ->
                                addDataFile(out, root.relativize(f).toString().replace('\\', '/')));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection c = (JarURLConnection) url.openConnection();
                    c.setUseCaches(false);
                    try (JarFile jar = c.getJarFile()) {
                        for (JarEntry e : java.util.Collections.list(jar.entries())) {
                            if (!e.isDirectory() && e.getName().startsWith("data/")) addDataFile(out, e.getName().substring(5));
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read data files from the classpath", e);
        }
        return out;
    }

    /** {@code rel} is "<ns>/<kind>/<path>.json"; tags keep their type folder: "<ns>/tags/<type>/<path>.json". */
    private static void addDataFile(Map<String, Set<Identifier>> out, String rel) {
        String[] parts = rel.split("/", 3);
        if (parts.length < 3 || !parts[2].endsWith(".json")) return;
        Identifier id = Identifier.tryParse(parts[0] + ":" + parts[2].substring(0, parts[2].length() - 5));
        if (id != null) out.computeIfAbsent(parts[1], k -> new TreeSet<>(Comparator.comparing(Identifier::toString))).add(id);
    }
}
