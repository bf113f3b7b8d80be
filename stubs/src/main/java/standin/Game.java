// Stand-in host step for a single-player game (its server with the client beside it), not any host's code.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One world played on this machine: the server, its players, and the client of the player the
 * steps act as. The mod is loaded once per run ({@link #load}); worlds may start and stop after it.
 * Every step returns nothing; {@link #report()} gives what players were shown since the last call.
 */
public final class Game {
    private static LoaderHost loader;

    public final MinecraftServer server;
    private final ClientLevel clientLevel;
    private ServerPlayer actor;
    private final Map<Object, Integer> seen = new IdentityHashMap<>();
    private List<String> lastScreen = List.of();
    private AbstractContainerMenu lastMenu;

    /** Loads the mod with the named loader ("fabric" or "neoforge"), common and client side. */
    public static LoaderHost load(String loaderName, Path gameDir) {
        if (loader != null) return loader;
        loader = switch (loaderName) {
            case "fabric" -> new FabricHost(gameDir);
            case "neoforge" -> new NeoForgeHost(gameDir);
            default -> throw new IllegalArgumentException("Unknown loader " + loaderName + " (fabric or neoforge)");
        };
        loader.initialize();
        loader.initializeClient();
        return loader;
    }

    public static LoaderHost loader() {
        return loader;
    }

    /** Starts the server on a world folder. */
    public Game(Path worldDir) {
        server = new MinecraftServer(worldDir);
        server.setSingleplayer(true);
        clientLevel = new ClientLevel(server.overworld());
        loader.serverStarted(server);
    }

    // ---- players ----

    /** A player joins; the first one hosts the world with cheats on (operator). The next steps act as them. */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        if (server.getPlayerList().getPlayers().isEmpty()) player.setPermissionLevel(2);
        server.getPlayerList().placeNewPlayer(player);
        actAs(player);
        loader.join(player);
        return player;
    }

    public void leave(String name) {
        ServerPlayer player = player(name);
        if (player == actor) {
            loader.clientLogout();
            Minecraft.getInstance().gui.setScreen(null);
            Minecraft.getInstance().player = null;
        }
        loader.leave(player);
        server.getPlayerList().remove(player);
        if (player == actor) actor = null;
    }

    /** The next steps act as this (online) player; the client follows them. */
    public void as(String name) {
        actAs(player(name));
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("No player " + name + " is online");
        return p;
    }

    public ServerPlayer actor() {
        if (actor == null) throw new IllegalStateException("No player; join one first");
        return actor;
    }

    private void actAs(ServerPlayer player) {
        if (player == actor) return;
        actor = player;
        Minecraft mc = Minecraft.getInstance();
        mc.gui.setScreen(null);
        mc.level = clientLevel;
        mc.player = new LocalPlayer(clientLevel, player.getGameProfile(), player.getInventory());
        lastMenu = player.containerMenu; // a menu left open before the switch is not shown again
    }

    // ---- what a player does ----

    /** A chat command typed as the acting player ({@code /blockbyte ...}). */
    public void command(String line) {
        CommandSourceStack source = new CommandSourceStack(actor());
        try {
            loader.dispatcher().execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** What the tab key offers for the last word of a typed command line ({@code /bby coop }). */
    public List<String> suggest(String typed) {
        CommandDispatcher<CommandSourceStack> dispatcher = loader.dispatcher();
        String line = typed.startsWith("/") ? typed.substring(1) : typed;
        return dispatcher.getCompletionSuggestions(dispatcher.parse(line, new CommandSourceStack(actor()))).join()
                .getList().stream().map(Suggestion::getText).toList();
    }

    /** Puts a stack into the hand, as from the creative tab; what the hand held goes to the inventory. */
    public void give(String itemId, int count) {
        Item item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(itemId))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + itemId));
        ItemStack held = actor().getItemInHand(InteractionHand.MAIN_HAND);
        if (!held.isEmpty()) actor.getInventory().add(held);
        actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    public void place(BlockPos pos, Direction front) {
        approach(pos);
        WorldActions.place(actor, pos, front);
    }

    public void use(BlockPos pos, boolean sneak) {
        approach(pos);
        WorldActions.use(actor, pos, sneak);
    }

    /**
     * Holds use on a block for {@code ticks} game ticks, as {@code player} (the acting player when null):
     * the game repeats use-on-block every 4 ticks while the button is held.
     */
    public void hold(ServerPlayer player, BlockPos pos, int ticks) {
        ServerPlayer who = player == null ? actor() : player;
        approach(who, pos);
        for (int i = 0; i < ticks; i++) {
            if (i % 4 == 0) WorldActions.use(who, pos, false);
            tick();
        }
    }

    public void useItem() {
        WorldActions.useItem(actor());
    }

    public boolean breakBlock(BlockPos pos) {
        approach(pos);
        return WorldActions.breakBlock(actor, pos);
    }

    /** The acting player walks up to a block out of reach, as before acting on it. */
    public void walk(BlockPos pos) {
        approach(pos);
    }

    /** A player out of reach of the block walks up to stand two blocks south of it. */
    private void approach(BlockPos pos) {
        approach(actor(), pos);
    }

    private static void approach(ServerPlayer player, BlockPos pos) {
        if (player.position().distanceToSqr(Vec3.atCenterOf(pos)) > 16) {
            player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        }
    }

    /** Aims the crosshair at a block. */
    public void look(BlockPos pos) {
        Minecraft.getInstance().hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    public void key(String name) {
        ClientDriver.pressKeyMapping(name);
        tickClient();
    }

    // ---- time ----

    /** One game tick: the server, the loader's end-of-tick event, then the client's tick. */
    public void tick() {
        server.tick();
        loader.serverTickEnd(server);
        tickClient();
    }

    public void ticks(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    private void tickClient() {
        ClientDriver.tick();
        loader.clientTickEnd();
        openMenuScreen();
    }

    /** A menu the server opened for the acting player shows its screen, as the open-screen packet does. */
    private void openMenuScreen() {
        AbstractContainerMenu menu = actor == null ? null : actor.containerMenu;
        if (menu != null && menu != lastMenu) {
            ClientDriver.openMenuScreen(menu.getType(), menu, actor.containerTitle);
        }
        lastMenu = menu;
    }

    // ---- save and stop ----

    public void save() {
        loader.save(server);
    }

    /** Saves, lets every player leave and stops the server. */
    public void stop() {
        save();
        loader.serverStopping(server);
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) leave(p.getGameProfile().name());
        loader.serverStopped(server);
    }

    // ---- what was shown ----

    /** Lines for everything shown since the last call: messages, drops, toasts and the screen in front. */
    public List<String> report() {
        openMenuScreen();
        List<String> lines = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            String who = p.getGameProfile().name();
            for (Component c : fresh(p.chatLog)) lines.add(who + " | " + c.getString());
            for (Component c : fresh(p.overlayLog)) lines.add(who + " | (action bar) " + c.getString());
        }
        for (ServerLevel level : server.getAllLevels()) {
            for (ItemStack s : fresh(level.drops)) lines.add("dropped " + s.getCount() + " x " + s.getHoverName().getString());
        }
        Minecraft mc = Minecraft.getInstance();
        for (Toast toast : fresh(mc.gui.toastManager().toasts)) {
            lines.add("toast: " + String.join(" | ", ClientDriver.toastText(toast)));
        }
        Screen screen = mc.gui.screen();
        List<String> now = screen == null ? List.of() : ClientDriver.screenText();
        if (!now.equals(lastScreen)) lines.add(screen == null ? "screen closed" : "screen: " + String.join(" | ", now));
        lastScreen = now;
        return lines;
    }

    private <T> List<T> fresh(List<T> list) {
        int from = seen.getOrDefault(list, 0);
        seen.put(list, list.size());
        return from >= list.size() ? List.of() : List.copyOf(list.subList(from, list.size()));
    }
}
