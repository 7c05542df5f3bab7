// Stand-in for Minecraft 1.20.1's Property: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/**
 * Equal only by identity here; Minecraft compares name and class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String m_61708_() {
        return name;
    }

    public Class<T> m_61709_() {
        return valueClass;
    }

    public abstract Collection<T> m_6908_();

    @Override
    public String toString() {
        return name;
    }
}
