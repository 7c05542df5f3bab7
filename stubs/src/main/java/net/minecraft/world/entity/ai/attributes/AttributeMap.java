// Stand-in for Minecraft 1.20.1's AttributeMap: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import javax.annotation.Nullable;

/** The attribute instances of one living entity. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances;

    public AttributeMap(AttributeSupplier supplier) {
        this.instances = supplier.standinInstances();
    }

    @Nullable
    public AttributeInstance m_22146_(Attribute attribute) { return instances.get(attribute); }

    public double m_22181_(Attribute attribute) {
        AttributeInstance i = instances.get(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return i.m_22135_();
    }
}
