// Stand-in for Minecraft's ClickEvent, not Minecraft's code.
package net.minecraft.network.chat;

public sealed interface ClickEvent {

    record RunCommand(String command) implements ClickEvent {}
}
