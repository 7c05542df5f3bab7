// Stand-in for Minecraft 1.20.1's BuiltInRegistries: only the members plankrealm calls, plain behaviour.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    /** sound_event */
    public static final Registry<SoundEvent> f_256894_ =
            new Registry<>(ResourceKey.m_135788_(new ResourceLocation("sound_event")));
}
