// Stand-in for Architectury API's dev.architectury.event.Event (host mod, not in the mod jar).
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);
}
