// Stand-in for Minecraft's AbstractWidget, not Minecraft's code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    public int width;
    public int height;
    public boolean active = true;
    public boolean visible = true;
    private int x;
    private int y;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public void setWidth(int width) { this.width = width; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    public Tooltip getTooltip() { return tooltip; }

    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    @Override
    public boolean isFocused() { return focused; }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    /**
     * Hover is not tracked, so only focus counts, while Minecraft's widget also counts as hovered
     * when the mouse is over it.
     */
    public boolean isHoveredOrFocused() { return focused; }

    public boolean isVisible() { return visible; }

    public boolean isActive() { return visible && active; }

    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any button clicks here, with no sound, while Minecraft's widget accepts only the left
        // button by default and plays a click sound.
        if (!isActive() || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {}

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (visible) extractContents(g, mouseX, mouseY, partialTick);
    }

    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {}
}
