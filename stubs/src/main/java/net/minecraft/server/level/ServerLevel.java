// Stand-in for Minecraft's ServerLevel, not Minecraft's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    /** Items popped or dropped into this level, in order. */
    public final List<ItemStack> drops = new ArrayList<>();
    /** Called by {@link #sendBlockUpdated} (a client mirror hooks in here). */
    public final List<Consumer<BlockPos>> blockUpdateListeners = new ArrayList<>();
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private long seed;
    private long dayTime;
    private boolean pvp = true;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> players() { return players; }

    @Override
    protected List<ServerPlayer> entities() { return players; }

    @Override
    public void tick() {
        dayTime++;
        super.tick();
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        for (Consumer<BlockPos> l : List.copyOf(blockUpdateListeners)) l.accept(pos);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Sends nothing and returns count; Minecraft returns how many players the particles were
        // sent to.
        return count;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, boolean alwaysShow,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        // Sends nothing and always returns true; Minecraft returns false when the player is too
        // far away.
        return true;
    }

    public boolean isPvpAllowed() { return pvp; }
    public void setPvpAllowed(boolean pvp) { this.pvp = pvp; }

    public long getSeed() { return seed; }
    public void setSeed(long seed) { this.seed = seed; }

    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }

    public long getOverworldClockTime() {
        return server.overworld().getDayTime();
    }
}
