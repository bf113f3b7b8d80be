// Stand-in host step for the Fabric loader's start, events and payload wire, not any host's code.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.LootTable;

/** Runs the mod as Fabric does: entry points from fabric.mod.json, then the Fabric API events. */
public final class FabricHost implements LoaderHost {
    private static FabricHost active;
    private MinecraftServer server;
    private CommandDispatcher<CommandSourceStack> dispatcher;

    /** The config directory is {@code gameDir/config}. */
    public FabricHost(Path gameDir) {
        FabricLoader.gameDir = gameDir;
        active = this;
    }

    /** The host the Fabric networking API sends through. */
    public static FabricHost active() {
        if (active == null) throw new IllegalStateException("No Fabric host is running");
        return active;
    }

    @Override
    public void initialize() {
        List<ModInitializer> mains = entrypoints("main", ModInitializer.class);
        if (mains.isEmpty()) throw new IllegalStateException("No \"main\" entry point in fabric.mod.json");
        mains.forEach(ModInitializer::onInitialize);
    }

    @Override
    public void initializeClient() {
        entrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        this.server = server;
        fireLootModify(LoaderHost.lootTableKeys(server));
        dispatcher = new CommandDispatcher<>();
        // Registry access and environment are passed as null here, whereas Fabric passes the
        // server's command build context and registration environment.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    @Override
    public void serverTickEnd(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    public void save(MinecraftServer server) {
        // Flush and force are always false here, whereas Fabric passes the flags of the actual
        // save.
        ServerLifecycleEvents.BEFORE_SAVE.invoker().onBeforeSave(server, false, false);
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        this.server = null;
    }

    @Override
    public void join(ServerPlayer player) {
        // The packet sender argument is null here, whereas Fabric passes one for the connection.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, server);
    }

    @Override
    public void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
    }

    @Override
    public void clientTickEnd() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
    }

    @Override
    public void clientLogout() {
        Minecraft mc = Minecraft.getInstance();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc);
    }

    @Override
    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = LoaderHost.transmit(PayloadTypeRegistry.clientboundPlay().codecs, payload);
        var receiver = (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>)
                ClientPlayNetworking.RECEIVERS.get(payload.type());
        if (receiver != null && LoaderHost.isLocal(player)) receiver.receive(copy, Minecraft::getInstance);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void sendToServer(CustomPacketPayload payload) {
        CustomPacketPayload copy = LoaderHost.transmit(PayloadTypeRegistry.serverboundPlay().codecs, payload);
        var receiver = (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>)
                ServerPlayNetworking.RECEIVERS.get(payload.type());
        ServerPlayer sender = LoaderHost.localServerPlayer(server);
        if (receiver != null && sender != null) receiver.receive(copy, new Sender(server, sender));
    }

    private record Sender(MinecraftServer server, ServerPlayer player) implements ServerPlayNetworking.Context {}

    /**
     * Fires LootTableEvents.MODIFY for each built-in table key (needs a started server, whose loot-table
     * ids the lookup knows); the pools the mod added go into the server's table.
     */
    private void fireLootModify(List<ResourceKey<LootTable>> keys) {
        HolderLookup.Provider registries = LoaderHost.lootLookup(server);
        for (ResourceKey<LootTable> key : keys) {
            LootTable.Builder builder = LootTable.lootTable();
            // Every table is reported as LootTableSource.VANILLA here, and only once the server
            // has started, whereas Fabric fires MODIFY as tables load and gives each its real
            // source.
            LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, LootTableSource.VANILLA, registries);
            server.reloadableRegistries().getLootTable(key).pools.addAll(builder.pools);
        }
    }

    /** The class names listed under {@code key} in fabric.mod.json (none when the file is absent). */
    public static List<String> entrypointNames(String key) {
        // Only the first fabric.mod.json the context class loader finds is read, whereas Fabric
        // gathers the entry points of every loaded mod.
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) return List.of();
            JsonObject points = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("entrypoints");
            List<String> names = new ArrayList<>();
            if (points != null && points.has(key)) {
                for (JsonElement e : points.getAsJsonArray(key)) {
                    names.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
                }
            }
            return names;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One instance of each entry point under {@code key}, made with its no-argument constructor. */
    public static <T> List<T> entrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String name : entrypointNames(key)) {
            try {
                // Only class names built with a no-argument constructor are supported here,
                // whereas Fabric's default adapter also accepts method and field references
                // written with ::.
                Class<?> c = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
                out.add(type.cast(c.getDeclaredConstructor().newInstance()));
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Entry point " + name + " failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entry point " + name, e);
            }
        }
        return out;
    }
}
