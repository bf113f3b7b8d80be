// Stand-in for Minecraft's ClientLevel, not Minecraft's code.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * Client mirror of a server level: block states, time, sky and light read through; block entities
 * are client copies made by their type and loaded from the server one's update tag on first access
 * and on every {@code sendBlockUpdated} of the server level.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;
    private final Map<BlockPos, BlockEntity> copies = new LinkedHashMap<>();

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true);
        this.server = server;
        server.blockUpdateListeners.add(pos -> sync(pos, true));
    }

    /** Host step: the client copies known so far (synced or read), still present on the server. */
    public List<BlockEntity> blockEntities() {
        List<BlockEntity> out = new ArrayList<>();
        for (BlockPos pos : List.copyOf(copies.keySet())) {
            BlockEntity be = getBlockEntity(pos);
            if (be != null) out.add(be);
        }
        return out;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return sync(pos, false); }

    @Override
    public long getGameTime() { return server.getGameTime(); }

    @Override
    public boolean canSeeSky(BlockPos pos) { return server.canSeeSky(pos); }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) { return server.getBrightness(layer, pos); }

    /** Follows the server block entity; loads its update tag when new or when {@code update}. */
    private BlockEntity sync(BlockPos pos, boolean update) {
        BlockEntity source = server.getBlockEntity(pos);
        if (source == null) {
            copies.remove(pos);
            return null;
        }
        BlockEntity copy = copies.get(pos);
        if (copy == null || copy.getType() != source.getType()) {
            copy = source.getType().create(source.getBlockPos(), source.getBlockState());
            copy.setLevel(this);
            copies.put(source.getBlockPos(), copy);
            update = true;
        }
        copy.setBlockState(source.getBlockState());
        if (update) copy.loadWithComponents(TagValueInput.create(source.getUpdateTag(null)));
        return copy;
    }
}
