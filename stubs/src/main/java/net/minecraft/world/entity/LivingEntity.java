// Stand-in for Minecraft's LivingEntity, not Minecraft's code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0f;
    /** Effects added, in order (stand-in record). */
    public final List<MobEffectInstance> effects = new ArrayList<>();

    protected LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }
    /**
     * Fixed at 20 here; Minecraft reads the max-health attribute.
     */
    public float getMaxHealth() { return 20.0f; }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive()) return false;
        setHealth(health - amount);
        return true;
    }

    /**
     * Always appends, returning true; Minecraft merges repeats and may refuse.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        effects.add(effect);
        return true;
    }

    public abstract ItemStack getItemInHand(InteractionHand hand);

    public abstract void setItemInHand(InteractionHand hand, ItemStack stack);
}
