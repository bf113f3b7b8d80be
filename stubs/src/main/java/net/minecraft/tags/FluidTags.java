// Stand-in for Minecraft's FluidTags, not Minecraft's code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.fixed(Registries.FLUID, "water", "water", "flowing_water");

    private FluidTags() {}
}
