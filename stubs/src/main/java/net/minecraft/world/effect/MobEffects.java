// Stand-in for Minecraft's MobEffects, not Minecraft's code.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> GLOWING = Holder.direct(new MobEffect());

    private MobEffects() {}
}
