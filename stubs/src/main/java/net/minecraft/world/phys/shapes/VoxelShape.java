// Stand-in for Minecraft's VoxelShape, not Minecraft's code.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
    public VoxelShape optimize() {
        return this;
    }
}
