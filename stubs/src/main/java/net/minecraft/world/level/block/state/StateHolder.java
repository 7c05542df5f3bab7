// Stand-in for Minecraft 1.20.1's StateHolder: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

/** an owner plus one value per property; setValue returns the owner's state with that value */
public abstract class StateHolder<O, S> {
    protected final O f_61112_;
    private final Map<Property<?>, Comparable<?>> values;
    // all states of the owner by their values, set by StateDefinition
    Map<Map<Property<?>, Comparable<?>>, S> table;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.f_61112_ = owner;
        this.values = Collections.unmodifiableMap(values);
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + f_61112_);
        }
        return property.m_61709_().cast(v);
    }

    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + f_61112_);
        }
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + f_61112_);
        }
        Map<Property<?>, Comparable<?>> next = new java.util.LinkedHashMap<>(values);
        next.put(property, value);
        return table.get(next);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(String.valueOf(f_61112_));
        if (!values.isEmpty()) {
            b.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) b.append(',');
                first = false;
                // Values print through their own toString, so the stub's enums show as UPPER where
                // Minecraft writes the serialized name, such as upper.
                b.append(e.getKey().m_61708_()).append('=').append(e.getValue());
            }
            b.append(']');
        }
        return b.toString();
    }
}
