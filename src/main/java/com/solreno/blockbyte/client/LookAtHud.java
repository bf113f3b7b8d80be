/*
 * Builds the one-line readout drawn just under the crosshair for the block the player is looking
 * at, plus a short hacking progress bar above it. A data cable or rig alarm is read straight from
 * its block state. Any other block goes through lookedAt(), which first resolves the position to a
 * multiblock base, and then through line(), which picks text and colour by block entity type; the
 * icon comes from the resolved block. render() is the drawing entry point; currentLine() and
 * lookedAtSolarWatts() expose the same lookups without drawing.
 */
package com.solreno.blockbyte.client;

import com.solreno.blockbyte.blocks.DataCableBlock;
import com.solreno.blockbyte.blocks.RigAlarmBlock;
import com.solreno.blockbyte.blocks.WindTurbineBlock;
import com.solreno.blockbyte.blocks.entity.BasicGeneratorBlockEntity;
import com.solreno.blockbyte.blocks.entity.BatteryCabinetBlockEntity;
import com.solreno.blockbyte.blocks.entity.ChipPressBlockEntity;
import com.solreno.blockbyte.blocks.entity.CryptoMinerBlockEntity;
import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;
import com.solreno.blockbyte.blocks.entity.SolarPanelBlockEntity;
import com.solreno.blockbyte.blocks.entity.WindTurbineBlockEntity;
import com.solreno.blockbyte.client.screen.UIHelper;
import com.solreno.blockbyte.items.BlockByteItems;
import com.solreno.blockbyte.util.Fmt;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A small icon-and-text readout under the crosshair for the looked-at
 * power/machine block. Client-only.
 */
public final class LookAtHud {

    private LookAtHud() {}

    /** The block entity under the crosshair, resolved to a multiblock base
     *  (so a wind turbine part resolves to the turbine's base). Null when not looking. */
    private static BlockEntity lookedAt() {
        // The hit result is re-read on every call, so the answer always follows the current
        // crosshair target and nothing is cached between frames.
        var mc = Minecraft.getInstance();
        if (mc.level != null && mc.hitResult instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = hit.getBlockPos();
            pos = WindTurbineBlock.basePos(mc.level.getBlockState(pos), pos);
            return mc.level.getBlockEntity(pos);
        }
        return null;
    }

    /** Current watts of the looked-at SOLAR panel, -1 if not looking at one. */
    public static int lookedAtSolarWatts() {
        BlockEntity be = lookedAt();
        // The watts are rounded to the nearest whole number, so a panel producing 0.4 W reports 0,
        // not -1; only a non-panel target gives -1.
        return be instanceof SolarPanelBlockEntity p ? (int) Math.round(p.getOutputWatts()) : -1;
    }

    /** The info line for the looked-at block, or null to show nothing. */
    public static Component currentLine() {
        Line l = currentLineAndIcon();
        return l == null ? null : l.text();
    }

    /**
     * The two-argument constructor leaves the icon empty; currentLineAndIcon() then rebuilds the
     * Line with the real icon, so line() never needs to know about items.
     */
    private record Line(Component text, int color, ItemStack icon) {
        Line(Component text, int color) { this(text, color, ItemStack.EMPTY); }
    }

    private static Line currentLineAndIcon() {
        var mc = Minecraft.getInstance();
        if (mc.level != null && mc.hitResult instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK) {
            // Cables and alarms are checked on the raw hit position before any base resolution, so
            // they show even without a block entity of a known type.
            BlockState state = mc.level.getBlockState(hit.getBlockPos());
            if (state.getBlock() instanceof DataCableBlock) {
                boolean on = state.getValue(DataCableBlock.ACTIVE);
                return new Line(Component.translatable(on ? "hud.blockbyte.cable.on" : "hud.blockbyte.cable.off"),
                        on ? UIHelper.ACCENT_GREEN : UIHelper.TEXT_MUTED, new ItemStack(state.getBlock().asItem()));
            }
            // Alarms show their armed/ringing state straight from the block state.
            if (state.getBlock() instanceof RigAlarmBlock) {
                boolean ringing = state.getValue(RigAlarmBlock.RINGING);
                return new Line(Component.translatable(ringing
                        ? "hud.blockbyte.alarm.ringing" : "hud.blockbyte.alarm.armed"),
                        ringing ? UIHelper.ACCENT_RED : UIHelper.ACCENT_GREEN, new ItemStack(state.getBlock().asItem()));
            }
            // When the resolved block entity is null or of an unknown type, line() returns null
            // and no readout is drawn; be is dereferenced below only when l is non-null, which
            // means be matched a known type.
            BlockEntity be = lookedAt();
            Line l = line(be);
            // The icon comes from the resolved block entity's block (the base
            // block for a multiblock turbine).
            return l == null ? null : new Line(l.text(), l.color(),
                    new ItemStack(be.getBlockState().getBlock().asItem()));
        }
        return null;
    }

