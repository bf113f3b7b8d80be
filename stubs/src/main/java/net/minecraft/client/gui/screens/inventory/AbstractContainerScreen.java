// Stand-in for Minecraft's AbstractContainerScreen, not Minecraft's code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /** Background and widgets, then the labels relative to the panel. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Unlike Minecraft's screen, no slots, items or tooltip are drawn; extractTooltip is never
        // called.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.pose().pushMatrix();
        g.pose().translate(leftPos, topPos);
        extractLabels(g, mouseX, mouseY);
        g.pose().popMatrix();
    }

    /** Host step: a shift-click at x, y moves the stack of the slot under it, as the menu's quickMoveStack says. */
    public boolean quickMoveAt(double x, double y, Player player) {
        for (Slot slot : menu.slots) {
            if (x >= leftPos + slot.x && x < leftPos + slot.x + 16 && y >= topPos + slot.y && y < topPos + slot.y + 16) {
                menu.quickMoveStack(player, slot.index);
                return true;
            }
        }
        return false;
    }

    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {}

    protected void extractTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {}
}
