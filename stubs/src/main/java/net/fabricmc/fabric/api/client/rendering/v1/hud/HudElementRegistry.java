// Stand-in for Fabric's HudElementRegistry, not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;
import standin.ClientHost;

public final class HudElementRegistry {
    private HudElementRegistry() {}

    /** Appended after the layers already there, so it draws over them. */
    public static void addLast(Identifier id, HudElement element) {
        ClientHost.hudLayers.add(element::render);
    }
}
