// Stand-in for Minecraft's MouseButtonEvent, not Minecraft's code.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
