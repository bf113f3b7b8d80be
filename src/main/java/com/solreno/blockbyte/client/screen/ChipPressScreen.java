/*
 * Shows the chip press state that arrives in an OpenChipPressPayload and sends button presses back
 * to the server as ChipPressActionPayload actions. The constructor and updateData turn the
 * payload's item ids and counts into the fuel, input and output stacks. Each frame draws those
 * stacks together with the payload's strokes, active flag and progress. The recipe grid is built
 * once in the constructor from ChipPressRecipes. Every tenth client tick the screen asks for a
 * refresh, and newer payloads replace the shown data through updateData.
 */
package com.solreno.blockbyte.client.screen;

import com.solreno.blockbyte.economy.ChipPressRecipes;
import com.solreno.blockbyte.network.payloads.ChipPressActionPayload;
import com.solreno.blockbyte.network.payloads.OpenChipPressPayload;
import com.solreno.blockbyte.platform.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The chip press GUI: a fuel card, an animated press with input and output slots
 * and a progress bar, and a recipe list. Buttons send
 * {@link ChipPressActionPayload} actions to the server.
 */
public class ChipPressScreen extends BlockByteScreen {
    /**
     * All layout values are pixels measured from the top-left corner of the window, which is
     * centered the same way in init and extractRenderState.
     */
    private static final int WIDTH = 300;
    private static final int HEIGHT = 206;
    private static final int CX = 12;
    private static final int CW = 276;
    /**
     * COL is the width of each of the two columns. The recipe column starts at CX + CW - COL = 12
     * + 276 - 135 = 153, which leaves an 18-pixel gap after the left column ends at 147.
     */
    private static final int COL = 135;
    private static final int FUEL_Y = 22;
    private static final int FUEL_H = 26;
    private static final int PRESS_Y = 54;
    private static final int BTN_Y = 176;
    /**
     * Bottom edge of both panels, six pixels above the button row at BTN_Y = 176.
     */
    private static final int BODY_BOTTOM = 170;

    /**
     * Besides the shown values, this supplies the block position that every action sent by send
     * targets.
     */
    private OpenChipPressPayload data;

    private ItemStack fuelStack = ItemStack.EMPTY;
    private ItemStack inputStack = ItemStack.EMPTY;
    private ItemStack outputStack = ItemStack.EMPTY;
    /**
     * Each entry holds two stacks of count 1: index 0 is the input and index 1 is the output. An
     * entry whose ids fail to resolve keeps empty stacks but still takes a grid cell.
     */
    private final List<ItemStack[]> recipes = new ArrayList<>();

    /**
     * Used only to throttle refresh requests in tick.
     */
    private int clientTicks = 0;

    public ChipPressScreen(OpenChipPressPayload data) {
        super(Component.translatable("gui.blockbyte.press.title"));
        this.data = data;
        // Must run after data is assigned, because updateStacks reads it.
        updateStacks();
        // Grid order follows the map's own iteration order.
        for (Map.Entry<String, String> e : ChipPressRecipes.RECIPES.entrySet()) {
            recipes.add(new ItemStack[]{resolve(e.getKey(), 1), resolve(e.getValue(), 1)});
        }
    }

    /**
     * Replaces the shown data with a newer copy and refreshes the stacks.
     */
    public void updateData(OpenChipPressPayload newData) {
        this.data = newData;
        // The stacks are derived again so the next frame shows the new items and counts.
        updateStacks();
    }

    private void updateStacks() {
        fuelStack = resolve(data.fuelId(), data.fuelCount());
        inputStack = resolve(data.inputId(), data.inputCount());
        outputStack = resolve(data.outputId(), data.outputCount());
    }

