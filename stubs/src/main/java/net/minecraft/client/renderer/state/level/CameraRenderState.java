// Stand-in for Minecraft's CameraRenderState, not Minecraft's code.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {}
