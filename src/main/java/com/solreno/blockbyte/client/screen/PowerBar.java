package com.solreno.blockbyte.client.screen;

import com.solreno.blockbyte.network.payloads.PowerSplitCodec;
import com.solreno.blockbyte.util.Fmt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * The power composition band: a headline sentence, a stacked bar split
 * SOLAR | COAL | BATTERY | GRID | MISSING, and a detail line.
 *
 * <p>Pure arithmetic + drawing, no state. The split array holds
 * need, solar, coal, battery, grid, missing and spare watts, in that order.
 */
public final class PowerBar {

    public static final int SOLAR = 0xFFFFD23F;
    public static final int COAL = 0xFFFF8A3D;
    public static final int BATTERY = 0xFF2EDEC4;
    public static final int GRID = 0xFFB07CF0;
    public static final int MISSING = 0xFFEC5252;

    /** Band height relative to its top edge: bar at +11..+19, detail line at +22.. */
    public static final int HEIGHT = 32;

    private PowerBar() {}

    /** A split safe for every reader: null or short arrays become zeros instead of an exception. */
    public static double[] safe(double[] split) {
        // Always 7 long: missing entries become zero and extra entries are dropped.
        double[] d = new double[PowerSplitCodec.SIZE];
        if (split != null) System.arraycopy(split, 0, d, 0, Math.min(PowerSplitCodec.SIZE, split.length));
        return d;
    }

    /**
     * The headline sentence. Anything below half a watt counts as nothing.
     */
    public static Component headline(double[] split) {
        double[] s = safe(split);
        double need = s[0];
        // Only on-site sources count as "have"; grid (4) and missing (5) are left out.
        double have = s[1] + s[2] + s[3];
        if (need < MIN_WATTS) return Component.translatable("gui.blockbyte.power.nothing_needed");
        if (have < MIN_WATTS) return Component.translatable("gui.blockbyte.power.need_only", w(need));
        return Component.translatable("gui.blockbyte.power.need_have", w(need), w(have), sources(s));
    }

    /**
     * The detail line: what is missing, else what the grid is carrying (with its bill),
     * else the spare power.
     */
    public static Component detail(double[] split, double gridCentsPerHour) {
        double[] s = safe(split);
        // Priority: missing, then grid, then spare; no_grid only when there is demand and none of
        // those applies.
        if (s[5] >= MIN_WATTS) {
            return Component.translatable("gui.blockbyte.power.missing", w(s[5]));
        }
        if (s[4] >= MIN_WATTS) {
            return Component.translatable("gui.blockbyte.power.from_grid",
                    w(s[4]), Fmt.bce(gridCentsPerHour));
        }
        if (s[6] >= MIN_WATTS) {
            return Component.translatable("gui.blockbyte.power.spare", w(s[6]));
        }
        if (s[0] >= MIN_WATTS) {
            return Component.translatable("gui.blockbyte.power.no_grid");
        }
        return Component.empty();
    }

    /** Red when something is missing, the grid colour when it runs on the grid,
     * green otherwise. */
    public static int detailColor(double[] split) {
        double[] s = safe(split);
        if (s[5] >= MIN_WATTS) return MISSING;
        if (s[4] >= MIN_WATTS) return GRID;
        return UIHelper.ACCENT_GREEN;
    }

    /**
     * Half a watt is the point where Math.round starts reporting 1 W, so smaller values count as
     * nothing.
     */
    private static final double MIN_WATTS = 0.5;

    private static Component sources(double[] s) {
        List<Component> names = new ArrayList<>();
        if (s[1] >= MIN_WATTS) names.add(Component.translatable("gui.blockbyte.power.src.solar"));
        if (s[2] >= MIN_WATTS) names.add(Component.translatable("gui.blockbyte.power.src.coal"));
        if (s[3] >= MIN_WATTS) names.add(Component.translatable("gui.blockbyte.power.src.battery"));
        return switch (names.size()) {
            case 1 -> names.get(0);
            case 2 -> Component.translatable("gui.blockbyte.power.and", names.get(0), names.get(1));
            case 3 -> Component.translatable("gui.blockbyte.power.list3", names.get(0), names.get(1), names.get(2));
            // Also reached when the total passes MIN_WATTS but no single source does, e.g. 0.3 W
            // solar + 0.3 W coal.
            default -> Component.empty();
        };
    }

    private static String w(double watts) {
        // Whole watts, e.g. 2.6 becomes 3.
        return Fmt.num(Math.round(watts), 0);
    }

    /**
     * The whole band: headline, then the bar with a 1-px outline, then the detail line.
     * {@code mx/my} drive a tooltip naming every source.
     */
    public static void draw(GuiGraphicsExtractor g, Font font, int x, int y, int w,
                             double[] split, double gridCentsPerHour, int mx, int my) {
        double[] s = safe(split);
        g.text(font, font.plainSubstrByWidth(headline(s).getString(), w), x, y, UIHelper.TEXT_PRIMARY, false);

        int by = y + 11;
        int bh = 8;
        g.fill(x, by, x + w, by + bh, 0xFF0B0F16); // the dark bench the segments sit on
        // Scaling by the larger of need and supply keeps the bar within w; when need exceeds
        // everything, the remainder stays dark.
        double total = Math.max(s[0], s[1] + s[2] + s[3] + s[4] + s[5]);
        if (total >= MIN_WATTS) {
            double[] parts = {s[1], s[2], s[3], s[4], s[5]};
            int[] colors = {SOLAR, COAL, BATTERY, GRID, MISSING};
            double acc = 0;
            for (int i = 0; i < parts.length; i++) {
                // Non-positive parts are skipped so they cannot move the running edge backwards.
                if (parts[i] <= 0) continue;
                // Both edges come from the running total, so neighbouring segments share a pixel
                // with no gaps; e.g. w 264, solar 30 and coal 20 of 100 give 0..79 and 79..132.
                int x0 = x + (int) Math.round(acc / total * w);
                acc += parts[i];
                int x1 = x + (int) Math.round(acc / total * w);
                // Parts narrower than a pixel draw nothing.
                if (x1 > x0) g.fill(x0, by, x1, by + bh, colors[i]);
            }
        }
        // The outline is drawn after the segments so it frames them.
        UIHelper.drawCard(g, x - 1, by - 1, w + 2, bh + 2, 0, UIHelper.BORDER_MUTED);

        Component d = detail(s, gridCentsPerHour);
        g.text(font, font.plainSubstrByWidth(d.getString(), w), x, by + bh + 3, detailColor(s), false);

        // The hover area (y - 1, 32 tall) covers headline, bar and detail line.
        if (UIHelper.inside(mx, my, x, y - 1, w, HEIGHT)) {
            UIHelper.tip(g, font, Component.translatable("tip.blockbyte.power.bar",
                    w(s[1]), w(s[2]), w(s[3]), w(s[4] + s[5]), w(s[6])), mx, my);
        }
    }
}
