// Stand-in for Minecraft 1.20.1's Registry: only the members plankrealm calls, plain behaviour.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** a plain id -> value map; the host fills it */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** host hook: puts a value under an id */
    public T standinRegister(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Nullable
    public ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }

    /** wraps a value as a holder (any value works, registered or not) */
    public Holder<T> m_263177_(T value) {
        // Always a direct holder, even when registered; Minecraft then gives the registered
        // reference.
        return Holder.m_205709_(value);
    }

    /** the holder of a registered key, empty when nothing is registered under it */
    public java.util.Optional<Holder<T>> m_203636_(ResourceKey<T> key) {
        T value = byId.get(key.m_135782_());
        return value == null ? java.util.Optional.empty() : java.util.Optional.of(Holder.m_205709_(value));
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
