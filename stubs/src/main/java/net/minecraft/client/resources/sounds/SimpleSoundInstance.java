// Stand-in for Minecraft 1.20.1's SimpleSoundInstance: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
        super(sound, source, SoundInstance.m_235150_());
        // pitch is ignored here; Minecraft stores it.
        this.f_119573_ = volume;
    }

    /** A non-positional interface sound. */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        SimpleSoundInstance s = new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch);
        s.f_119582_ = true;
        s.f_119580_ = SoundInstance.Attenuation.NONE;
        return s;
    }
}
