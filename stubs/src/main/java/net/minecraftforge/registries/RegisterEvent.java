// Stand-in for Forge 47's RegisterEvent: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus once per registry; listeners add their entries to that registry. */
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public ResourceLocation getRegistryName() {
        return registry.getRegistryName();
    }

    public IForgeRegistry<?> getForgeRegistry() {
        return registry;
    }
}
