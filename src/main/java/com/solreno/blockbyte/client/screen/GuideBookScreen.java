/*
 * Draws a guide window centred on the screen, with seven topic pages chosen by a row of tab
 * buttons. Each frame, extractRenderState draws the active page and rebuilds the hotspots list,
 * and renderHover and mouseClicked hit-test against that list. On the Start tab, each of four
 * mission steps shows a recipe grid from HandbookRecipes.GRIDS. Clicking a grid item stores that
 * item id in shownRecipe under the step index, so the next frame draws that item's recipe instead.
 * The tracker button flips the shared BlockByteClientState.trackerOff flag and sends the new value
 * to the server, and item stacks are cached by id in stacks.
 */
package com.solreno.blockbyte.client.screen;

import com.solreno.blockbyte.client.BlockByteClientState;
import com.solreno.blockbyte.client.handbook.HandbookRecipes;
import com.solreno.blockbyte.network.payloads.TrackerTogglePayload;
import com.solreno.blockbyte.platform.Services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** The Player's Guide: seven topic tabs (Start / Link / Power / Cool / Upgrade / Trade / Friends) with crafting
 *  grids and item icons. On the Start tab every grid is clickable for a built-in recipe viewer (click an
 *  ingredient to show its recipe). Page 1 tracks onboarding progress, and the HUD mission tracker toggles from
 *  the button below the book. */
public class GuideBookScreen extends BlockByteScreen {
    /** Fixed logical size of the book window. */
    private static final int WIDTH = 340;
    /**
     * All page offsets below are measured from the window's top-left corner, which is centred on
     * the screen using integer division.
     */
    private static final int HEIGHT = 232;

    /** Icon names for the seven tabs, by tab index. */
    private static final String[] TAB_ICONS = {
            "start", "link", "power", "cool", "upgrade", "market", "coop"};
    /**
     * Index into TABS. setTab clamps it to 0..6, and init does not reset it, so the selected tab
     * survives a rebuild of the widgets.
     */
    private int activeTab = 0;
    private static final int TAB_Y = 22;
    private static final int TAB_H = 20;
    private static final int PAGE_BOX_Y = 46;
    private static final int PAGE_BOX_W = 152;
    /**
     * Top of the bottom button row. 202 + 18 = 220 keeps the 18px buttons inside the 232px window,
     * and it sits below the page boxes, which end at 46 + 150 = 196.
     */
    private static final int BTN_Y = 202;
    /** Height of the page content insets. */
    private static final int PAGE_BOX_H = 150;
    /**
     * Left text column, 12px inside the left box, whose x is 12.
     */
    private static final int LEFT_PAGE = 24;
    /**
     * The right box starts at 340 - 12 - 152 = 176, so its text column sits 12px inside it at 188.
     */
    private static final int RIGHT_PAGE = 188;
    /**
     * Column width used to wrap text. Truncated single-line texts and fitted labels are sized to
     * end at the same page-relative 128px.
     */
    private static final int PAGE_W = 128;
    private static final int PAGE_TOP = 49;
    /** Slot pitch of a 3x3 recipe grid. */
    private static final int SLOT = 18;
    /**
     * Tab names, used for the tab translation keys and as the cases of the page switch. The order
     * must match TAB_ICONS and the tabButtons indexes.
     */
    public static final String[] TABS = {"start", "link", "power", "cool", "upgrade", "trade", "friends"};
    /**
     * Primary recipe output for each Start step. The index is the step number and also the bit
     * tested in BlockByteClientState.onboardingDone.
     */
    private static final String[] STEP_OUTPUTS = {
            "blockbyte:mining_controller", "blockbyte:crypto_miner",
            "blockbyte:basic_generator", "blockbyte:exchange_terminal"};

    /**
     * One button per tab, in TABS order, so layoutTabs and setTab can index it by tab number.
     */
    private final List<CyberButton> tabButtons = new ArrayList<>();
    /** Per-step alternate output id picked by the in-book recipe viewer (absent = primary). */
    private final Map<Integer, String> shownRecipe = new HashMap<>();
    /**
     * Cache of display stacks keyed by item id string, so the stacks are not rebuilt every frame.
     */
    private final Map<String, ItemStack> stacks = new HashMap<>();
    /**
     * Hit areas registered while the current page is drawn. They are cleared at the start of each
     * render, so clicks test the most recently drawn layout.
     */
    private final List<Hotspot> hotspots = new ArrayList<>();
    /**
     * Kept as a field so the button's own press handler can relabel it after toggling.
     */
    private CyberButton trackerBtn;

