// Stand-in for Minecraft's ToastManager, not Minecraft's code.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    /** Every toast added, in order. */
    public final List<Toast> toasts = new ArrayList<>();

    public void addToast(Toast toast) { toasts.add(toast); }

    public double getNotificationDisplayTimeMultiplier() { return 1.0; }
}
