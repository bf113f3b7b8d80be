package com.solreno.blockbyte;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/**
 * Loads the mod once per test class (each class runs in its own JVM, as one game run) with
 * {@link #loader()}, and starts a fresh world for each test, stopped after it.
 */
public abstract class GameTestBase {
    @TempDir
    static Path gameDir;
    @TempDir
    protected Path saves;
    protected Game game;

    protected String loader() {
        return "fabric";
    }

    @BeforeEach
    void startWorld() {
        Game.load(loader(), gameDir);
        game = new Game(saves.resolve("world"));
    }

    @AfterEach
    void stopWorld() {
        if (game != null) game.stop();
    }

    /** The text of every chat and action-bar message the player was sent, in order of kind. */
    protected static List<String> shown(ServerPlayer player) {
        return java.util.stream.Stream.concat(player.chatLog.stream(), player.overlayLog.stream())
                .map(Component::getString).toList();
    }
}
