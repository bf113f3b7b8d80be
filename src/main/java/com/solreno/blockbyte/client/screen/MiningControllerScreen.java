package com.solreno.blockbyte.client.screen;

import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;
import com.solreno.blockbyte.network.payloads.ControllerScreenPayload;
import com.solreno.blockbyte.network.payloads.CoopActionPayload;
import com.solreno.blockbyte.network.payloads.OpenTerminalFromControllerPayload;
import com.solreno.blockbyte.network.payloads.PingNetworkPayload;
import com.solreno.blockbyte.network.payloads.ToggleControllerPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.util.Fmt;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The mining controller GUI.
 *
 * <p>The header is a big state banner showing whether the rig is mining, and if not,
 * why not. Below it either the simple yield layout or the detailed MORE panel.
 *
 * <p><b>Layout</b>: panel of <b>300 x 226</b> GUI-px, padding 12, so the content
 * column is x = {@code left + 12}, width 276, and inner content width 264.
 */
public class MiningControllerScreen extends BlockByteScreen {

    private static final int WIDTH = 300;
    private static final int HEIGHT = 226;

    private static final int CX = 12;   // content column x (relative)
    private static final int CW = 276;  // content width — inner 264

    /* mode-independent rows (relative y) */
    private static final int BANNER_Y = 22, BANNER_H = 44;
    private static final int TILE_Y = 72, TILE_H = 42;        // summary & more cards
    private static final int ICON_Y = 122;                     // simple-mode device strip
    private static final int BAR_Y = 144, BAR_H = 36;          // the composition band
    private static final int BTN_Y = 196;                      // 18-tall footer buttons

    /** Replaced in place by {@link #updateData} whenever a fresh payload arrives. */
    private ControllerScreenPayload data;

    private CyberButton powerBtn;
    private CyberButton terminalBtn;
    private CyberButton moreBtn;   // expands / collapses the detailed panel below the tiles
    private CyberButton accessBtn; // cycles the access mode (shown only in the MORE panel)
    private CyberButton pingBtn;   // pings the network (MORE panel)
    /**
     * Local copy of the access mode, changed at once on click so the label updates before the
     * server answers; every payload overwrites it.
     */
    private int accessLocal;

    /** The banner states, each with its colour. */
    public enum Status {
        MINING(0xFF54D678),
        CONFLICT(0xFFEC5252),
        OFF(0xFFA4B2C8),
        PAUSED(0xFFFFA63A),
        NO_MINERS(0xFFFFA63A),
        MINERS_OFF(0xFFFFA63A),
        NO_POWER(0xFFEC5252),
        LOW_POWER(0xFFFFA63A),
        IDLE(0xFFA4B2C8);

        public final int color;

        Status(int color) {
            this.color = color;
        }

