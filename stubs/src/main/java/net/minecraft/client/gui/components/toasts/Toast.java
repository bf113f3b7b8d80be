// Stand-in for Minecraft's Toast, not Minecraft's code.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface Toast {
    enum Visibility { SHOW, HIDE }

    Visibility getWantedVisibility();

    void update(ToastManager manager, long timeSinceVisible);

    void extractRenderState(GuiGraphicsExtractor g, Font font, long timeSinceVisible);

    default int width() { return 160; }

    default int height() { return 32; }
}
