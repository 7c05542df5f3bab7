// Stand-in for Forge 47's RegisterParticleProvidersEvent: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    /** Types given a sprite-set provider, in order. */
    public final List<ParticleType<?>> spriteSets = new ArrayList<>();

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
                                                              ParticleEngine.SpriteParticleRegistration<T> registration) {
        spriteSets.add(type);
        Minecraft.m_91087_().f_91061_.register(type, registration);
    }
}
