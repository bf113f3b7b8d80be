// Stand-in for Minecraft's BlockEntity, not Minecraft's code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    private boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }

    /** Host step: set by the level when the block entity is added. */
    public void setLevel(Level level) { this.level = level; }

    /** The level keeps the cached state in step with setBlock. */
    public void setBlockState(BlockState state) { this.blockState = state; }

    public void setChanged() {}

    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }

    public Packet<?> getUpdatePacket() { return null; }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    protected void saveAdditional(ValueOutput output) {}

    protected void loadAdditional(ValueInput input) {}

    protected void applyImplicitComponents(DataComponentGetter components) {}

    protected void collectImplicitComponents(DataComponentMap.Builder builder) {}

    public void removeComponentsFromTag(ValueOutput output) {}

    /** Host step: loads saved (or update-tag) data through loadAdditional. */
    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
    }

    /** Host step: the data saveAdditional writes. */
    public final CompoundTag saveWithoutMetadata() {
        TagValueOutput out = TagValueOutput.createWithoutContext();
        saveAdditional(out);
        return out.buildResult();
    }

    /** Host step: item to block entity on placement (applyImplicitComponents). */
    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyImplicitComponents(stack);
    }

    /** Host step: block entity to item on drop (collectImplicitComponents). */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        collectImplicitComponents(builder);
        return builder.build();
    }
}
