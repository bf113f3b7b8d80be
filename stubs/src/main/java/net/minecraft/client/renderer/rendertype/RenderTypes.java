// Stand-in for Minecraft's RenderTypes, not Minecraft's code.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderTypes {
    public static RenderType entityCutout(Identifier texture) { return new RenderType(); }
}
