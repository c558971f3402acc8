// Stand-in for Fabric API's net.fabricmc.fabric.api.event.EventFactory (host type): array-backed events.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBacked<>(type, invokerFactory);
    }

    private static final class ArrayBacked<T> extends Event<T> {
        private final Class<? super T> type;
        private final Function<T[], T> factory;
        private T[] listeners;

        @SuppressWarnings("unchecked")
        ArrayBacked(Class<? super T> type, Function<T[], T> factory) {
            this.type = type;
            this.factory = factory;
            this.listeners = (T[]) Array.newInstance(type, 0);
            this.invoker = factory.apply(listeners);
        }

        /**
         * Listeners run in registration order only: unlike Fabric API, this stub has no event
         * phases to reorder them.
         */
        @Override
        public synchronized void register(T listener) {
            if (listener == null) throw new NullPointerException("listener");
            T[] grown = java.util.Arrays.copyOf(listeners, listeners.length + 1);
            grown[listeners.length] = listener;
            listeners = grown;
            invoker = factory.apply(grown);
        }
    }
}