    /**
     * Resolves an item id to a stack of the given size, or empty on a bad id or count.
     */
    private static ItemStack resolve(String idStr, int count) {
        // A null or empty id, or a count of zero or less, gives EMPTY. Render code therefore only
        // needs isEmpty checks.
        if (idStr == null || idStr.isEmpty() || count <= 0) return ItemStack.EMPTY;
        Identifier id = Identifier.tryParse(idStr);
        if (id == null) return ItemStack.EMPTY;
        // An unknown id falls back to AIR and then maps to EMPTY, the same as a malformed one.
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(Items.AIR);
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item, count);
    }

    private void send(int action) {
        Services.client().sendToServer(new ChipPressActionPayload(data.pos(), action));
    }

    @Override
    protected void init() {
        super.init();

        // On a 400-pixel-wide screen, left = (400 - 300) / 2 = 50. The widgets are placed once
        // here, so this must match the centering used when drawing.
        int left = (this.width - WIDTH) / 2;
        int top = (this.height - HEIGHT) / 2;
        int half = 64;

        // Places the button inside the fuel card at its right end. x = left + 12 + 135 - 50 = left
        // + 97, so it ends at left + 141, inside the card edge at 147. y = 22 + 13 - 8 = 27
        // centers the 16-high button on the 26-high card.
        CyberButton fuel = this.addRenderableWidget(new CyberButton(left + CX + COL - 50, top + FUEL_Y + FUEL_H / 2 - 8, 44, 16,
                Component.translatable("gui.blockbyte.press.add_fuel"), b -> send(ChipPressActionPayload.LOAD_FUEL),
                CyberButton.Style.GOLD));
        fuel.setTooltip(Tooltip.create(Component.translatable("gui.blockbyte.press.hint1")));

        CyberButton add = this.addRenderableWidget(new CyberButton(left + CX, top + BTN_Y, half, 18,
                Component.translatable("gui.blockbyte.press.add_item"), b -> send(ChipPressActionPayload.INSERT_ITEM),
                CyberButton.Style.CYAN));
        add.setTooltip(Tooltip.create(Component.translatable("gui.blockbyte.press.hint1")));

        // Right-aligned to the left column: 12 + 135 - 64 = 83, so it ends at 147. The close
        // button aligns the same way to the body edge: 12 + 276 - 64 = 224, ending at 288.
        CyberButton collect = this.addRenderableWidget(new CyberButton(left + CX + COL - half, top + BTN_Y, half, 18,
                Component.translatable("gui.blockbyte.press.collect"), b -> send(ChipPressActionPayload.COLLECT),
                CyberButton.Style.GREEN));
        collect.setTooltip(Tooltip.create(Component.translatable("gui.blockbyte.press.hint2")));

        // Closing is client-only and sends no action.
        this.addRenderableWidget(new CyberButton(left + CX + CW - half, top + BTN_Y, half, 18,
                Component.translatable("gui.blockbyte.close"), b -> this.onClose(), CyberButton.Style.STEEL));
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(g);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {

        // Uses the same centering as init, so the drawn panels line up with the buttons.
        int left = (this.width - WIDTH) / 2;
        int top = (this.height - HEIGHT) / 2;

        UIHelper.window(g, this.font, left, top, WIDTH, HEIGHT, Component.translatable("gui.blockbyte.press.header"));

        // ---- fuel panel ----
        int lx = left + CX;
        int fy = top + FUEL_Y;
        UIHelper.card(g, lx, fy, COL, FUEL_H, false);
        UIHelper.slot(g, lx + 5, fy + 5);
        if (!fuelStack.isEmpty()) {
            g.item(fuelStack, lx + 5, fy + 5);
            g.itemDecorations(this.font, fuelStack, lx + 5, fy + 5);
        }
        g.text(this.font, Component.translatable("gui.blockbyte.press.fuel"), lx + 5 + 21, fy + 4, UIHelper.ACCENT_GOLD, false);
        if (data.strokes() > 0) {
            g.text(this.font, Component.translatable("gui.blockbyte.press.strokes_short", data.strokes()), lx + 5 + 21, fy + 14, UIHelper.ACCENT_GREEN, false);
        } else {
            g.text(this.font, Component.translatable("gui.blockbyte.press.empty"), lx + 5 + 21, fy + 14, UIHelper.TEXT_MUTED, false);
        }

        // ---- press panel ----
        int py = top + PRESS_Y;
        // With the constants above, the press panel is 170 - 54 = 116 pixels tall.
        int ph = (top + BODY_BOTTOM) - py;
        UIHelper.inset(g, lx, py, COL, ph);

        boolean working = data.active();
        g.text(this.font, Component.translatable(working ? "gui.blockbyte.press.stamping" : "gui.blockbyte.press.standby"),
                lx + 6, py + 5, working ? UIHelper.ACCENT_CYAN : UIHelper.TEXT_MUTED, false);

        // hydraulic press machine: piston rod + head + die
        int cx = lx + 67;
        int headTop = py + 18;
        int strokeTravel;
        boolean compressing;
        if (working) {
            // The active animation runs on the wall clock in an 1100 ms cycle, independent of the
            // payload. From 0 to 0.65 the piston descends linearly to 18 pixels, from 0.65 to 0.82
            // it holds at 18 with the flash, and then it rises back. At 550 ms, cycle = 0.5 and
            // travel = (0.5 / 0.65) * 18 ≈ 13.8, truncated to 13.
            double cycle = (System.currentTimeMillis() % 1100) / 1100.0;
            if (cycle < 0.65) { strokeTravel = (int) ((cycle / 0.65) * 18); compressing = false; }
            else if (cycle < 0.82) { strokeTravel = 18; compressing = true; }
            else { strokeTravel = (int) ((1.0 - ((cycle - 0.82) / 0.18)) * 18); compressing = false; }
        } else {
            // When inactive, the piston follows progress treated as a percent over 16 pixels, so
            // progress 50 gives 8. The flash shows from 75 upward.
            strokeTravel = (int) ((data.progress() / 100.0) * 16);
            compressing = data.progress() >= 75;
        }

        // piston head (housing)
        g.fill(cx - 15, headTop, cx + 15, headTop + 6, 0xFF4A5468);
        g.fill(cx - 13, headTop + 1, cx + 13, headTop + 5, 0xFF2A3342);
        // The plate's top edge sits travel pixels below the housing. At zero travel the rod fills
        // below have zero height.
        int pistonY = headTop + 6 + strokeTravel;
        // rod
        g.fill(cx - 4, headTop + 6, cx + 4, pistonY, 0xFF8C9AB0);
        g.fill(cx - 3, headTop + 6, cx - 2, pistonY, 0xFFB8C4D6);
        // piston plate
        g.fill(cx - 15, pistonY, cx + 15, pistonY + 6, 0xFF4A5668);
        g.fill(cx - 13, pistonY + 1, cx + 13, pistonY + 5, compressing ? 0xFFFFFFFF : UIHelper.ACCENT_CYAN);
        if (compressing) {
            g.fill(cx - 17, pistonY + 6, cx + 17, pistonY + 8, 0xFFFFFFFF);
            g.fill(cx - 21, pistonY + 5, cx - 15, pistonY + 9, UIHelper.ACCENT_CYAN); // impact sparks
            g.fill(cx + 15, pistonY + 5, cx + 21, pistonY + 9, UIHelper.ACCENT_CYAN);
        }
        // anvil (die)
        int anvilY = headTop + 40;
        g.fill(cx - 19, anvilY, cx + 19, anvilY + 6, 0xFF303848);
        g.fill(cx - 17, anvilY + 1, cx + 17, anvilY + 2, 0xFF5A667C);
        // The input item is drawn resting on the die as well as in the IN slot.
        if (!inputStack.isEmpty()) g.item(inputStack, cx - 8, anvilY - 16);

        // input slot and output slot flanking the machine
        int slotY = headTop + 22;
        // The slots flank the press, which is centered at lx + 67. IN sits at lx + 10 and OUT at
        // lx + COL - 26 = lx + 109.
        int inX = lx + 10;
        int outX = lx + COL - 26;
        UIHelper.slot(g, inX, slotY);
        UIHelper.centered(g, this.font, Component.translatable("gui.blockbyte.press.in"), inX + 8, slotY - 11, UIHelper.TEXT_DIM);
        if (!inputStack.isEmpty()) {
            g.item(inputStack, inX, slotY);
            g.itemDecorations(this.font, inputStack, inX, slotY);
        }
        UIHelper.slot(g, outX, slotY);
        UIHelper.outline(g, outX - 1, slotY - 1, 18, 18, UIHelper.darken(UIHelper.ACCENT_CYAN, 0.7f));
        UIHelper.centered(g, this.font, Component.translatable("gui.blockbyte.press.out"), outX + 8, slotY - 11, UIHelper.ACCENT_CYAN);
        if (!outputStack.isEmpty()) {
            g.item(outputStack, outX, slotY);
            g.itemDecorations(this.font, outputStack, outX, slotY);
        }

        // The bar is anchored 13 pixels above the panel bottom and filled to progress / 100.
        UIHelper.drawProgressBar(g, lx + 6, (py + ph) - 13, COL - 12, 7,
                data.progress() / 100.0, 0, UIHelper.ACCENT_CYAN);

        // ---- recipe panel ----
        int rx = left + CX + CW - COL;
        int ry = top + FUEL_Y;
        UIHelper.inset(g, rx, ry, COL, BODY_BOTTOM - FUEL_Y);
        g.text(this.font, Component.translatable("gui.blockbyte.press.recipes"), rx + 6, ry + 5, UIHelper.ACCENT_GOLD, false);

        int cellW = 61;
        int cellH = 26;
        for (int i = 0; i < recipes.size(); i++) {
            ItemStack[] r = recipes.get(i);
            // Two-column grid with cells 57 wide and a 4-pixel gap; rows step by 30. For i = 3
            // (column 1, row 1), cx0 = rx + 6 + 61 and cy0 = ry + 18 + 30.
            int cx0 = rx + 6 + (i % 2) * cellW;
            int cy0 = ry + 18 + (i / 2) * (cellH + 4);
            // The hover test uses the same rectangle as the card, so the highlight and the tooltip
            // agree.
            boolean hover = UIHelper.inside(mouseX, mouseY, cx0, cy0, cellW - 4, cellH);
            UIHelper.card(g, cx0, cy0, cellW - 4, cellH, hover);
            UIHelper.slot(g, cx0 + 5, cy0 + 5);
            if (!r[0].isEmpty()) g.item(r[0], cx0 + 5, cy0 + 5);
            g.text(this.font, "→", cx0 + (cellW - 4) / 2 - 3, cy0 + 9, UIHelper.ACCENT_CYAN, false);
            // The output slot is right-aligned in the card, at 57 - 21 = 36 pixels from its left
            // edge.
            UIHelper.slot(g, cx0 + (cellW - 4) - 21, cy0 + 5);
            if (!r[1].isEmpty()) g.item(r[1], cx0 + (cellW - 4) - 21, cy0 + 5);
            // The tooltip is shown only when the output resolved to an item.
            if (hover && !r[1].isEmpty()) {
                g.setTooltipForNextFrame(Component.translatable("gui.blockbyte.press.recipe_tip",
                        r[0].getHoverName(), r[1].getHoverName()), mouseX, mouseY);
            }
        }

        // Called last so the widgets draw over the panels.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void tick() {
        super.tick();
        // The pre-increment makes the first refresh go out on tick 10 and then one every 10 ticks.
        // It is skipped while data is null.
        if (++clientTicks % 10 == 0 && data != null) {
            send(ChipPressActionPayload.REFRESH);
        }
    }

    /**
     * Keeps a single-player game running while the screen is open.
     */
    public boolean isPauseScreen() {
        return false;
    }
}
