// Stand-in for Minecraft 1.20.1's SynchedEntityData: only the members plankrealm calls, plain behaviour.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

/**
 * Values per accessor id, held in memory: a set value is read back at once, and the client's copy
 * of the entity takes all of them over each client tick (standinAssign). Ids are allocated per
 * class, continuing after the ids of the superclass.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (NEXT_ID) {
            // No upper bound here; Minecraft throws once an id would pass 254.
            int id = nextId(owner);
            NEXT_ID.put(owner, id + 1);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    /** First free id of a class: after the ids its superclasses allocated so far. */
    private static int nextId(Class<?> c) {
        Integer own = NEXT_ID.get(c);
        if (own != null) return own;
        Class<?> sup = c.getSuperclass();
        if (sup == null || !Entity.class.isAssignableFrom(sup)) return 0;
        // Make sure the superclass has allocated its static accessors before continuing its numbering.
        try {
            Class.forName(sup.getName(), true, sup.getClassLoader());
        } catch (ClassNotFoundException ignored) {
        }
        Integer supNext = NEXT_ID.get(sup);
        return supNext != null ? supNext : nextId(sup);
    }

    /** define: registers the accessor with its starting value. */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (values.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + " in " + entity.getClass().getName());
        values.put(id, value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        int id = key.m_135015_();
        if (!values.containsKey(id)) throw new IllegalArgumentException("Unknown synched data key " + id + " for " + entity.getClass().getName());
        return (T) values.get(id);
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (!values.containsKey(id)) throw new IllegalArgumentException("Unknown synched data key " + id + " for " + entity.getClass().getName());
        // Unlike Minecraft, the entity's onSyncedDataUpdated is not called.
        values.put(id, value);
    }

    /** host hook: takes every value of another entity's data (the server's, for the client copy) */
    public void standinAssign(SynchedEntityData from) {
        values.putAll(from.values);
    }
}
