/*
 * Keeps a shared, bounded list of localized news items, newest first, with every mutation done
 * under the class lock. Each change bumps a revision counter, so readers can poll it and copy the
 * list only when it moves; big-sell news is throttled, and player names appear only when config
 * allows.
 */
package com.solreno.blockbyte.economy;

import com.solreno.blockbyte.config.BlockByteConfig;

import java.util.ArrayList;
import java.util.List;

/** Plain news feed, newest item first. */
public final class NewsFeed {
    private static final int MAX_ITEMS = 8;

    public record Item(String key, List<String> args) {}

    private static final List<Item> ITEMS = new ArrayList<>();
    private static int revision = 0;
    private static long lastBigSellMs = 0;

    private NewsFeed() {}

    public static synchronized void reset() {
        ITEMS.clear();
        // Reset also bumps the revision so pollers notice the clear.
        ++revision;
        lastBigSellMs = 0;
    }

    public static synchronized List<Item> items() {
        // A copy lets callers iterate without holding the lock.
        return new ArrayList<>(ITEMS);
    }

    public static synchronized int revision() {
        return revision;
    }

    public static synchronized void push(String key, String... args) {
        // Inserting at index 0 and trimming from the end drops the oldest; a ninth push removes
        // index 8.
        ITEMS.add(0, new Item(key, List.of(args)));
        while (ITEMS.size() > MAX_ITEMS) {
            ITEMS.remove(ITEMS.size() - 1);
        }
        ++revision;
    }

    public static String publicName(String name) {
        // Null means anonymous: names disabled, null or empty.
        return BlockByteConfig.get().showPlayerNames && name != null && !name.isEmpty() ? name : null;
    }

    public static void bigSell(String name, String bbyAmount, String priceAfter) {
        long now = System.currentTimeMillis();
        synchronized (NewsFeed.class) {
            // Check and set share one lock, so two concurrent sells cannot both pass; a sell 5 s
            // after the last is dropped without moving the timestamp.
            if (now - lastBigSellMs < 10_000L) {
                return;
            }
            lastBigSellMs = now;
        }
        String shown = publicName(name);
        if (shown != null) {
            push("news.blockbyte.big_sell_named", shown, bbyAmount, priceAfter);
        } else {
            push("news.blockbyte.big_sell", bbyAmount, priceAfter);
        }
    }

    public static void blockFind(String name, String bbyAmount) {
        String shown = publicName(name);
        if (shown != null) {
            push("news.blockbyte.block_find_named", shown, bbyAmount);
        } else {
            push("news.blockbyte.block_find", bbyAmount);
        }
    }
}
