/*
 * Runs a game from a script read on standard input and prints what each step changed. main loads
 * the game for the world folder, joins the player, then drives the shared static game from two
 * threads: a scheduler that calls tick every 50 ms, and the reading loop that runs one line at a
 * time. Both go through the synchronized step, so a tick and a typed action never overlap, and a
 * report is printed after each. run maps a line's first word to a Game or ClientDriver call, using
 * pos to parse coordinates and tooltip to read an item's tooltip.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.storage.loot.LootTable;

import standin.ClientDriver;
import standin.Game;
import standin.LoaderHost;
import standin.Viewers;

/**
 * Plays BlockByte on the stand-in host: {@code Example <world folder> <player> [fabric|neoforge] [dedicated]}
 * (a dedicated server instead of a single-player world).
 * The server ticks 20 times a second; each line on standard input is one thing the player does.
 */
public final class Example {
    /**
     * Shared by the ticker thread and the input loop; once the ticker starts, every use goes
     * through step, whose lock keeps the two threads from touching it at once.
     */
    private static Game game;

    public static void main(String[] args) throws Exception {
        // Exits with status 2 when the world folder or player name is missing; every word after
        // those two is an option.
        if (args.length < 2) {
            System.err.println("usage: Example <world folder> <player> [fabric|neoforge] [dedicated]");
            System.exit(2);
        }
        Path world = Path.of(args[0]).toAbsolutePath();
        // The mod's start-up log (the data check) shows even under mvn -q, which silences INFO.
        System.setProperty("org.slf4j.simpleLogger.log.blockbyte", "info");
        // Options are matched anywhere after the first two words, so their order does not matter:
        // 'w p1 dedicated neoforge' picks neoforge and a dedicated server.
        List<String> options = List.of(args).subList(2, args.length);
        // The game loads with the parent of the world folder; an option list without neoforge
        // falls back to fabric.
        Game.load(options.contains("neoforge") ? "neoforge" : "fabric", world.getParent());
        System.out.println(Viewers.jei());
        System.out.println(Viewers.rei());
        game = new Game(world);
        game.server.setSingleplayer(!options.contains("dedicated"));
        for (ResourceKey<LootTable> key : LoaderHost.lootTableKeys(game.server)) {
            LootTable table = game.server.reloadableRegistries().getLootTable(key);
            // Only tables with at least one pool are printed, together with their pool count.
            if (!table.pools.isEmpty()) System.out.println("loot table " + key.identifier() + ": +" + table.pools.size() + " pool");
        }
        game.join(args[1]);
        print();

        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        // The first tick runs 50 ms after start and then every 50 ms, giving 20 ticks a second; a
        // tick waits for any typed line still running in step.
        ticker.scheduleAtFixedRate(() -> step(game::tick), 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until end of input, so closing standard input ends the session.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            // Blank lines and lines starting with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.startsWith("wait ")) {
                // Sleeps on the reading thread outside step, so ticks keep running meanwhile:
                // 'wait 1.5' sleeps 1500 ms, about 30 ticks.
                Thread.sleep((long) (Double.parseDouble(line.substring(5)) * 1000));
                continue;
            }
            // The loop reassigns line, so the lambda needs this effectively final copy.
            String typed = line;
            step(() -> run(typed));
        }
        // The ticker is shut down and given up to a second to finish a running tick before stop
        // runs, so no new tick is scheduled after the game stops.
        ticker.shutdown();
        ticker.awaitTermination(1, TimeUnit.SECONDS);
        step(game::stop);
    }

    /**
     * Any RuntimeException, such as a bad number, a missing word or an unknown item, is printed as
     * '! ' plus the exception and the session goes on. The report prints after success and failure
     * alike.
     */
    private static synchronized void step(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            System.out.println("! " + e);
        }
        print();
    }

    private static void print() {
        game.report().forEach(System.out::println);
    }

    /**
     * Lines starting with / go to game.command unchanged. Other lines are split on single spaces
     * and read by fixed index, so a line with too few words throws an
     * ArrayIndexOutOfBoundsException that step prints.
     */
    private static void run(String line) {
        if (line.startsWith("/")) {
            game.command(line);
            return;
        }
        String[] w = line.split(" ");
        switch (w[0]) {
            case "join" -> game.join(w[1]);
            case "leave" -> game.leave(w[1]);
            case "as" -> game.as(w[1]);
            // A third word sets the count; without it the count is 1.
            case "give" -> game.give(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
            // 'place 1 64 2 east' places at (1, 64, 2) facing EAST; without a fifth word the
            // facing is NORTH. Upper-casing lets the direction be typed in any case.
            case "place" -> game.place(pos(w, 1), w.length > 4 ? Direction.valueOf(w[4].toUpperCase(Locale.ROOT)) : Direction.NORTH);
            case "use" -> game.use(pos(w, 1), false);
            // Coordinates start at the third word, so the second word is never read: 'sneak x 1 64
            // 2' targets (1, 64, 2).
            case "sneak" -> game.use(pos(w, 2), true);
            // 'hold 1 64 2 1.5' holds for 30 ticks (seconds times 20, truncated). A sixth word
            // names the player; without it null is passed.
            case "hold" -> game.hold(w.length > 5 ? game.player(w[5]) : null, pos(w, 1), (int) (Double.parseDouble(w[4]) * 20));
            case "useitem" -> game.useItem();
            case "break" -> game.breakBlock(pos(w, 1));
            case "walk" -> game.walk(pos(w, 1));
            case "tooltip" -> System.out.println("tooltip: " + String.join(" | ", tooltip(w[1])));
            case "creative" -> BuiltInRegistries.CREATIVE_MODE_TAB.forEach(tab -> {
                System.out.println("creative tab " + tab.getDisplayName().getString() + ": "
                        + String.join(", ", tab.getDisplayItems().stream().map(s -> s.getHoverName().getString()).toList()));
            });
            case "key" -> game.key(w[1]);
            case "click" -> {
                // Exactly two integer words click at those coordinates: 'click 10 20' uses
                // clickAt, while 'click Start' passes the text after 'click '.
                if (w.length == 3 && w[1].matches("-?\\d+") && w[2].matches("-?\\d+")) {
                    ClientDriver.clickAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                } else {
                    ClientDriver.click(line.substring(6));
                }
            }
            case "suggest" -> System.out.println("suggestions: " + String.join(" ", game.suggest(line.substring(8) + " ")));
            // Reads the third and fourth words; the second word is skipped.
            case "shift" -> ClientDriver.shiftClickAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]));
            // Keeps the rest of the line after 'type ', inner spaces included.
            case "type" -> ClientDriver.type(line.substring(5));
            case "screen" -> System.out.println("screen: " + String.join(" | ", ClientDriver.screenText()));
            case "look" -> game.look(pos(w, 1));
            case "hud" -> {
                System.out.println("world: " + String.join(" | ", ClientDriver.renderBlockEntities()));
                System.out.println("hud: " + String.join(" | ", ClientDriver.hudText()));
            }
            case "close" -> ClientDriver.escape();
            default -> System.out.println("? unknown line");
        }
    }

    /** The tooltip of the first stack of an item in the player's inventory, else of the last one dropped. */
    private static List<String> tooltip(String itemId) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId));
        // Every inventory slot is added first, empty ones included, and the drops are added after
        // them in reverse order. The first match therefore favours a carried stack over any
        // dropped one.
        List<ItemStack> stacks = new ArrayList<>();
        Inventory inventory = game.actor().getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) stacks.add(inventory.getItem(i));
        stacks.addAll(game.server.overworld().drops.reversed());
        // If neither list holds the item, this throws, and step prints the message.
        ItemStack stack = stacks.stream().filter(s -> s.is(item)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No " + itemId + " in the inventory or dropped"));
        // The NORMAL flag with an empty context gives the plain, non-advanced tooltip lines.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, game.actor(), TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
    }

    /**
     * Reads three integers starting at from: pos(w, 1) on 'walk 3 70 -2' gives (3, 70, -2).
     */
    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }
}
