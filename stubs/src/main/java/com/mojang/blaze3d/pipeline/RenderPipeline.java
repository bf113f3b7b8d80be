// Stand-in for Minecraft's RenderPipeline, not Minecraft's code.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {}
