// Stand-in for Forge 47's ModelEvent: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent {
        public final Set<ResourceLocation> models = new LinkedHashSet<>();

        public void register(ResourceLocation model) {
            models.add(model);
            Minecraft.m_91087_().m_91304_().additional.add(model);
        }
    }
}
