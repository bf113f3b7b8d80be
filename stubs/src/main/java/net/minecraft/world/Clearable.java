// Stand-in for Minecraft's Clearable, not Minecraft's code.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
