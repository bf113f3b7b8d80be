// Stand-in for Minecraft's Gui, not Minecraft's code.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    /** Host-set scaled screen size. */
    public int width = 640;
    public int height = 360;
    private final ToastManager toastManager = new ToastManager();
    private Screen screen;

    public Screen screen() { return screen; }

    /** Removes the old screen, stores the new one, then initialises it; null closes. */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null) old.removed();
        screen = next;
        if (next != null) next.init(width, height);
    }

    public ToastManager toastManager() { return toastManager; }

    public static class Hud {
        public boolean hidden;

        public boolean isHidden() { return hidden; }
    }
}
