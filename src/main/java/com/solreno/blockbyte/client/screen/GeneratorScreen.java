package com.solreno.blockbyte.client.screen;

import com.solreno.blockbyte.menu.GeneratorMenu;
import com.solreno.blockbyte.util.Fmt;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Inventory GUI for the generator: the fuel slot with a furnace-style flame
 * indicator, a power readout and remaining time on the right, a status line and
 * a help line, and tooltips for the readout and the fuel indicator.
 */
public class GeneratorScreen extends AbstractContainerScreen<GeneratorMenu> {

    private static final Identifier FLAME = Identifier.withDefaultNamespace("container/furnace/lit_progress");

    /**
     * Indexed by status(). This array and STATUS_COLOR must keep the same length and order.
     */
    private static final String[] STATUS = {"running", "no_fuel", "idle"};
    // left edge of the readout text column
    private static final int TEXT_X = 56;
    private static final int[] STATUS_COLOR = {UIHelper.ACCENT_GREEN, UIHelper.ACCENT_RED, UIHelper.ACCENT_AMBER};

    public GeneratorScreen(GeneratorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
    }

    /**
     * 0 running, 1 no fuel, 2 idle; menu value 0 clamped to that range.
     */
    public int status() {
        // The clamp keeps any synced value from indexing past the arrays.
        return Math.max(0, Math.min(2, menu.value(0)));
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = leftPos, y = topPos;
        UIHelper.panel(g, x, y, imageWidth, imageHeight);

        // slot frames for every menu slot
        for (Slot slot : menu.slots) {
            UIHelper.slot(g, x + slot.x, y + slot.y);
        }

        // recessed box behind the flame indicator, filled from the bottom up
        int fx = x + 26 + 1, fy = y + 40 - 20;
        UIHelper.inset(g, fx - 1, fy - 1, 16, 16);
        int h = fuelLit(menu.value(1));
        if (h > 0) {
            // The blit takes the bottom h rows of the 14x14 sprite and draws them lower, so the
            // flame grows upward.
            g.blitSprite(RenderPipelines.GUI_TEXTURED, FLAME, 14, 14, 0, 14 - h, fx, fy + 14 - h, 14, h);
        }
    }

    private int fuelLit(int fuel) {
        // Fuel is clamped to 0..1000 and mapped onto 0..13 px. Ceil makes any positive fuel show
        // at least 1 px, and 500 gives ceil(6.5) = 7.
        int d = Math.max(0, Math.min(1000, fuel));
        return (int) Math.ceil(d * 13 / 1000.0);
    }

    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // title: clipped so it can't run past the panel
        g.text(font, font.plainSubstrByWidth(title.getString(), imageWidth - 16), 8, 8, UIHelper.ACCENT_CYAN, false);

        int status = status();
        String watts = Fmt.num(menu.value(2), 0) + " W";
        UIHelper.drawScaledText(g, font, watts, TEXT_X, 22, 2.0f,
                status == 0 ? UIHelper.ACCENT_GOLD : UIHelper.TEXT_DIM);
        // remaining time is hidden while stalled for fuel
        if (status != 1) {
            Component left = Component.translatable("gui.blockbyte.generator.left",
                    UIHelper.duration(menu.value(4)));
            g.text(font, left, TEXT_X, 42, UIHelper.TEXT_MUTED, false);
        }
        // status line, clipped to the panel width
        Component line = Component.translatable("gui.blockbyte.generator.status." + STATUS[status]);
        g.text(font, font.plainSubstrByWidth(line.getString(), imageWidth - 16), 8, 59, STATUS_COLOR[status], false);
        g.text(font, Component.translatable("gui.blockbyte.generator.help"), 8, 71, UIHelper.TEXT_DIM, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Tooltips are drawn after the screen contents so they appear on top. The else-if means
        // only one tooltip shows at a time.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // hovering the readout shows the output tooltip, hovering the flame the fuel hint
        int x = leftPos, y = topPos;
        if (UIHelper.inside(mouseX, mouseY, x + TEXT_X - 2, y + 20, imageWidth - TEXT_X - 6, 32)) {
            UIHelper.tip(g, font, Component.translatable("tip.blockbyte.generator.output",
                    Fmt.num(menu.value(3), 0)), mouseX, mouseY);
        } else if (UIHelper.inside(mouseX, mouseY, x + 26, y + 40 - 20, 16, 16)) {
            UIHelper.tip(g, font, Component.translatable("guide.blockbyte.tip.fuel"), mouseX, mouseY);
        }
        extractTooltip(g, mouseX, mouseY);
    }
}
