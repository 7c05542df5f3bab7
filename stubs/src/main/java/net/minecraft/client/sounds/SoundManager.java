// Stand-in for Minecraft 1.20.1's SoundManager: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** Records what is played and stopped; tickable sounds are ticked each client tick until they stop. */
public class SoundManager {
    /** Every sound played, oldest first. */
    public final List<SoundInstance> played = new ArrayList<>();
    /** Sounds still playing: tickable ones until they stop (others are never kept). */
    public final List<TickableSoundInstance> playing = new ArrayList<>();
    /** Each stop call as "sound|source" (null for any). */
    public final List<String> stops = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        played.add(sound);
        if (sound instanceof TickableSoundInstance t && !t.m_7801_()) {
            playing.add(t);
        }
    }

    public void m_120386_(@Nullable ResourceLocation sound, @Nullable SoundSource source) {
        stops.add(sound + "|" + source);
        playing.removeIf(s -> (sound == null || sound.equals(s.m_7904_())) && (source == null || source == s.m_8070_()));
    }

    /** One client tick of the sounds playing. */
    public void standinTick() {
        for (TickableSoundInstance s : new ArrayList<>(playing)) {
            if (!s.m_7801_()) {
                s.m_7788_();
            }
        }
        playing.removeIf(TickableSoundInstance::m_7801_);
    }
}
