// Stand-in for Architectury API's dev.architectury.event.events.common.LifecycleEvent (host mod, not in the mod jar).
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public interface LifecycleEvent {
    Event<ServerState> SERVER_STARTING = EventFactory.createLoop();
    Event<ServerState> SERVER_STOPPING = EventFactory.createLoop();
    Event<ServerLevelState> SERVER_LEVEL_UNLOAD = EventFactory.createLoop();

    interface InstanceState<T> {
        void stateChanged(T instance);
    }

    interface ServerState extends InstanceState<MinecraftServer> {
    }

    interface LevelState<T extends Level> {
        void act(T world);
    }

    interface ServerLevelState extends LevelState<ServerLevel> {
    }
}
