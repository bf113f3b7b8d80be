// Stand-in host step for a mod loader's lifecycle and payload wire, not any host's code.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.LootTable;

/** What a run asks of the loader: start the mod, fire its lifecycle events and carry its payloads. */
public interface LoaderHost {
    /** Common start: the mod's entry points and registration. */
    void initialize();

    /** Client start: the client entry points and client registration (after {@link #initialize}). */
    void initializeClient();

    /** Fires the loot hook for each loot table, registers the commands into a fresh dispatcher, then fires "server started". */
    void serverStarted(MinecraftServer server);

    /** End of a server tick (after {@code server.tick()}). */
    void serverTickEnd(MinecraftServer server);

    void save(MinecraftServer server);

    void serverStopping(MinecraftServer server);

    void serverStopped(MinecraftServer server);

    /** After {@code PlayerList.placeNewPlayer}. */
    void join(ServerPlayer player);

    /** Before {@code PlayerList.remove}. */
    void leave(ServerPlayer player);

    void clientTickEnd();

    /** The client leaves the world (before {@code Minecraft.player} is cleared). */
    void clientLogout();

    /** The dispatcher the mod's commands were registered into at server start. */
    CommandDispatcher<CommandSourceStack> dispatcher();

    /** Server to client: dropped unless {@code Minecraft.getInstance().player} is that player. */
    void sendToClient(ServerPlayer player, CustomPacketPayload payload);

    /** Client to server: delivered as sent by the server player with the local player's UUID. */
    void sendToServer(CustomPacketPayload payload);

    /** Encodes the payload with its registered codec and decodes the copy the other side receives. */
    @SuppressWarnings("unchecked")
    static CustomPacketPayload transmit(
            Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> codecs,
            CustomPacketPayload payload) {
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(payload.type());
        if (codec == null) throw new IllegalStateException("Unregistered payload type " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        CustomPacketPayload copy = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return copy;
    }

    /** The keys of the loot tables the server loaded, in id order. */
    static List<ResourceKey<LootTable>> lootTableKeys(MinecraftServer server) {
        return server.dataIds("loot_table").stream().map(id -> ResourceKey.create(Registries.LOOT_TABLE, id)).toList();
    }

    /** The registries a loader's loot hook sees: only the loot tables, those the server loaded. */
    @SuppressWarnings("unchecked")
    static HolderLookup.Provider lootLookup(MinecraftServer server) {
        return new HolderLookup.Provider() {
            @Override
            public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                if (!key.equals(Registries.LOOT_TABLE)) return Optional.empty();
                HolderLookup.RegistryLookup<LootTable> tables = id -> {
                    LootTable table = server.reloadableRegistries().getLootTable(id);
                    return table == LootTable.EMPTY ? Optional.empty() : Optional.of(new Holder.Reference<>(id, table));
                };
                return Optional.of((HolderLookup.RegistryLookup<T>) (Object) tables);
            }
        };
    }

    /** Whether the local client plays as this player. */
    static boolean isLocal(ServerPlayer player) {
        var local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(player.getUUID());
    }

    /** The server player the local client plays as, or null. */
    static ServerPlayer localServerPlayer(MinecraftServer server) {
        var local = Minecraft.getInstance().player;
        return server == null || local == null ? null : server.getPlayerList().getPlayer(local.getUUID());
    }
}
