// Stand-in for Architectury API's dev.architectury.event.events.common.TickEvent (host mod, not in the mod jar).
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public interface TickEvent<T> {
    Event<Server> SERVER_POST = EventFactory.createLoop();
    Event<ServerLevelTick> SERVER_LEVEL_POST = EventFactory.createLoop();

    void tick(T instance);

    interface Server extends TickEvent<MinecraftServer> {
    }

    interface LevelTick<T extends Level> extends TickEvent<T> {
    }

    interface ServerLevelTick extends LevelTick<ServerLevel> {
    }
}
