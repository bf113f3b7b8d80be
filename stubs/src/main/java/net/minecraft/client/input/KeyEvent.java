// Stand-in for Minecraft's KeyEvent, not Minecraft's code.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
