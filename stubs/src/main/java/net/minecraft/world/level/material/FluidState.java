// Stand-in for Minecraft's FluidState, not Minecraft's code.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY);
    public static final FluidState WATER = new FluidState(Fluid.WATER);
    private final Fluid fluid;

    private FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid == Fluid.EMPTY; }

    public boolean is(TagKey<Fluid> tag) {
        return tag.contains(fluid.id());
    }
}
