// Stand-in for Minecraft 1.20.1's AttributeSupplier: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes an entity type starts with, and their base values. */
public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) {
        this.values = new LinkedHashMap<>(values);
    }

    /** A fresh instance per attribute, for one entity. */
    public Map<Attribute, AttributeInstance> standinInstances() {
        Map<Attribute, AttributeInstance> map = new LinkedHashMap<>();
        values.forEach((a, v) -> map.put(a, new AttributeInstance(a, v)));
        return map;
    }

    public static Builder m_22244_() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder m_22266_(Attribute attribute) {
            values.put(attribute, attribute.m_22082_());
            return this;
        }

        public Builder m_22268_(Attribute attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
