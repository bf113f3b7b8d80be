// Stand-in for Fabric's ServerLifecycleEvents, not Fabric's code.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED =
            new Event<>(ls -> s -> ls.forEach(l -> l.onServerStarted(s)));
    public static final Event<ServerStopping> SERVER_STOPPING =
            new Event<>(ls -> s -> ls.forEach(l -> l.onServerStopping(s)));
    public static final Event<ServerStopped> SERVER_STOPPED =
            new Event<>(ls -> s -> ls.forEach(l -> l.onServerStopped(s)));
    public static final Event<BeforeSave> BEFORE_SAVE =
            new Event<>(ls -> (s, flush, force) -> ls.forEach(l -> l.onBeforeSave(s, flush, force)));

    private ServerLifecycleEvents() {}

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }

    @FunctionalInterface
    public interface BeforeSave {
        void onBeforeSave(MinecraftServer server, boolean flush, boolean force);
    }
}
