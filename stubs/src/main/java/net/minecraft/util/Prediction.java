// Stand-in for Minecraft's Prediction, not Minecraft's code.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
