// Stand-in for Minecraft's Player, not Minecraft's code.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Chat (system) messages received, in order. */
    public final List<Component> chatLog = new ArrayList<>();
    /** Action-bar (overlay) messages received, in order. */
    public final List<Component> overlayLog = new ArrayList<>();
    /** The open menu, or null. */
    public AbstractContainerMenu containerMenu;
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private int permissionLevel;

    protected Player(Level level, GameProfile profile) {
        this(level, profile, null);
    }

    /** With {@code shared} non-null the player uses that inventory (a client-side mirror). */
    protected Player(Level level, GameProfile profile, Inventory shared) {
        super(level);
        this.gameProfile = profile;
        this.uuid = profile.id();
        this.inventory = shared != null ? shared : new Inventory(this);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public void sendSystemMessage(Component message) {
        chatLog.add(message);
    }

    public void sendOverlayMessage(Component message) {
        overlayLog.add(message);
    }

    /** Host step: the operator permission level (0-4). */
    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    public PermissionSet permissions() {
        return p -> permissionLevel >= p.level();
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    /** The item lands in the world: recorded in {@link ServerLevel#drops}. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        if (stack.isEmpty()) return null;
        if (level() instanceof ServerLevel sl) sl.drops.add(stack);
        // Minecraft also gives the dropped entity a pickup delay and throw motion; here it has
        // neither.
        return new ItemEntity(level(), getX(), getY() + 1.5, getZ(), stack);
    }
}
