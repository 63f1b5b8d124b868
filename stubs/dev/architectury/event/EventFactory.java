// Stand-in for Architectury API's dev.architectury.event.EventFactory (host mod, not in the mod jar): an event's
// invoker calls each registered listener in turn; for an event result, the first one that interrupts ends it.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {
    }

    @SafeVarargs
    public static <T> Event<T> createLoop(T... typeGetter) {
        return create(typeGetter, false);
    }

    @SafeVarargs
    public static <T> Event<T> createEventResult(T... typeGetter) {
        return create(typeGetter, true);
    }

    @SuppressWarnings("unchecked")
    private static <T> Event<T> create(T[] typeGetter, boolean eventResult) {
        Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        List<T> listeners = new CopyOnWriteArrayList<>();
        T invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(listeners, args);
            }
            for (T listener : listeners) {
                Object result;
                try {
                    result = method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // This stub's EventResult only ever gives pass, so no listener stops the loop
                // here; Architectury's EventResult also has interrupting results.
                if (eventResult && ((EventResult) result).interruptsFurtherEvaluation()) {
                    return result;
                }
            }
            return eventResult ? EventResult.pass() : null;
        });
        return new Event<>() {
            @Override
            public T invoker() {
                return invoker;
            }

            @Override
            public void register(T listener) {
                listeners.add(listener);
            }
        };
    }
}