    /** Translation key explaining why a producing block reads zero, or null
     *  when there is no such reason to show. */
    private static String zeroReason(BlockEntity be, boolean solar) {
        // Without a level there is no sky to check, so no reason is given and the plain reading is
        // shown.
        Level level = be.getLevel();
        if (level == null) return null;
        // The sky check is made one block above the top found by WindTurbineBlock.topPos, so a
        // turbine is judged at its highest part rather than at its base.
        var up = WindTurbineBlock.topPos(level, be.getBlockPos()).above();
        if (!level.canSeeSky(up)) return "hud.blockbyte.zero.no_sky";
        // A solar panel with open sky but zero output is explained as night; a wind turbine in the
        // same case gets no reason and shows only its zero reading.
        return solar ? "hud.blockbyte.zero.night" : null; // wind has no night reason
    }

    private static Line line(BlockEntity be) {
        if (be instanceof WindTurbineBlockEntity t) {
            int w = (int) Math.round(t.getOutputWatts());
            Component text = Component.translatable("hud.blockbyte.wind", Fmt.num(w, 0));
            // The zero reason is looked up only when the rounded output is 0 or less; it then
            // wraps the reading as an argument of the "hud.blockbyte.zero" key.
            String why = w > 0 ? null : zeroReason(be, false);
            if (why != null) text = Component.translatable("hud.blockbyte.zero", text, Component.translatable(why));
            return new Line(text, w > 0 ? 0xFFD8F4FF : UIHelper.TEXT_MUTED);
        }
        if (be instanceof SolarPanelBlockEntity p) {
            int w = (int) Math.round(p.getOutputWatts());
            Component text = Component.translatable("hud.blockbyte.solar", Fmt.num(w, 0));
            String why = w > 0 ? null : zeroReason(be, true);
            if (why != null) text = Component.translatable("hud.blockbyte.zero", text, Component.translatable(why));
            return new Line(text, w > 0 ? 0xFFFFD23F : UIHelper.TEXT_MUTED);
        }
        if (be instanceof CryptoMinerBlockEntity m) {
            if (!m.hudEnabled()) return new Line(Component.translatable("hud.blockbyte.miner_off"), UIHelper.ACCENT_RED);
            // Red near the heat ceiling, blue when cold, green otherwise.
            int color = m.hudTemp() >= m.hudCeiling() - 10 ? UIHelper.ACCENT_RED
                    : m.hudTemp() < 10 ? UIHelper.ACCENT_CYAN : UIHelper.ACCENT_GREEN;
            // Worn condition (under 50%) turns a healthy reading amber.
            if (m.hudCondition() < 50 && color == UIHelper.ACCENT_GREEN) color = UIHelper.ACCENT_AMBER;
            return new Line(Component.translatable("hud.blockbyte.miner",
                    m.hudTemp(), m.hudCondition()), color);
        }
        if (be instanceof BasicGeneratorBlockEntity g) {
            int s = g.hudStatus();
            // A negative status means there is nothing to show for this generator, so the readout
            // is hidden.
            if (s < 0) return null;
            if (s == BasicGeneratorBlockEntity.Status.NO_FUEL.ordinal())
                return new Line(Component.translatable("hud.blockbyte.generator.no_fuel"), UIHelper.ACCENT_RED);
            // Any status other than NO_FUEL or RUNNING is shown as idle with a muted colour, still
            // with the seconds formatted by UIHelper.duration.
            boolean running = s == BasicGeneratorBlockEntity.Status.RUNNING.ordinal();
            return new Line(Component.translatable(running
                    ? "hud.blockbyte.generator.running" : "hud.blockbyte.generator.idle",
                    UIHelper.duration(g.hudSeconds())),
                    running ? UIHelper.ACCENT_GREEN : UIHelper.TEXT_MUTED);
        }
        if (be instanceof BatteryCabinetBlockEntity b) {
            int pct = b.hudPercent();
            // A negative percentage hides the line; otherwise the sign of hudFlow alone picks both
            // the key suffix and the colour, and zero flow reads as steady.
            if (pct < 0) return null;
            String key = b.hudFlow() > 0 ? "charging" : b.hudFlow() < 0 ? "draining" : "steady";
            int color = b.hudFlow() > 0 ? UIHelper.ACCENT_GREEN : b.hudFlow() < 0 ? UIHelper.ACCENT_AMBER : UIHelper.TEXT_MUTED;
            return new Line(Component.translatable("hud.blockbyte.battery." + key, pct), color);
        }
        if (be instanceof ChipPressBlockEntity p) {
            int s = p.hudStatus();
            if (s < 0) return null;
            // Statuses above 3 are clamped to index 3. The lower-cased constant name becomes the
            // key suffix, so PRESSING reads "hud.blockbyte.press.pressing".
            var st = ChipPressBlockEntity.HudStatus.values()[Math.min(3, s)];
            Component word = Component.translatable("hud.blockbyte.press." + st.name().toLowerCase(Locale.ROOT));
            int color = switch (st) {
                case NO_FUEL -> UIHelper.ACCENT_RED;
                case PRESSING -> UIHelper.ACCENT_GREEN;
                case FULL -> UIHelper.ACCENT_AMBER;
                default -> UIHelper.TEXT_MUTED;
            };
            // A positive ready count wraps the status word in the "ready" message along with that
            // count; otherwise only the word is shown.
            return new Line(p.hudReady() > 0
                    ? Component.translatable("hud.blockbyte.press.ready", word, p.hudReady()) : word, color);
        }
        if (be instanceof MiningControllerBlockEntity c) {
            int s = c.clientHudState();
            // -1 means the controller is off. Any other value is clamped into 0 to 5 before
            // indexing, so a value of 9 is read as constant 5 and a negative one below -2 as
            // constant 0.
            if (s == -2) return null; // nothing to show
            String key = s == -1 ? "off"
                    : switch (MiningControllerBlockEntity.ControllerState
                    .values()[Math.max(0, Math.min(5, s))]) {
                case ONLINE -> "mining";
                case THROTTLED -> "low_power";
                case POWER_STARVED -> "no_power";
                case CONFLICT -> "conflict";
                case PAUSED -> "paused";
                default -> "idle";
            };
            // Colour follows the chosen key rather than the state, so "low_power", "paused" and
            // any other key not listed fall to amber.
            int color = switch (key) {
                case "mining" -> UIHelper.ACCENT_GREEN;
                case "no_power", "conflict" -> UIHelper.ACCENT_RED;
                case "idle", "off" -> UIHelper.TEXT_MUTED;
                default -> UIHelper.ACCENT_AMBER;
            };
            Component word = Component.translatable("gui.blockbyte.controller.big." + key);
            // A positive lock count wraps the state word in the lock message together with that
            // count.
            if (c.clientHudLock() > 0)
                word = Component.translatable("hud.blockbyte.controller_lock", word, c.clientHudLock());
            return new Line(word, color);
        }
        return null;
    }

