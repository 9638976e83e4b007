// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/**
 * Lacks Forge's shorter addListener overloads and addGenericListener.
 */
public interface IEventBus {
    /** Returns whether the event ended cancelled. */
    boolean post(Event event);
    /** A Class registers its static @SubscribeEvent methods, an instance its instance methods. */
    void register(Object target);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener);
}
