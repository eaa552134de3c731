// Stand-in for Fabric API's Event: an array of listeners and an invoker rebuilt from it on each registration.
package net.fabricmc.fabric.api.event;

import java.util.Arrays;
import java.util.function.Function;

public final class Event<T> {
    private final Function<T[], T> invokerFactory;
    private T[] listeners;
    private volatile T invoker;

    public Event(T[] noListeners, Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.listeners = noListeners;
        this.invoker = invokerFactory.apply(noListeners);
    }

    public synchronized void register(T listener) {
        listeners = Arrays.copyOf(listeners, listeners.length + 1);
        listeners[listeners.length - 1] = listener;
        invoker = invokerFactory.apply(listeners);
    }

    public T invoker() {
        return invoker;
    }
}
