// Stand-in for Minecraft's Shapes, not Minecraft's code.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private Shapes() {}

    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        return new VoxelShape();
    }

    public static VoxelShape or(VoxelShape a, VoxelShape... more) {
        return new VoxelShape();
    }
}
