// Stand-in for Minecraft's RenderType, not Minecraft's code.
package net.minecraft.client.renderer.rendertype;

public class RenderType {}
