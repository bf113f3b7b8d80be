// Stand-in for Minecraft's StringRepresentable, not Minecraft's code.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
