// Stand-in for Minecraft 1.20.1's AbstractSoundInstance: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation f_119570_;
    protected final SoundSource f_119572_;
    protected float f_119573_ = 1.0F;

    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;

    /**
     * The random source is dropped here; Minecraft keeps it for picking among a sound's variants.
     */
    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.f_119570_ = sound.m_11660_();
        this.f_119572_ = source;
    }

    @Override
    public ResourceLocation m_7904_() {
        return f_119570_;
    }

    @Override
    public SoundSource m_8070_() {
        return f_119572_;
    }

    @Override
    public float m_7769_() {
        return f_119573_;
    }
}
