// Stand-in for Minecraft's BlockEntityRenderState, not Minecraft's code.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
    public int lightCoords;
}
