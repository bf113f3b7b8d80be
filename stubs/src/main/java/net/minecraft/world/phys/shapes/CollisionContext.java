// Stand-in for Minecraft's CollisionContext, not Minecraft's code.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
