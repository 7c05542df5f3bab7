// Stand-in for Forge 47's EventBus: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> call) {
    }

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // The event type of a lambda or method reference is erased. Such a listener is stored with
        // type null and post() tries it with every event: the consumer's synthetic class casts the
        // argument before any of the listener's own code runs, so a ClassCastException thrown at
        // that boundary (no visible frame above post) just means "not this listener's type".
        listeners.add(new Listener(null, (Consumer<Event>) listener));
    }

    /** Typed form, for the host and tests. */
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, e -> listener.accept((T) e)));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            listeners.add(new Listener(params[0], e -> invoke(m, receiver, e)));
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public boolean post(Event event) {
        // Every listener runs in registration order, even after cancelling. Forge orders listeners
        // by priority and skips those not marked to receive cancelled events.
        for (Listener l : List.copyOf(listeners)) {
            if (l.type() != null) {
                if (l.type().isInstance(event)) l.call().accept(event);
                continue;
            }
            try {
                l.call().accept(event);
            } catch (ClassCastException ex) {
                StackTraceElement[] st = ex.getStackTrace();
                int top = st.length > 0 && st[0].getClassName().contains("$$Lambda") ? 1 : 0; // shown only with -XX:+ShowHiddenFrames
                boolean boundary = st.length > top && st[top].getClassName().equals(EventBus.class.getName());
                if (!boundary) throw ex;
            }
        }
        return event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
