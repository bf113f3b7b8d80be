// Stand-in host step for NeoForge's mod loading, events and payload wire, not any host's code.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Runs the mod as NeoForge does: the @Mod classes on a mod bus, then events on the game bus. */
public final class NeoForgeHost implements LoaderHost {
    /** A mod file is the classpath folder or jar holding this resource. */
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** One RegisterEvent per registry the mod registers into, in an order that satisfies its dependencies. */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRIES = List.of(Registries.SOUND_EVENT,
            Registries.DATA_COMPONENT_TYPE, Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE,
            Registries.MENU, Registries.CREATIVE_MODE_TAB);
    private static NeoForgeHost active;
    public final IEventBus modBus = BusBuilder.builder().build();
    /** What the mod registered for the network. */
    public final PayloadRegistrar payloads = new PayloadRegistrar();
    private MinecraftServer server;
    private CommandDispatcher<CommandSourceStack> dispatcher;

    /** CONFIGDIR is {@code gameDir/config}. */
    public NeoForgeHost(Path gameDir) {
        FMLPaths.gameDir = gameDir;
        active = this;
    }

    /** The host the NeoForge distributors send through. */
    public static NeoForgeHost active() {
        if (active == null) throw new IllegalStateException("No NeoForge host is running");
        return active;
    }

    @Override
    public void initialize() {
        if (construct(false) == 0) throw new IllegalStateException("No @Mod class found beside " + MODS_TOML);
        // RegisterEvent fires only for the seven registries in REGISTRIES, in that fixed order,
        // while NeoForge fires it once for every registry.
        REGISTRIES.forEach(key -> modBus.post(new RegisterEvent(key)));
        modBus.post(new RegisterPayloadHandlersEvent(payloads));
    }

    @Override
    public void initializeClient() {
        construct(true);
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterGuiLayersEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterClientPayloadHandlersEvent(payloads));
    }

    /** Constructs the common @Mod classes, or those for the client dist only. */
    private int construct(boolean clientOnly) {
        int count = 0;
        for (Class<?> c : modClassesAnnotated(Mod.class)) {
            // A @Mod whose dist lists DEDICATED_SERVER, even alone, is built in initialize and any
            // other in initializeClient, so a server-only mod is constructed here too. A NeoForge
            // client instead builds, in one pass, every @Mod whose dist includes CLIENT, and skips
            // server-only ones.
            boolean common = Arrays.asList(c.getAnnotation(Mod.class).dist()).contains(Dist.DEDICATED_SERVER);
            if (common == clientOnly) continue;
            try {
                c.getConstructor(IEventBus.class).newInstance(modBus);
                count++;
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod " + c.getName() + " failed to construct", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + c.getName(), e);
            }
        }
        return count;
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        this.server = server;
        HolderLookup.Provider registries = LoaderHost.lootLookup(server);
        for (ResourceKey<LootTable> key : LoaderHost.lootTableKeys(server)) {
            NeoForge.EVENT_BUS.post(new LootTableLoadEvent(registries, key.identifier(), server.reloadableRegistries().getLootTable(key)));
        }
        dispatcher = new CommandDispatcher<>();
        // The dispatcher starts empty and holds only what the mod's listeners add. NeoForge's
        // RegisterCommandsEvent also hands listeners a build context and command selection, which
        // this event is not built with.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    @Override
    public void serverTickEnd(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    public void save(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Save(level));
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        this.server = null;
    }

    @Override
    public void join(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public void clientTickEnd() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void clientLogout() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    @Override
    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = LoaderHost.transmit(payloads.toClient, payload);
        var handler = (IPayloadHandler<CustomPacketPayload>) payloads.clientHandlers.get(payload.type());
        if (handler != null && LoaderHost.isLocal(player)) handler.handle(copy, () -> Minecraft.getInstance().player);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void sendToServer(CustomPacketPayload payload) {
        CustomPacketPayload copy = LoaderHost.transmit(payloads.toServer, payload);
        var handler = (IPayloadHandler<CustomPacketPayload>) payloads.serverHandlers.get(payload.type());
        ServerPlayer sender = LoaderHost.localServerPlayer(server);
        if (handler != null && sender != null) handler.handle(copy, () -> sender);
    }

    /** The classes of each mod file (classpath folder or jar) holding a mods.toml, that carry the annotation. */
    public static List<Class<?>> modClassesAnnotated(Class<? extends Annotation> annotation) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // opened by an earlier scan
                    }
                }
                Path root = Path.of(uri).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                        try {
                            Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, loader);
                            if (c.isAnnotationPresent(annotation)) found.add(c);
                        } catch (ClassNotFoundException | LinkageError skipped) {
                            // a class that cannot load carries no annotation for us
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
