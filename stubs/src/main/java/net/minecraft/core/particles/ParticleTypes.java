// Stand-in for Minecraft 1.20.1's ParticleTypes: only the members plankrealm calls, plain behaviour.
package net.minecraft.core.particles;

/** the vanilla particle types the mod names, named in comments after how the mod uses them */
public final class ParticleTypes {
    private ParticleTypes() {
    }

    /** block particles (splinters, debris) */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(false);
    /** rising smoke (a snuffed candle) */
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(false);
    /** puff cloud (a fading door, a boardling vanishing) */
    public static final SimpleParticleType f_123759_ = new SimpleParticleType(false);
    /** single flash */
    public static final SimpleParticleType f_123766_ = new SimpleParticleType(false);
    /** falling ash around the colossus */
    public static final SimpleParticleType f_123755_ = new SimpleParticleType(false);
    /** dripping from a resin node */
    public static final SimpleParticleType f_123779_ = new SimpleParticleType(false);
}