    public static void render(GuiGraphicsExtractor g) {
        var mc = Minecraft.getInstance();
        // Nothing is drawn when there is no player, when the HUD is hidden, or while any screen is
        // open; this includes the hack bar.
        if (mc.player == null || mc.gui.hud.isHidden() || mc.gui.screen() != null) return;

        // Hacking progress bar, shown while a heist progress update is recent.
        renderHackBar(g, mc);

        Line l = currentLineAndIcon();
        if (l == null) return;
        int tw = mc.font.width(l.text());
        // 24 extra pixels leave room for the 16-pixel icon at x+2 and the text starting at x+20.
        // Example: text 60 px wide gives a box 84 wide, centred at x = (320 - 84) / 2 = 118 on a
        // 320-wide screen.
        int w = tw + 24, h = 18;
        int x = (g.guiWidth() - w) / 2;
        int y = g.guiHeight() / 2 + 9; // just under the crosshair
        UIHelper.inset(g, x, y, w, h);
        g.fakeItem(l.icon(), x + 2, y + 1);
        g.text(mc.font, l.text(), x + 20, y + 5, l.color(), false);
    }

    private static void renderHackBar(GuiGraphicsExtractor g, Minecraft mc) {
        // A negative progress means no heist is running; heistProgressAt is the time in
        // milliseconds that is compared with the current clock.
        float p = BlockByteClientState.heistProgress;
        if (p < 0 || System.currentTimeMillis()
                - BlockByteClientState.heistProgressAt > 1000L)
            return; // no heist progress, or the last update is over a second old
        int w = 84, h = 18;
        int x = (g.guiWidth() - w) / 2;
        int y = g.guiHeight() / 2 - 30; // above the crosshair
        UIHelper.inset(g, x, y, w, h);
        // Hacking device icon beside the bar.
        g.fakeItem(new ItemStack(BlockByteItems.HACKING_DEVICE),
                x + 1, y + 1);
        // Progress is clamped into 0 to 1 before drawing; the fill is w - 25 = 59 pixels wide,
        // starting after the 20-pixel icon column.
        UIHelper.drawProgressBar(g, x + 20, y + 5,
                w - 25, 8, Math.max(0.0, Math.min(1.0, p)), 0, UIHelper.ACCENT_AMBER);
    }
}
