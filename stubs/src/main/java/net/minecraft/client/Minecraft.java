// Stand-in for Minecraft's Minecraft, not Minecraft's code.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    private final ClientPacketListener connection = new ClientPacketListener();

    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public Font font = new Font();
    public Gui gui = new Gui();
    public Options options = new Options();

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Connected while a player is set. */
    public ClientPacketListener getConnection() {
        return player == null ? null : connection;
    }

    public void execute(Runnable task) {
        // Runs at once on any thread, while Minecraft queues the task when it is called off the
        // client thread.
        task.run();
    }
}
