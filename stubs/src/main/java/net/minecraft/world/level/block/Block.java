// Stand-in for Minecraft's Block, not Minecraft's code.
package net.minecraft.world.level.block;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        defaultState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}

    @Override
    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    /** "block.<ns>.<path>" from the id set on the properties. */
    public String getDescriptionId() {
        ResourceKey<Block> id = properties.id();
        return id == null ? "block.unregistered" : "block." + id.identifier().getNamespace() + "." + id.identifier().getPath();
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    public Optional<ResourceKey<LootTable>> getLootTable() {
        ResourceKey<Block> id = properties.id();
        return id == null ? Optional.empty()
                : Optional.of(ResourceKey.create(Registries.LOOT_TABLE, id.identifier().withPrefix("blocks/")));
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // The coordinates are ignored and an empty shape comes back; the game builds a box from
        // them in sixteenths of a block.
        return new VoxelShape();
    }

    /** The stack lands in the world: recorded in {@link ServerLevel#drops}. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The game spawns an item entity here, and only when the drop gamerule allows it; this
        // stub checks no gamerule.
        if (level instanceof ServerLevel sl && !stack.isEmpty()) sl.drops.add(stack);
    }

    /** The block's drops (block entity included) land in the world. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity be) {
        if (!(level instanceof ServerLevel sl)) return;
        LootParams.Builder params = new LootParams.Builder(sl)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.BLOCK_STATE, state)
                .withParameter(LootContextParams.BLOCK_ENTITY, be);
        // The game then calls spawnAfterBreak on the state, for experience and the like; this stub
        // does not.
        for (ItemStack s : state.getDrops(params)) popResource(level, pos, s);
    }

    @Override
    public String toString() {
        ResourceKey<Block> id = properties.id();
        return "Block{" + (id == null ? "?" : id.identifier()) + "}";
    }
}
