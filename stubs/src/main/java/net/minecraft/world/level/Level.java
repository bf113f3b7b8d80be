// Stand-in for Minecraft's Level, not Minecraft's code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

/** Block states and block entities by position, with the setBlock hooks and block entity ticking. */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final DamageSources damageSources = new DamageSources();
    /**
     * Seeded with 0, so each run draws the same sequence until setRandomSeed; the game's level
     * random has no fixed seed.
     */
    private RandomSource random = RandomSource.create(0);
    private long gameTime;
    private float rain, thunder, sunAngle;
    private int skyLight = 15;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public MinecraftServer getServer() { return null; }
    public long getGameTime() { return gameTime; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }

    /** Host step: reseed {@link #getRandom()}. */
    public void setRandomSeed(long seed) { random = RandomSource.create(seed); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = states.get(pos);
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Every position counts as loaded here, with no chunk or height check as in the game.
     */
    public boolean isLoaded(BlockPos pos) { return true; }

    /**
     * Stores the state. A changed block loses its block entity (setRemoved; a container drops what it
     * holds) and gets affectNeighborsAfterRemoval; then onPlace; an EntityBlock gets a new block
     * entity, while the same block keeps its block entity with the new state. Flag 1 updates the six
     * neighbours, flag 2 sends the block update.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) states.remove(pos); else states.put(pos, state);
        boolean blockChanged = old.getBlock() != state.getBlock();
        if (blockChanged) {
            BlockEntity oldBe = blockEntities.remove(pos);
            if (oldBe != null) oldBe.setRemoved();
            // A block entity that holds items drops them as it goes, as the game does.
            if (oldBe instanceof Container c && this instanceof ServerLevel) {
                for (int i = 0; i < c.getContainerSize(); i++) Block.popResource(this, pos, c.getItem(i));
            }
            if (this instanceof ServerLevel sl) old.affectNeighborsAfterRemoval(sl, pos, false);
        }
        if (!clientSide) state.onPlace(this, pos, old, false);
        if (getBlockState(pos) == state && state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(pos);
            if (be != null) {
                be.setBlockState(state);
            } else if ((be = eb.newBlockEntity(pos, state)) != null) {
                be.setLevel(this);
                blockEntities.put(pos, be);
                be.clearRemoved();
            }
        }
        if ((flags & 1) != 0 && !clientSide) {
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                getBlockState(n).handleNeighborChanged(this, n, state.getBlock(), null, false);
            }
        }
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    /** Host step: gameTime + 1, then every block entity's ticker. */
    public void tick() {
        gameTime++;
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) continue;
            BlockState state = be.getBlockState();
            if (state.getBlock() instanceof EntityBlock eb) tickOne(eb, state, be, be.getType());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickOne(EntityBlock block, BlockState state, BlockEntity be, BlockEntityType<T> type) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, type);
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, (T) be);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /**
     * Sounds and particles are dropped in this stub; the game plays or sends them.
     */
    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    /** A block of redstone beside the position powers it. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            // Only a redstone block powers here; in the game any signal source beside the
            // position, such as a lever or powered wire, does.
            if (getBlockState(pos.relative(d)).is(Blocks.REDSTONE_BLOCK)) return true;
        }
        return false;
    }

    /** Entities in this level (players on the server). */
    protected List<? extends Entity> entities() { return List.of(); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) if (type.isInstance(e) && e.getBoundingBox().intersects(box)) out.add(type.cast(e));
        return out;
    }

    /** True when no block stands at or above {@code pos} in its column. */
    public boolean canSeeSky(BlockPos pos) {
        for (BlockPos p : states.keySet()) {
            // Any stored block counts, the one at pos included, and transparent blocks too; the
            // game goes by sky light, which passes glass.
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() >= pos.getY()) return false;
        }
        return true;
    }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Block light is always 0 here, and sky light is all or nothing with no spreading, unlike
        // the game's light engine.
        return layer == LightLayer.SKY && canSeeSky(pos) ? skyLight : 0;
    }

    /** Host step: the sky light of open-sky positions (0-15). */
    public void setSkyLight(int light) { skyLight = light; }

    public EnvironmentAttributeReader environmentAttributes() {
        return new EnvironmentAttributeReader() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T getValue(net.minecraft.world.attribute.EnvironmentAttribute<T> attribute, BlockPos pos) {
                // Every attribute but the sun angle reads its default, whatever the position,
                // biome or time; the game works these values out per position.
                return attribute == EnvironmentAttributes.SUN_ANGLE ? (T) Float.valueOf(sunAngle) : attribute.defaultValue();
            }
        };
    }

    /** Host step: the sun angle in degrees (0 = noon). */
    public void setSunAngle(float degrees) { sunAngle = degrees; }

    /**
     * The partial tick is ignored; the game blends the previous and current levels with it.
     */
    public float getRainLevel(float partialTick) { return rain; }
    public float getThunderLevel(float partialTick) { return thunder; }
    public void setRainLevel(float level) { rain = level; }
    public void setThunderLevel(float level) { thunder = level; }

    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // Each call builds a new chunk holding only the block entities in that column; the game
        // returns its loaded chunk.
        Map<BlockPos, BlockEntity> in = new LinkedHashMap<>();
        blockEntities.forEach((p, be) -> {
            if (p.getX() >> 4 == chunkX && p.getZ() >> 4 == chunkZ) in.put(p, be);
        });
        return new LevelChunk(in);
    }
}
