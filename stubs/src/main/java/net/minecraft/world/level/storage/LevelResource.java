// Stand-in for Minecraft's LevelResource, not Minecraft's code.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String id() { return id; }
}