    public GuideBookScreen() {
        super(Component.translatable("gui.blockbyte.guide.title"));
    }

    /**
     * Returns the recipe-viewer override for the step, or that step's primary output. The step
     * must be in 0..3 to index STEP_OUTPUTS.
     */
    public String shownRecipe(int step) {
        return shownRecipe.getOrDefault(step, STEP_OUTPUTS[step]);
    }

    /** Screen pixel of a step recipe slot cell's centre (row, col in 0..2). */
    public int[] startSlotPos(int step, int row, int col) {
        // This repeats the geometry of step() and grid(): steps 0 and 1 are on the left page, 2
        // and 3 on the right, and odd steps sit 68px lower. The grid starts 2px right and 11px
        // below the step's origin, and +9 is half a SLOT. Example on a 440x332 screen: left = top
        // = 50. Step 3, row 1, col 2 gives x = 50+188+2+36+9 = 285 and y = 50+49+68+11+18+9 = 205.
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        int x = left + (step < 2 ? LEFT_PAGE : RIGHT_PAGE) + 2;
        int y = top + PAGE_TOP + (step % 2) * 68 + 11;
        return new int[] {x + col * SLOT + 9, y + row * SLOT + 9};
    }

    public void setTab(int tab) {
        // Clamps out-of-range requests, so -1 becomes 0 and 9 becomes 6. It also drops every
        // recipe-viewer swap so none carries over to a revisited Start tab.
        activeTab = Math.max(0, Math.min(TABS.length - 1, tab));
        shownRecipe.clear();
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).setSelected(i == activeTab);
        }
        // Relayout is required because the selected tab is the only widened one.
        layoutTabs();
    }

    /** Compact seven-tab row, centred: the selected tab is widened to fit its label, the rest stay icon-sized. */
    private void layoutTabs() {
        // setTab may run before init has built the buttons; the guard stops the loop below from
        // indexing an empty list.
        if (tabButtons.isEmpty()) return;
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        int[] widths = new int[TABS.length];
        // Starts with the six 4px gaps (24). Example: if the selected label is 40px wide, total =
        // 6*26 + 66 + 24 = 246, and the row starts at left + (340 - 246)/2 = left + 47.
        int total = 4 * (TABS.length - 1);
        for (int i = 0; i < TABS.length; i++) {
            widths[i] = i == activeTab ? 26 + font.width(tabButtons.get(i).getMessage()) : 26;
            total += widths[i];
        }
        int x = left + (WIDTH - total) / 2;
        for (int i = 0; i < TABS.length; i++) {
            CyberButton b = tabButtons.get(i);
            b.setX(x);
            b.setY(top + TAB_Y);
            b.setWidth(widths[i]);
            x += widths[i] + 4;
        }
    }

    @Override
    protected void init() {
        super.init();
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        // Cleared so the list holds exactly one button per tab after each init, keeping the
        // indexes aligned with TABS.
        tabButtons.clear();
        for (int i = 0; i < TABS.length; i++) {
            // A per-iteration copy so each button's lambda selects its own tab rather than the
            // loop's final value.
            int idx = i;
            Component label = Component.translatable("guide.blockbyte.tab." + TABS[i]);
            // layoutTabs at the end of this loop sets each button's real x and width, so only y
            // and height here are final.
            CyberButton btn = addRenderableWidget(new CyberButton(left, top + TAB_Y, 26, TAB_H, label,
                    b -> setTab(idx), CyberButton.Style.CYAN));
            btn.setIcon(TAB_ICONS[i]).setCompact(true);
            btn.setTooltip(Tooltip.create(label)); // the full name, on hover
            btn.setSelected(i == activeTab);
            tabButtons.add(btn);
        }
        layoutTabs();
        // Tracker toggle below the book, clear of both page boxes.
        trackerBtn = addRenderableWidget(new CyberButton(left + 12, top + BTN_Y, 100, 18, trackerLabel(), b -> {
            // The flag is flipped locally first, then the server is told, then the label is
            // rebuilt from the flag, so the label shows the new state.
            boolean off = !BlockByteClientState.trackerOff;
            BlockByteClientState.trackerOff = off;
            Services.client().sendToServer(new TrackerTogglePayload(off));
            trackerBtn.setMessage(trackerLabel());
        }, CyberButton.Style.GOLD));
        trackerBtn.setTooltip(Tooltip.create(Component.translatable("tip.blockbyte.guide.tracker")));
        // Right-aligned to mirror the tracker's 12px left margin: x = left + 340 - 12 - 70 = left
        // + 258.
        addRenderableWidget(new CyberButton(left + WIDTH - 12 - 70, top + BTN_Y, 70, 18,
                Component.translatable("gui.blockbyte.close"), b -> onClose(), CyberButton.Style.STEEL));
    }

    private Component trackerLabel() {
        return Component.translatable(BlockByteClientState.trackerOff
                ? "gui.blockbyte.guide.tracker_off" : "gui.blockbyte.guide.tracker_on");
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(g);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        UIHelper.window(g, font, left, top, WIDTH, HEIGHT, Component.translatable("gui.blockbyte.guide.header"));
        // Page content boxes: one inset per page.
        UIHelper.inset(g, left + 12, top + PAGE_BOX_Y, PAGE_BOX_W, PAGE_BOX_H);
        // The right box's x works out to left + 176, matching the 12px margin of the left box.
        UIHelper.inset(g, left + WIDTH - 12 - PAGE_BOX_W, top + PAGE_BOX_Y, PAGE_BOX_W, PAGE_BOX_H);
        // Every grid and icons call below re-registers its hit areas, so stale areas from another
        // tab never remain.
        hotspots.clear();
        int lx = left + LEFT_PAGE;
        int rx = left + RIGHT_PAGE;
        int y = top + PAGE_TOP;
        switch (TABS[activeTab]) {
            case "start" -> {
                // Steps 0 and 1 go on the left page and steps 2 and 3 on the right, each pair
                // stacked 68px apart.
                for (int i = 0; i < 4; i++) {
                    step(g, i, i < 2 ? lx : rx, y + (i % 2) * 68);
                }
            }
            case "link" -> {
                // Step -1 marks these hotspots as hover-only: they get no click hint and
                // mouseClicked skips them.
                grid(g, "blockbyte:data_cable", lx + 2, y + 2, -1);
                // 19 * 3 + 7 = 64 places the text just below the 54px-tall grid.
                line(g, "guide.blockbyte.link.1", lx, y + 19 * 3 + 7);
                icons(g, rx + 2, y + 4, "guide.blockbyte.tip.link", "blockbyte:basic_generator",
                        "blockbyte:mining_controller", "blockbyte:data_cable", "blockbyte:data_cable", "blockbyte:crypto_miner");
                icons(g, rx + 2, y + 26, null, "blockbyte:crypto_miner", "blockbyte:mining_controller", "blockbyte:crypto_miner");
                line(g, "guide.blockbyte.link.2", rx, y + 50);
                line(g, "guide.blockbyte.link.3", rx, y + 64);
            }
            case "power" -> {
                grid(g, "blockbyte:basic_generator", lx + 2, y + 2, -1);
                // A "+" and a coal slot beside the generator grid show its fuel input.
                g.text(font, "+", lx + 101, y + 25, UIHelper.ACCENT_CYAN, false);
                UIHelper.slot(g, lx + 109, y + 20);
                icons(g, lx + 109, y + 20, "guide.blockbyte.tip.fuel", "minecraft:coal");
                line(g, "guide.blockbyte.power.1", lx, y + 60);
                grid(g, "blockbyte:battery_cabinet", lx + 2, y + 72, -1);
                line(g, "guide.blockbyte.power.2", lx, y + 128);
                grid(g, "blockbyte:solar_panel", rx + 2, y + 2, -1);
                // The panel's "fuel" slot: sunlight.
                g.text(font, "+", rx + 101, y + 25, UIHelper.ACCENT_CYAN, false);
                UIHelper.slot(g, rx + 109, y + 20);
                icons(g, rx + 109, y + 20, "guide.blockbyte.tip.solar", "minecraft:sunflower");
                line(g, "guide.blockbyte.power.solar", rx, y + 60);
                icons(g, rx + 2, y + 74, "guide.blockbyte.tip.store", "blockbyte:solar_panel",
                        "blockbyte:battery_cabinet", "blockbyte:crypto_miner");
                icons(g, rx + 2, y + 94, "guide.blockbyte.tip.wind", "blockbyte:wind_turbine");
                // Truncated to 106px because it starts after one 20px icon at rx + 22, so it ends
                // at rx + 128, the page width.
                g.text(font, font.plainSubstrByWidth(Component.translatable("guide.blockbyte.power.wind").getString(), 106),
                        rx + 22, y + 98, UIHelper.TEXT_MUTED, false);
                icons(g, rx + 2, y + 114, "guide.blockbyte.tip.grid", "blockbyte:mining_controller", "minecraft:emerald");
                // Two icons push the start to rx + 42, so 86px again ends the text at rx + 128.
                g.text(font, font.plainSubstrByWidth(Component.translatable("guide.blockbyte.power.3").getString(), 86),
                        rx + 42, y + 118, UIHelper.TEXT_MUTED, false);
            }
            case "cool" -> {
                icons(g, lx + 2, y + 4, "guide.blockbyte.tip.cool", "minecraft:water_bucket", "minecraft:ice",
                        "minecraft:packed_ice", "minecraft:blue_ice");
                icons(g, lx + 2, y + 28, "guide.blockbyte.tip.cold_bonus", "minecraft:blue_ice", "blockbyte:crypto_miner", "minecraft:blue_ice");
                line(g, "guide.blockbyte.cool.1", lx, y + 54);
                icons(g, rx + 2, y + 4, "guide.blockbyte.tip.heat", "blockbyte:crypto_miner", "minecraft:lava_bucket");
                line(g, "guide.blockbyte.cool.2", rx, y + 30);
                icons(g, rx + 2, y + 50, null, "blockbyte:thermal_gel", "blockbyte:maintenance_kit", "blockbyte:cryo_cooling_module");
                line(g, "guide.blockbyte.cool.3", rx, y + 74);
            }
            case "upgrade" -> {
                // Chip Press first, then upgrade modules and miner tiers.
                grid(g, "blockbyte:chip_press", lx + 2, y + 2, -1);
                icons(g, lx + 2, y + 66, "guide.blockbyte.tip.press", "minecraft:quartz", "blockbyte:silicon_wafer",
                        "blockbyte:basic_chip", "blockbyte:advanced_chip");
                line(g, "guide.blockbyte.upgrade.1", lx, y + 90);
                icons(g, rx + 2, y + 4, null, "blockbyte:overclock_module", "blockbyte:efficiency_module",
                        "blockbyte:hash_optimizer_module", "blockbyte:reliability_module",
                        "blockbyte:cryo_cooling_module");
                line(g, "guide.blockbyte.upgrade.2", rx, y + 28);
                icons(g, rx + 2, y + 50, "guide.blockbyte.tip.tiers", "blockbyte:crypto_miner",
                        "blockbyte:miner_tier_2", "blockbyte:miner_tier_3", "blockbyte:miner_tier_4");
                line(g, "guide.blockbyte.upgrade.3", rx, y + 74);
            }
            case "trade" -> {
                icons(g, lx + 2, y + 4, "guide.blockbyte.tip.sell", "blockbyte:crypto_miner", "blockbyte:bby_coin",
                        "blockbyte:exchange_terminal", "minecraft:emerald");
                line(g, "guide.blockbyte.trade.1", lx, y + 28);
                icons(g, lx + 2, y + 50, "guide.blockbyte.tip.jobs", "minecraft:wheat", "minecraft:iron_ingot", "minecraft:diamond");
                line(g, "guide.blockbyte.trade.2", lx, y + 74);
                icons(g, rx + 2, y + 4, null, "blockbyte:hardware_wallet", "blockbyte:cash_voucher");
                line(g, "guide.blockbyte.trade.3", rx, y + 28);
            }
            case "friends" -> {
                icons(g, lx + 2, y + 4, "guide.blockbyte.tip.coop", "minecraft:player_head",
                        "blockbyte:mining_controller", "minecraft:player_head");
                line(g, "guide.blockbyte.friends.1", lx, y + 28);
                line(g, "guide.blockbyte.friends.2", lx, y + 42);
                icons(g, rx + 2, y + 4, "guide.blockbyte.tip.solo", "blockbyte:crypto_miner", "minecraft:barrier", "blockbyte:crypto_miner");
                line(g, "guide.blockbyte.friends.3", rx, y + 28);
            }
        }
        // Widgets are drawn after the page content so buttons sit on top. The hover pass comes
        // last so it reads this frame's hotspots.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        renderHover(g, mouseX, mouseY);
    }

    /** One Getting-Started mission: number-or-check, the action, and that action's own recipe grid +
     *  output underneath. Clicking an ingredient swaps in its recipe; clicking the shown output resets. */
    private void step(GuiGraphicsExtractor g, int i, int x, int y) {
        // Bit i of onboardingDone marks step i complete; for example, a value of 5 (binary 101)
        // marks steps 0 and 2.
        boolean done = (BlockByteClientState.onboardingDone & (1 << i)) != 0;
        String shown = shownRecipe.getOrDefault(i, STEP_OUTPUTS[i]);
        // True while the viewer shows some other item's recipe in this step's place.
        boolean swapped = !shown.equals(STEP_OUTPUTS[i]);
        int numColor = done ? UIHelper.ACCENT_GREEN : UIHelper.ACCENT_GOLD;
        g.text(font, done ? "\u2714" : String.valueOf(i + 1), x, y, numColor, false);
        // While swapped, the title names the shown item through the step.back key instead of the
        // mission text.
        Component label = swapped
                ? Component.translatable("guide.blockbyte.step.back", stack(shown).getHoverName())
                : Component.translatable("guide.blockbyte.step." + (i + 1));
        // 118px keeps the title inside the page: the title starts at x + 10, and 10 + 118 = 128.
        fitted(g, label, x + 10, y, 118, done ? UIHelper.ACCENT_GREEN : UIHelper.TEXT_PRIMARY);
        grid(g, shown, x + 2, y + 11, i);
        // Step 2 is the generator step. Its coal hint belongs only to the generator recipe, so it
        // is hidden while another recipe is swapped in.
        if (i == 2 && !swapped) {
            g.text(font, "+", x + 101, y + 34, UIHelper.ACCENT_CYAN, false);
            UIHelper.slot(g, x + 109, y + 29);
            icons(g, x + 109, y + 29, "guide.blockbyte.tip.fuel", "minecraft:coal");
        }
    }

    /** Renders a shaped recipe grid at (x,y) with an "→" + output slot beside it, and
     *  registers the whole grid as recipe-viewer hotspots (cells + output, tagged with the step index). */
    private void grid(GuiGraphicsExtractor g, String output, int x, int y, int step) {
        // An output with no known grid draws nothing and registers no hotspots.
        HandbookRecipes.Grid grid = HandbookRecipes.GRIDS.get(output);
        if (grid == null) return;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                int sx = x + c * SLOT;
                int sy = y + r * SLOT;
                UIHelper.slot(g, sx + 1, sy + 1);
                String id = grid.at(r, c);
                // Empty cells get a slot background but no item or hotspot.
                if (id != null) {
                    g.item(stack(id), sx + 1, sy + 1);
                    hotspots.add(new Hotspot(sx, sy, SLOT, id, step, null));
                }
            }
        }
        // The arrow sits 6px past the three 18px columns (x + 60) at mid-height (y + 23). The 24px
        // output card at (x + 72, y + 15) spans y + 15..y + 39, around the grid's middle.
        int ax = x + 3 * SLOT + 6;
        int ay = y + SLOT + 5;
        g.text(font, "\u2192", ax, ay, UIHelper.ACCENT_CYAN, false);
        int ox = ax + 12;
        int oy = y + SLOT - 3;
        UIHelper.card(g, ox, oy, 24, 24, true);
        // copyWithCount returns a new stack, so the shared cached stack keeps its count while the
        // output shows the recipe's yield.
        ItemStack out = stack(output).copyWithCount(grid.count());
        g.item(out, ox + 4, oy + 4);
        g.itemDecorations(font, out, ox + 4, oy + 4);
        // The output gets a hotspot too. Clicking it when it is the shown output resets the step
        // in mouseClicked.
        hotspots.add(new Hotspot(ox, oy, 24, output, step, null));
    }

    /** A row of item icons, each hoverable with its name and an optional tip. */
    private void icons(GuiGraphicsExtractor g, int x, int y, String tipKey, String... ids) {
        for (int i = 0; i < ids.length; i++) {
            // Icons are spaced 20px apart. Each hit area is 18px, starting 1px before the 16px
            // icon so it covers a 1px border.
            int ix = x + i * 20;
            g.item(stack(ids[i]), ix, y);
            hotspots.add(new Hotspot(ix - 1, y - 1, 18, ids[i], -1, tipKey));
        }
    }

    /** Renders up to two wrapped lines of small text at (x, y) within a ~128px column. */
    private void line(GuiGraphicsExtractor g, String key, int x, int y) {
        // Wrapped to PAGE_W; any third and later lines are dropped.
        List<FormattedCharSequence> lines = font.split(Component.translatable(key), PAGE_W);
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.text(font, lines.get(i), x, y + i * 10, UIHelper.TEXT_MUTED, false);
        }
    }

    /** Draws text shrunk to fit maxW (readable 0.7 floor), vertically nudged so the glyphs stay centred. */
    private void fitted(GuiGraphicsExtractor g, Component text, int x, int y, int maxW, int color) {
        int w = font.width(text);
        if (w <= maxW) {
            g.text(font, text, x, y, color, false);
            return;
        }
        // Example with maxW 118: a 150px title scales by 0.787. A 200px title would compute 0.59
        // and is held at 0.7, drawing 140px wide. The y shift of (1 - s) * 4 recentres the
        // shrunken glyphs, for example 1.2px at s = 0.7.
        float s = Math.max(0.7f, (float) maxW / w);
        // Push and pop confine the translate and scale to this one text draw.
        g.pose().pushMatrix();
        g.pose().translate(x, y + (1f - s) * 4f);
        g.pose().scale(s, s);
        g.text(font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    private void renderHover(GuiGraphicsExtractor g, int mx, int my) {
        // Hotspots are checked in drawing order, and only the first one under the cursor gets a
        // tooltip.
        for (Hotspot h : hotspots) {
            if (!UIHelper.inside(mx, my, h.x(), h.y(), h.size(), h.size())) {
                continue;
            }
            List<Component> lines = new ArrayList<>();
            lines.add(stack(h.itemId()).getHoverName());
            if (h.tipKey() != null) {
                // The tip text may hold several lines separated by "\n", and each becomes a gray
                // tooltip line.
                for (String l : Component.translatable(h.tipKey()).getString().split("\n")) {
                    lines.add(Component.literal(l).withStyle(ChatFormatting.GRAY));
                }
            }
            // The click hint appears only on step-tagged items that have a recipe and are not
            // already the step's shown output, which are the clicks that would swap in a new
            // recipe.
            if (h.step() >= 0 && HandbookRecipes.GRIDS.containsKey(h.itemId())) {
                boolean isShownOutput = h.itemId().equals(
                        shownRecipe.getOrDefault(h.step(), STEP_OUTPUTS[Math.min(h.step(), 3)]));
                if (!isShownOutput) {
                    lines.add(Component.translatable("guide.blockbyte.click_recipe").withStyle(ChatFormatting.AQUA));
                }
            }
            g.setTooltipForNextFrame(font, lines, Optional.empty(), mx, my);
            return;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets such as tabs and buttons take the click first. Only an unconsumed click reaches
        // the recipe viewer.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // The in-book recipe viewer runs on the Start tab's mission diagrams (the only clickable page);
        // other tabs' recipe rows are shown as-is.
        if (!"start".equals(TABS[activeTab])) {
            return false;
        }
        // Coordinates are truncated to whole pixels to match the integer hit areas.
        int mx = (int) event.x();
        int my = (int) event.y();
        for (Hotspot h : hotspots) {
            // Hover-only hotspots (step -1) never take clicks.
            if (h.step() < 0 || !UIHelper.inside(mx, my, h.x(), h.y(), h.size(), h.size())) {
                continue;
            }
            String current = shownRecipe.getOrDefault(h.step(), STEP_OUTPUTS[h.step()]);
            // Swaps in the clicked item's recipe when it has one and is not the current output.
            // Otherwise the step resets, which also happens when clicking an ingredient that has
            // no recipe.
            if (HandbookRecipes.GRIDS.containsKey(h.itemId()) && !h.itemId().equals(current)) {
                shownRecipe.put(h.step(), h.itemId());
            } else {
                shownRecipe.remove(h.step()); // clicking the current output resets that step
            }
            // Any hit on a step hotspot consumes the click, even when it only resets the step.
            return true;
        }
        return false;
    }

    private ItemStack stack(String id) {
        // Each id is parsed and looked up once, and later calls return the same cached stack.
        return stacks.computeIfAbsent(id, k -> new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(k))));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false lets the game keep running while the guide is open.
        return false;
    }

    /** One hoverable guide slot: an item at a page position, optionally tied to a recipe-viewer step. */
    private record Hotspot(int x, int y, int size, String itemId, int step, String tipKey) {
    }
}
