// Stand-in for NeoForge's FMLPaths, not NeoForge's code.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    /** Host step: the game directory; CONFIGDIR is its "config" child. */
    public static Path gameDir = Path.of(".");

    public Path get() {
        return gameDir.resolve("config");
    }
}
