// Stand-in for Forge 47's IEventBus: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** Delivers the event to every listener of its type; returns whether it ended cancelled. */
    boolean post(Event event);
}
