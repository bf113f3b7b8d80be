package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.network.MiningNetworkRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Data cable linking machines of the mining network. Each face independently is
 * unconnected, joined to another cable, or plugged into a machine that accepts cables.
 */
public class DataCableBlock extends Block {
    /**
     * What a cable face connects to. NONE and CABLE serialise as "false" and "true".
     */
    public enum Side implements StringRepresentable {
        /**
         * The ordinals 0..2 are digits of the shape cache key, so reordering or adding constants
         * changes every key and the SHAPES size.
         */
        NONE("false"),
        CABLE("true"),
        /** A neighbouring machine face that accepts cables. */
        PLUG("plug");

        private final String name;

        Side(String name) { this.name = name; }

        @Override public String getSerializedName() { return name; }

        /**
         * CABLE and PLUG both count as connections for topology and shape.
         */
        public boolean linked() { return this != NONE; }
    }

    public static final EnumProperty<Side> NORTH = EnumProperty.create("north", Side.class);
    public static final EnumProperty<Side> SOUTH = EnumProperty.create("south", Side.class);
    public static final EnumProperty<Side> EAST = EnumProperty.create("east", Side.class);
    public static final EnumProperty<Side> WEST = EnumProperty.create("west", Side.class);
    public static final EnumProperty<Side> UP = EnumProperty.create("up", Side.class);
    public static final EnumProperty<Side> DOWN = EnumProperty.create("down", Side.class);
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    /** Property per face, indexed by {@link Direction#ordinal()} (D,U,N,S,W,E). */
    private static final EnumProperty<Side>[] SIDES = sides();

    @SuppressWarnings("unchecked")
    private static EnumProperty<Side>[] sides() {
        // This order must match Direction.ordinal(), or side() returns the wrong face's property.
        return new EnumProperty[]{DOWN, UP, NORTH, SOUTH, WEST, EAST};
    }

    public static EnumProperty<Side> side(Direction dir) {
        return SIDES[dir.ordinal()];
    }

    /** Lazily built shape cache, one entry per combination of the six face states (3^6). */
    private static final VoxelShape[] SHAPES = new VoxelShape[3 * 3 * 3 * 3 * 3 * 3];

