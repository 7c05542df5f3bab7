// Stand-in for Minecraft 1.20.1's ClientboundSoundPacket: only the members plankrealm calls, plain behaviour.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound played to one client at a position; the plain getters are for the host and tests. */
public class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private final double x;
    private final double y;
    private final double z;
    private final float volume;
    private final float pitch;
    private final long seed;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z,
                                  float volume, float pitch, long seed) {
        this.sound = sound;
        this.source = source;
        // Kept exact; Minecraft keeps eighths of a block, so 1.3 reads back as 1.25.
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    public Holder<SoundEvent> sound() {
        return sound;
    }

    public SoundSource source() {
        return source;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    public float volume() {
        return volume;
    }

    public float pitch() {
        return pitch;
    }

    public long seed() {
        return seed;
    }
}
