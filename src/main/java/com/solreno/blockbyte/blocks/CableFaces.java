package com.solreno.blockbyte.blocks;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Single source of truth for data-cable topology, evaluated per face. The
 * matrix:
 * <ul>
 *   <li>{@code CABLE}        — any face (pure wire)</li>
 *   <li>{@code FRONT_CLOSED} — any face except the facing direction</li>
 *   <li>{@code PANEL}        — any face except UP</li>
 *   <li>{@code TURBINE_BASE} — the bottom face (DOWN) only</li>
 *   <li>{@code NONE}         — nothing (e.g. the turbine's upper half)</li>
 * </ul>
 */
public final class CableFaces {
    private CableFaces() {}

    public enum Kind { CABLE, FRONT_CLOSED, PANEL, TURBINE_BASE, NONE }

    /**
     * Port rule with the attachment face made explicit. {@code facing} is the
     * block's horizontal facing (null for facing-less blocks).
     */
    public static boolean accepts(Kind kind, Direction facing, Direction face) {
        return switch (kind) {
            case CABLE -> true;
            // A facing-less block passes a null facing, so face != null holds and every face is
            // accepted.
            case FRONT_CLOSED -> face != facing;
            case PANEL -> face != Direction.UP;
            case TURBINE_BASE -> face == Direction.DOWN;
            case NONE -> false;
        };
    }

    /**
     * Classifies a cabling-relevant block by its exact block class: cable,
     * port, or nothing.
     */
    public static Kind kindOf(BlockState state) {
        Block b = state.getBlock();
        // instanceof also matches subclasses of these blocks.
        if (b instanceof DataCableBlock) return Kind.CABLE;
        if (b instanceof WindTurbineBlock) {
            // only the lower half is wired; the upper half is port-less
            return WindTurbineBlock.isUpper(state) ? Kind.NONE : Kind.TURBINE_BASE;
        }
        if (b instanceof SolarPanelBlock) return Kind.PANEL;
        if (b instanceof CryptoMinerBlock || b instanceof MiningControllerBlock
                || b instanceof ExchangeTerminalBlock || b instanceof BasicGeneratorBlock
                || b instanceof BatteryCabinetBlock) return Kind.FRONT_CLOSED;
        // Any unlisted block is NONE and never links.
        return Kind.NONE;
    }

    /** State-level convenience: classify {@code state} and ask {@code face}. */
    public static boolean accepts(BlockState state, Direction face) {
        Kind kind = kindOf(state);
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : null;
        return accepts(kind, facing, face);
    }

    /**
     * Two touching blocks link across their shared plane: the first block
     * must accept face {@code dir}, the far block adjoining it in {@code dir}
     * must accept {@code dir.getOpposite()}.
     */
    public static boolean links(BlockState near, Direction dir, BlockState far) {
        // This is symmetric: links(a, d, b) equals links(b, d.getOpposite(), a). Two cables always
        // link. A miner facing north never links through its north face.
        return accepts(near, dir) && accepts(far, dir.getOpposite());
    }
}