        /** The lang-key segment for this state (huge text, {@code why}, {@code status}). */
        public String key() {
            // Locale.ROOT keeps the key stable under any default locale, e.g. NO_POWER becomes
            // "no_power".
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Simple vs more panel. */
    private boolean showMore = false;
    /**
     * One ItemStack per item id, so icons are not rebuilt every frame.
     */
    private final Map<String, ItemStack> stacks = new HashMap<>();

    public MiningControllerScreen(ControllerScreenPayload data) {
        super(Component.translatable("gui.blockbyte.controller.title"));
        this.data = data;
        this.accessLocal = data.accessMode();
    }

    /** The controller this screen is open on. */
    public BlockPos getPos() {
        return data.pos();
    }

    /** The controller's power composition, padded by {@link PowerBar#safe}. */
    public double[] powerSplit() {
        // Always a fresh 7-element array, zero-padded.
        return PowerBar.safe(data.powerSplit());
    }

    public void toggleMore() {
        showMore = !showMore;
        if (moreBtn != null) moreBtn.setSelected(showMore);
        // Access is shown only in the MORE panel and only to players who may manage the
        // controller; keep this rule in sync with updateData and init.
        if (accessBtn != null) accessBtn.visible = showMore && data.canManage();
        if (pingBtn != null) pingBtn.visible = showMore;
    }

    /** Refresh in place from a fresh server payload (the screen stays open). */
    public void updateData(ControllerScreenPayload d) {
        this.data = d;
        this.accessLocal = d.accessMode();
        if (powerBtn != null) powerBtn.setMessage(powerLabel());
        // Opening a terminal makes no sense without one in the network, so the button is disabled
        // at zero.
        if (terminalBtn != null) terminalBtn.active = d.terminals() > 0;
        if (accessBtn != null) {
            accessBtn.visible = showMore && d.canManage();
            accessBtn.setMessage(accessLabel());
        }
    }

    /** Maps the payload's controller state, power flag and miner count to a banner status. */
    public static Status statusOf(ControllerScreenPayload d) {
        MiningControllerBlockEntity.ControllerState[] states = MiningControllerBlockEntity.ControllerState.values();
        // Clamps the server's state ordinal into range, so an unknown value shows as the first or
        // last state instead of throwing.
        MiningControllerBlockEntity.ControllerState state = states[Math.max(0, Math.min(states.length - 1, d.state()))];
        int miners = d.minersT1() + d.minersT2() + d.minersT3() + d.minersT4();
        // Order matters: CONFLICT and ONLINE win even when the online flag is off; after that,
        // offline beats PAUSED, and no miners beats every power state.
        if (state == MiningControllerBlockEntity.ControllerState.CONFLICT) return Status.CONFLICT;
        if (state == MiningControllerBlockEntity.ControllerState.ONLINE) return Status.MINING;
        if (!d.online()) return Status.OFF;
        if (state == MiningControllerBlockEntity.ControllerState.PAUSED) return Status.PAUSED;
        if (miners == 0) return Status.NO_MINERS;
        if (state == MiningControllerBlockEntity.ControllerState.POWER_STARVED) return Status.NO_POWER;
        if (state == MiningControllerBlockEntity.ControllerState.THROTTLED) return Status.LOW_POWER;
        if (state == MiningControllerBlockEntity.ControllerState.STANDBY) return Status.MINERS_OFF;
        return Status.IDLE;
    }

    private static final String[] ACCESS = {"private", "coop", "public"};

    /** Button label naming the current access mode. */
    private Component accessLabel() {
        // floorMod keeps the index in 0..2 for any server value, e.g. 4 maps to "public" and -1 to
        // "public".
        return Component.translatable("gui.blockbyte.access.button",
                Component.translatable("gui.blockbyte.access." + ACCESS[Math.floorMod(accessLocal, 3)]));
    }

    private Component powerLabel() {
        return Component.translatable(data.online()
                ? "gui.blockbyte.controller.power_on"
                : "gui.blockbyte.controller.power_off");
    }

    @Override
    protected void init() {
        super.init();
        // Centres the 300 x 226 panel; the same formula is repeated in extractRenderState and must
        // stay identical.
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        int bw = 64;
        int bx = left + CX;
        /* the footer row: actions on the left, Close on the right */
        int by = top + BTN_Y;
        // Footer buttons are 64 wide with 6-px gaps: relative x 12, 82 and 152; Close ends flush
        // at 288 (starts at 224).
        terminalBtn = addRenderableWidget(new CyberButton(bx, by, bw, 18,
                Component.translatable("gui.blockbyte.controller.open_terminal"),
                b -> Services.client().sendToServer(new OpenTerminalFromControllerPayload(data.pos())), CyberButton.Style.CYAN));
        terminalBtn.active = data.terminals() > 0;
        terminalBtn.setTooltip(Tooltip.create(Component.translatable("tip.blockbyte.controller.terminals")));
        powerBtn = addRenderableWidget(new CyberButton(bx + bw + 6, by, bw, 18, powerLabel(),
                b -> Services.client().sendToServer(new ToggleControllerPayload(data.pos())), CyberButton.Style.GREEN));
        moreBtn = addRenderableWidget(new CyberButton(bx + 2 * (bw + 6), by, bw, 18,
                Component.translatable("gui.blockbyte.more"), b -> toggleMore(), CyberButton.Style.GOLD));
        moreBtn.setSelected(showMore);
        addRenderableWidget(new CyberButton(left + CX + CW - bw, by, bw, 18,
                Component.translatable("gui.blockbyte.close"), b -> onClose(), CyberButton.Style.STEEL));

        /* MORE-panel row just above the footer: Ping on the left, Access on the right */
        int rowY = top + BTN_Y - 6 - 18;   // 6px above the footer row
        int half = 135;                     // 2 * 135 + 6 gap = CW 276
        pingBtn = addRenderableWidget(new CyberButton(left + CX, rowY, half, 18,
                Component.translatable("gui.blockbyte.controller.ping"),
                b -> Services.client().sendToServer(new PingNetworkPayload(data.pos())), CyberButton.Style.CYAN));
        pingBtn.setIcon("ping");
        pingBtn.setTooltip(Tooltip.create(Component.translatable("tip.blockbyte.controller.ping")));
        pingBtn.visible = showMore;   // always in the MORE panel
        accessBtn = addRenderableWidget(new CyberButton(left + CX + CW - half, rowY, half, 18,
                accessLabel(), b -> {
            // Cycles private, coop, public, then back to private.
            accessLocal = (accessLocal + 1) % 3;
            // Sends the new mode by name; the next payload resets accessLocal to whatever the
            // server accepted.
            Services.client().sendToServer(new CoopActionPayload(CoopActionPayload.SET_ACCESS, ACCESS[accessLocal], 0L));
            accessBtn.setMessage(accessLabel());
        }, CyberButton.Style.GOLD));
        accessBtn.visible = showMore && data.canManage();  // only for players who may manage it
        accessBtn.setTooltip(Tooltip.create(Component.translatable("tip.blockbyte.access")));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) { extractTransparentBackground(g); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        UIHelper.window(g, font, left, top, WIDTH, HEIGHT,
                Component.translatable("gui.blockbyte.controller.header"));
        int mx = mouseX, my = mouseY;
        Status status = statusOf(data);

        /* — big status banner — huge text leads the card, the cause sits under it,
         * with a status-coloured stripe on the left edge */
        int bx = left + CX, by = top + BANNER_Y, bw = CW, bh = BANNER_H;
        UIHelper.inset(g, bx, by, bw, bh);
        g.fill(bx + 1, by + 1, bx + 3, by + bh - 1, status.color);
        Component head = Component.translatable("gui.blockbyte.controller.big." + status.key());
        boolean ok = status == Status.MINING;
        // MINING has no reason line, so its heading is moved down to sit in the middle of the
        // 44-px banner.
        int headY = ok ? by + 15 : by + 7;   // working: centred for one line
        UIHelper.drawScaledText(g, font, head.getString(),
                bx + (bw - font.width(head) * 2) / 2, headY, 2.0f, status.color);
        if (!ok) {
            /* power states with at least half a watt missing name the shortfall;
             * otherwise the lang table's reason line */
            double missing = PowerBar.safe(data.powerSplit())[5];
            // The 0.5 threshold matches PowerBar's; below it the rounded figure would read 0.
            Component why = (status == Status.NO_POWER || status == Status.LOW_POWER) && missing >= 0.5
                    ? Component.translatable("gui.blockbyte.controller.why.short",
                    Fmt.num(Math.round(missing), 0))
                    : Component.translatable("gui.blockbyte.controller.why." + status.key());
            // Clipped to 264 px so a long reason stays inside the banner.
            String w = font.plainSubstrByWidth(why.getString(), bw - 12);
            g.text(font, w, bx + (bw - font.width(w)) / 2, by + 29, UIHelper.TEXT_PRIMARY, false);
        }

        if (showMore) {
            /* — MORE panel: per-tier ledger, stats, owner, cables/terminals — */
            renderMore(g, left, top, mx, my);
        } else {
            /* — SIMPLE: the at-a-glance yield layout —
             * debt turns the bill tile red */
            int ty = top + TILE_Y;
            int tileW = 135;
            tile(g, left + CX, ty, tileW, "blockbyte:bby_coin",
                    Component.translatable("gui.blockbyte.controller.earns"),
                    Component.translatable("gui.blockbyte.controller.per_hour_bby",
                            Fmt.num(data.bbyPerHour(), 5)), UIHelper.ACCENT_GOLD,
                    "tip.blockbyte.controller.yield", mx, my);
            // The tile is green only when there is neither a running cost nor debt; debt takes
            // precedence, both in text and in colour.
            boolean billed = data.powerCostPerHourCents() > 0 || data.debtCents() > 0;
            Component bill = data.debtCents() > 0
                    ? Component.translatable("gui.blockbyte.controller.debt",
                            Fmt.bce(data.debtCents()))
                    : Component.translatable("gui.blockbyte.controller.per_hour_bce",
                            Fmt.bce(data.powerCostPerHourCents()));
            // Two 135-wide tiles with a 6-px gap: the right one starts at relative x 153.
            tile(g, left + CX + CW - tileW, ty, tileW, "minecraft:redstone",
                    Component.translatable("gui.blockbyte.controller.bill"), bill,
                    !billed ? UIHelper.ACCENT_GREEN : (data.debtCents() > 0 ? UIHelper.ACCENT_RED : UIHelper.ACCENT_AMBER),
                    data.debtCents() > 0 ? "tip.blockbyte.controller.debt" : "tip.blockbyte.controller.grid_cost",
                    mx, my);

            /* grid + health: tech-item icons with readouts */
            int iy = top + ICON_Y;
            int miners = data.minersT1() + data.minersT2() + data.minersT3() + data.minersT4();
            // Zero capacity shows 0% instead of dividing by zero; e.g. 5000 J of 20000 J gives 25.
            double pct = data.batteryCapacity() > 0 ? data.batteryJoules() / data.batteryCapacity() * 100.0 : 0;
            int ix = left + CX + 2;
            // Each icon returns the next free x, so the strip lays itself out left to right.
            ix = icon(g, ix, iy, "blockbyte:crypto_miner", "x" + miners, mx, my,
                    Component.translatable("tip.blockbyte.controller.miners_short",
                            miners, Fmt.num(data.hashrate(), 1),
                            Fmt.num(data.watts(), 0)));
            ix = icon(g, ix, iy, "blockbyte:solar_panel",
                    Fmt.num(data.solarWatts(), 0) + " W", mx, my,
                    Component.translatable("tip.blockbyte.controller.solar",
                            data.solarPanels(), Fmt.num(data.solarWatts(), 0)));
            ix = icon(g, ix, iy, "blockbyte:basic_generator",
                    Fmt.num(data.generatorWatts(), 0) + " W", mx, my,
                    Component.translatable("tip.blockbyte.controller.generators",
                            data.generatorCount(), Fmt.num(data.generatorWatts(), 0)));
            ix = icon(g, ix, iy, "blockbyte:battery_cabinet",
                    Fmt.num(pct, 0) + "%", mx, my,
                    Component.translatable("tip.blockbyte.controller.battery",
                            data.batteryCount(),
                            Fmt.num(data.batteryJoules() / 1000.0, 1),
                            Fmt.num(data.batteryCapacity() / 1000.0, 1)));
            if (data.foreignMachines() > 0) {
                Component foreign = Component.translatable("gui.blockbyte.controller.not_yours_short", data.foreignMachines());
                // Right-aligned 2 px inside the content column, on the same row as the icons.
                UIHelper.stat(g, font, foreign, left + CX + CW - 2 - font.width(foreign), iy + 4, UIHelper.ACCENT_AMBER,
                        "tip.blockbyte.controller.not_yours", mx, my);
            }

            /* — the composition band: headline, stacked bar and detail line.
             * The band spans the inner width (CW - 12 = 264). */
            UIHelper.inset(g, left + CX, top + BAR_Y, CW, BAR_H);
            PowerBar.draw(g, font, left + CX + 6, top + BAR_Y + 4, CW - 12,
                    data.powerSplit(), data.powerCostPerHourCents(), mx, my);
        }

        // Drawn last so the widgets sit on top of the panel.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** The MORE panel: per-tier ledger, hashrate/draw/difficulty/lifetime stats, owner,
     * and cable + terminal counts. */
    private void renderMore(GuiGraphicsExtractor g, int left, int top, int mx, int my) {
        int x = left + CX;
        int y = top + TILE_Y;
        int[] counts = {data.minersT1(), data.minersT2(), data.minersT3(), data.minersT4()};
        int[] colors = {0xFFE08A3C, UIHelper.ACCENT_GOLD, UIHelper.ACCENT_CYAN, UIHelper.ACCENT_PURPLE};
        int cw = 64;
        for (int t = 0; t < 4; t++) {
            // Four 64-wide cards with 6-px gaps take 274 of the 276-px column.
            int cx = x + t * (cw + 6);
            UIHelper.card(g, cx, y, cw, 18, UIHelper.inside(mx, my, cx, y, cw, 18));
            Component text = Component.translatable("gui.blockbyte.controller.tier", t + 1, counts[t]);
            g.text(font, text, cx + (cw - font.width(text)) / 2, y + 5, colors[t], false);
            if (UIHelper.inside(mx, my, cx, y, cw, 18)) {
                UIHelper.tip(g, font, Component.translatable("tip.blockbyte.controller.tier",
                        t + 1, counts[t],
                        Fmt.num(data.tierHash()[t], 1),
                        Fmt.num(data.tierWatts()[t], 0)), mx, my);
            }
        }

        /* stats, each with a hover tooltip */
        int ry = y + 18 + 6;
        UIHelper.inset(g, x, ry, CW, 62);
        int sx = x + 6;
        // Second stats column at x + 142.
        int right = x + 138 + 4;
        UIHelper.stat(g, font, Component.translatable("gui.blockbyte.controller.hashrate",
                Fmt.num(data.hashrate(), 1)), sx, ry + 6, UIHelper.TEXT_PRIMARY,
                "tip.blockbyte.controller.hashrate", mx, my);
        UIHelper.stat(g, font, Component.translatable("gui.blockbyte.controller.draw",
                Fmt.num(data.watts(), 0)), right, ry + 6, UIHelper.TEXT_PRIMARY,
                "tip.blockbyte.controller.draw", mx, my);
        UIHelper.stat(g, font, Component.translatable("gui.blockbyte.controller.difficulty",
                Fmt.num(data.difficulty(), 2)), sx, ry + 18, UIHelper.TEXT_MUTED,
                "tip.blockbyte.controller.difficulty", mx, my);
        UIHelper.stat(g, font, Component.translatable("gui.blockbyte.controller.lifetime",
                Fmt.num(data.lifetimeBby(), 6), data.uptimeSeconds() / 3600L), sx, ry + 30, UIHelper.TEXT_MUTED,
                "tip.blockbyte.controller.lifetime", mx, my);

        /* owner: co-op is shown in green, its tooltip gets the co-op name, members and hashrate */
        Component owner = data.coop()
                ? Component.translatable("gui.blockbyte.owner.coop", data.ownerLabel())
                : Component.translatable("gui.blockbyte.owner.solo", data.ownerLabel());
        // Clipped to 128 px so the owner text (starting at x + 6) ends before the right column at
        // x + 142.
        String ownerText = font.plainSubstrByWidth(owner.getString(), 128);
        UIHelper.stat(g, font, Component.literal(ownerText), sx, ry + 46,
                data.coop() ? UIHelper.ACCENT_GREEN : UIHelper.TEXT_MUTED,
                data.coop() ? "tip.blockbyte.owner.coop" : "tip.blockbyte.owner.solo", mx, my,
                data.coopName(), data.coopMembers(),
                Fmt.num(data.coopHashrate(), 1));

        /* the network: cable + terminal count as tech items */
        int ix = right;
        ix = icon(g, ix, ry + 42, "blockbyte:data_cable", "x" + data.cables(), mx, my,
                Component.translatable("tip.blockbyte.controller.cables"));
        icon(g, ix, ry + 42, "blockbyte:exchange_terminal", "x" + data.terminals(), mx, my,
                Component.translatable("tip.blockbyte.controller.terminals"));
    }

    /** A summary card: big value, small label, tooltip, and a hover state. */
    private void tile(GuiGraphicsExtractor g, int x, int y, int w, String iconId,
                      Component label, Component value, int color, String tipKey, int mx, int my) {
        int h = TILE_H;
        boolean hover = UIHelper.inside(mx, my, x, y, w, h);
        UIHelper.card(g, x, y, w, h, hover);
        g.item(stack(iconId), x + 6, y + 5);
        g.text(font, label, x + 26, y + 9, UIHelper.TEXT_MUTED, false);
        /* a long value would overflow the tile at 1.5x; shrink rather than overlap */
        String v = value.getString();
        // Falls back to 1x when the 1.5x width would exceed the tile minus padding; e.g. on a 135
        // tile an 80-px value gives 120 <= 123, so it stays at 1.5x.
        float scale = font.width(v) * 1.5f <= w - 12 ? 1.5f : 1.0f;
        // Smaller text is drawn 2 px lower to keep its baseline near the larger one.
        UIHelper.drawScaledText(g, font, v, x + 6, y + (scale > 1.0f ? 26 : 28), scale, color);
        if (hover) UIHelper.tip(g, font, Component.translatable(tipKey), mx, my);
    }

    /** Inline tech-item icon + readout; returns the next x. Hover shows the tooltip. */
    private int icon(GuiGraphicsExtractor g, int x, int y, String id, String text, int mx, int my, Component tip) {
        g.item(stack(id), x, y);
        g.text(font, text, x + 18, y + 4, UIHelper.TEXT_PRIMARY, false);
        // The hover area covers icon and text, 16 px tall.
        int w = 18 + font.width(text);
        if (UIHelper.inside(mx, my, x, y, w, 16)) UIHelper.tip(g, font, tip, mx, my);
        // Leaves a 10-px gap before the next icon.
        return x + w + 10;
    }

    private ItemStack stack(String id) {
        return stacks.computeIfAbsent(id, k -> new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(k))));
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
