// Stand-in for Minecraft's Fluid, not Minecraft's code.
package net.minecraft.world.level.material;

import net.minecraft.resources.Identifier;

/**
 * Fluid is a concrete class keyed by id here, unlike Minecraft's abstract Fluid.
 */
public class Fluid {
    public static final Fluid EMPTY = new Fluid(Identifier.withDefaultNamespace("empty"));
    public static final Fluid WATER = new Fluid(Identifier.withDefaultNamespace("water"));
    private final Identifier id;

    public Fluid(Identifier id) {
        this.id = id;
    }

    public Identifier id() { return id; }
}