    public DataCableBlock(Properties properties) {
        super(properties);
        BlockState def = stateDefinition.any().setValue(ACTIVE, false);
        for (EnumProperty<Side> p : SIDES) def = def.setValue(p, Side.NONE);
        registerDefaultState(def);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, SOUTH, EAST, WEST, UP, DOWN, ACTIVE);
    }

    // ── Connectivity ────────────────────────────────────────────────

    /** What {@code pos}'s neighbour in {@code dir} presents to a cable. */
    public static Side sideFor(BlockGetter level, BlockPos pos, Direction dir) {
        BlockState neighbour = level.getBlockState(pos.relative(dir));
        // Any neighbouring cable counts as CABLE whatever its own faces are, so adjacent cables
        // always join.
        if (neighbour.getBlock() instanceof DataCableBlock) return Side.CABLE;
        // The machine is asked about its face pointing back at this cable.
        return CableFaces.accepts(neighbour, dir.getOpposite()) ? Side.PLUG : Side.NONE;
    }

    /**
     * The cable's sides as they should be right now, derived from its six neighbours.
     */
    public static BlockState withSides(BlockState state, BlockGetter level, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            state = state.setValue(side(dir), sideFor(level, pos, dir));
        }
        return state;
    }

    /** Re-derives this cable's faces. Returns true when the state changed. */
    public static boolean refresh(Level level, BlockPos pos, BlockState state, int flags) {
        if (!(state.getBlock() instanceof DataCableBlock)) return false;
        BlockState updated = withSides(state, level, pos);
        // An unchanged state skips setBlock and its updates entirely.
        if (updated.equals(state)) return false;
        level.setBlock(pos, updated, flags);
        // Only a face switching between linked and unlinked changes the network topology;
        // a PLUG<->CABLE flip needs no rebuild.
        for (Direction dir : Direction.values()) {
            if (state.getValue(side(dir)).linked() != updated.getValue(side(dir)).linked()) {
                MiningNetworkRegistry.invalidateTopology();
                break;
            }
        }
        return true;
    }

    /**
     * Whether the block at {@code pos} is something a cable can connect to.
     */
    public static boolean canConnectTo(LevelAccessor level, BlockPos pos) {
        return CableFaces.kindOf(level.getBlockState(pos)) != CableFaces.Kind.NONE;
    }

    // ── Placement / block plumbing ──────────────────────────────────

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A placed cable already shows its faces from its current neighbours.
        return withSides(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
                                   Orientation orientation, boolean notify) {
        super.neighborChanged(state, level, pos, block, orientation, notify);
        // Flags 3 notify neighbours and sync to clients. randomTick uses 2, syncing to clients
        // without neighbour updates, so periodic rechecks do not cascade.
        if (!level.isClientSide()) refresh(level, pos, state, Block.UPDATE_ALL);
    }

    // Random ticks re-check the faces in case a neighbour change was missed.
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Every cable takes random ticks, whether or not any face is linked.
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        refresh(level, pos, state, Block.UPDATE_CLIENTS);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        if (!oldState.is(this)) MiningNetworkRegistry.invalidateTopology();
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
        MiningNetworkRegistry.invalidateTopology();
    }

    // ── Collision + outline (compound core+arms shape per wiring set) ──

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int key = 0;
        for (Direction dir : Direction.values()) {
            // Base-3 key over the faces in Direction order D,U,N,S,W,E, with DOWN most
            // significant. Only UP as CABLE gives 1*3^4 = 81; all six as PLUG gives 728, the last
            // slot.
            key = key * 3 + state.getValue(side(dir)).ordinal();
        }
        VoxelShape shape = SHAPES[key];
        if (shape == null) {
            shape = buildShape(state);
            // The key ignores ACTIVE, so active and idle cables with the same faces share one
            // cached shape.
            SHAPES[key] = shape;
        }
        return shape;
    }

    private static VoxelShape buildShape(BlockState state) {
        int links = 0;
        for (Direction dir : Direction.values()) {
            if (state.getValue(side(dir)).linked()) links++;
        }
        // An unconnected cable is a slightly larger node; connected cables get a slimmer core.
        VoxelShape shape = links == 0
                ? Block.box(5, 5, 5, 11, 11, 11)
                : Block.box(5.5, 5.5, 5.5, 10.5, 10.5, 10.5);
        for (Direction dir : Direction.values()) {
            Side s = state.getValue(side(dir));
            if (!s.linked()) continue;
            // Every linked face gets an arm; plugs add a collar where they meet the machine.
            shape = Shapes.or(shape, arm(dir, 6, 10, 0, 6));
            if (s == Side.PLUG) {
                // The plug collar is 7 pixels square over the first pixel, then 5 pixels square
                // from 1 to 2.5.
                shape = Shapes.or(shape,
                        arm(dir, 4.5, 11.5, 0, 1),
                        arm(dir, 5.5, 10.5, 1, 2.5));
            }
        }
        // Optimised once, because the result is cached for every later call.
        return shape.optimize();
    }

    /**
     * Sizes are in 1/16 block. near and far measure inward from the face, and positive-axis faces
     * mirror them as 16 - far..16 - near. lo..hi is the square cross-section.
     */
    private static VoxelShape arm(Direction dir, double lo, double hi, double near, double far) {
        return switch (dir) {
            case NORTH -> Block.box(lo, lo, near, hi, hi, far);
            case SOUTH -> Block.box(lo, lo, 16 - far, hi, hi, 16 - near);
            case WEST -> Block.box(near, lo, lo, far, hi, hi);
            case EAST -> Block.box(16 - far, lo, lo, 16 - near, hi, hi);
            case DOWN -> Block.box(lo, near, lo, hi, far, hi);
            case UP -> Block.box(lo, 16 - far, lo, hi, 16 - near, hi);
        };
    }
}
