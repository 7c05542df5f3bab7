// Stand-in for Minecraft 1.20.1's SoundInstance: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    ResourceLocation m_7904_();

    SoundSource m_8070_();

    float m_7769_();

    enum Attenuation {
        NONE,
        LINEAR
    }
}
