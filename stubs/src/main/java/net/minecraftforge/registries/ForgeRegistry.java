// Stand-in for Forge 47's ForgeRegistry: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A registry keyed by ResourceLocation, in registration order. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    @Override
    public void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice: " + key + " in " + name);
        byKey.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public V getValue(ResourceLocation key) {
        // An unknown key gives null here for every registry. In Forge, a registry with a default
        // key, such as blocks, gives that default value instead.
        return byKey.get(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
