// Stand-in for Minecraft 1.20.1's RegistryAccess: only the members plankrealm calls, plain behaviour.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

/** registries of a level, made on first use */
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        // Creates missing ones; Minecraft throws.
        return (Registry<E>) registries.computeIfAbsent(key, k -> new Registry<>((ResourceKey) k));
    }
}
