// Stand-in for Minecraft's ModelFeatureRenderer, not Minecraft's code.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public record CrumblingOverlay() {}
}
