// Stand-in for Minecraft's GuiEventListener, not Minecraft's code.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }

    default boolean keyPressed(KeyEvent event) { return false; }

    default void setFocused(boolean focused) {}

    default boolean isFocused() { return false; }
}
