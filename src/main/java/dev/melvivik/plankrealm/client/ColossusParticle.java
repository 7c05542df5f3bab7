/*
 * Client particle for the colossus effects. A Provider record binds one sprite set to an integer
 * kind. Each spawned particle takes its lifetime, size, several motion fields and spin from that
 * kind in the constructor. Each tick adds kind-specific sideways wobble, runs the superclass tick
 * and refreshes the sprite from the set. It then rewrites size and alpha from the life fraction t.
 * Kind values outside 0 to 9 take the WISP branch in the constructor and the tick, and only the
 * glowing kinds override the light level.
 */
package dev.melvivik.plankrealm.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * The Blossom Colossus FX particle. One sprite set per provider; the
 * {@code kind} selects motion, spin, size and fade behaviour.
 */
public final class ColossusParticle extends TextureSheetParticle {

    /**
     * Kind codes passed in through Provider. Each switch below compares against them, and any int
     * not matching 0 to 9 gets WISP motion because WISP is the constructor's default branch.
     */
    public static final int SPLINTER = 0, CORE_SPARK = 1, WEB = 2, EMBER = 3,
            ASH = 4, PETAL = 5, GLOW = 6, RUNE = 7, DUST = 8, ARC = 9, WISP = 10;

    private final SpriteSet sprites;
    private final int kind;
    /**
     * spin is the turn added to f_107231_ each tick, and baseSize is the starting size the tick
     * scales from. phase is a random angle added to the periodic wobble so particles spawned
     * together sway out of step.
     */
    private final float spin, baseSize, phase;

    private ColossusParticle(ClientLevel level, double x, double y, double z,
                             double xd, double yd, double zd, SpriteSet sprites, int kind) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        this.kind = kind;
        // These fields are overwritten with the raw xd, yd and zd after super runs, so they hold
        // exactly the spawn arguments.
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
        // A random draw times 2π gives the wobble's starting angle.
        this.phase = f_107223_.m_188501_() * 6.2831855f;

        float life;
        float size;
        // Every case sets the same five values: a base lifetime plus a spread from m_188503_, a
        // base size plus a scaled draw, and f_172258_, f_107226_ and f_107219_. f_107226_ is
        // negative for the kinds described as rising (CORE_SPARK, EMBER, GLOW, RUNE, DUST, WISP)
        // and positive for the sinking and falling ones. f_107219_ is true only for SPLINTER, ASH
        // and PETAL.
        switch (kind) {
            case SPLINTER -> { // tumbles, falls and lands
                life = 22 + f_107223_.m_188503_(22);
                size = 0.11f + f_107223_.m_188501_() * 0.11f;
                f_172258_ = 0.91f;
                f_107226_ = 0.85f;
                f_107219_ = true;
            }
            case CORE_SPARK -> { // shrinking spark, drifts slowly up
                life = 20 + f_107223_.m_188503_(18);
                size = 0.075f + f_107223_.m_188501_() * 0.07f;
                f_172258_ = 0.95f;
                f_107226_ = -0.01f;
                f_107219_ = false;
            }
            case WEB -> { // long-lived, sinks slowly
                life = 40 + f_107223_.m_188503_(30);
                size = 0.09f;
                f_172258_ = 0.97f;
                f_107226_ = 0.03f;
                f_107219_ = false;
            }
            case EMBER -> { // rises and shrinks
                life = 26 + f_107223_.m_188503_(30);
                size = 0.07f + f_107223_.m_188501_() * 0.08f;
                f_172258_ = 0.96f;
                f_107226_ = -0.035f;
                f_107219_ = false;
            }
            case ASH -> { // flakes sink slowly and settle
                life = 60 + f_107223_.m_188503_(60);
                size = 0.08f + f_107223_.m_188501_() * 0.06f;
                f_172258_ = 0.985f;
                f_107226_ = 0.012f;
                f_107219_ = true;
            }
            case PETAL -> { // falling petals
                life = 50 + f_107223_.m_188503_(50);
                size = 0.16f + f_107223_.m_188501_() * 0.12f;
                f_172258_ = 0.975f;
                f_107226_ = 0.03f;
                f_107219_ = true;
            }
            case GLOW -> { // light that drifts slowly upward
                life = 30 + f_107223_.m_188503_(30);
                size = 0.09f + f_107223_.m_188501_() * 0.07f;
                f_172258_ = 0.96f;
                f_107226_ = -0.006f;
                f_107219_ = false;
            }
            case RUNE -> { // rises in a tight spiral
                life = 24 + f_107223_.m_188503_(16);
                size = 0.16f + f_107223_.m_188501_() * 0.06f;
                f_172258_ = 0.92f;
                f_107226_ = -0.02f;
                f_107219_ = false;
            }
            case DUST -> { // large dust puff that grows and fades
                life = 30 + f_107223_.m_188503_(25);
                size = 0.45f + f_107223_.m_188501_() * 0.45f;
                f_172258_ = 0.9f;
                f_107226_ = -0.004f;
                f_107219_ = false;
            }
            case ARC -> { // brief flickering arc
                // ARC has by far the shortest base lifetime and the lowest f_172258_ value, 0.7,
                // with f_107226_ at zero.
                life = 4 + f_107223_.m_188503_(5);
                size = 0.18f + f_107223_.m_188501_() * 0.18f;
                f_172258_ = 0.7f;
                f_107226_ = 0f;
                f_107219_ = false;
            }
            default -> { // WISP: slow rising drift
                life = 40 + f_107223_.m_188503_(20);
                size = 0.11f;
                f_172258_ = 0.94f;
                f_107226_ = -0.01f;
                f_107219_ = false;
            }
        }
        // Lifetime is truncated to int here; the tick divides f_107224_ by it to get the life
        // fraction t.
        this.f_107225_ = (int) life;
        this.baseSize = size;
        this.f_107663_ = size;
        // Only SPLINTER, PETAL and ASH get a spin. For example, a draw of 0.9 for a SPLINTER gives
        // (0.9 - 0.5) * 0.5 = 0.2 added each tick. Every other kind multiplies by 0 and keeps its
        // starting angle.
        this.spin = (f_107223_.m_188501_() - 0.5f) * (kind == SPLINTER ? 0.5f
                : kind == PETAL ? 0.22f : kind == ASH ? 0.08f : 0f);
        // The current and previous angle start equal, at a random multiple of a quarter turn
        // (π/2).
        this.f_107204_ = this.f_107231_ = f_107223_.m_188503_(4) * 1.5707964f;
        if (kind == DUST) {
            // random grey shade
            float rg = 0.85f + f_107223_.m_188501_() * 0.15f;
            this.f_107227_ = rg;
            this.f_107228_ = rg;
            this.f_107229_ = rg;
        }
        // Called with the sprite set once here and again after every tick.
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        // t is taken before super.m_5989_() runs, so it uses this tick's starting f_107224_; for
        // example, 20 of a lifetime of 40 gives 0.5.
        float t = (float) f_107224_ / f_107225_;
        // The previous angle is saved before spin is added; spinStop relies on this to undo the
        // current tick's turn.
        f_107204_ = f_107231_;
        f_107231_ += spin;

        switch (kind) {
            case EMBER -> {
                // EMBER jitter is a fresh random draw each tick, not tied to phase, while the
                // kinds below sway periodically.
                f_107215_ += (f_107223_.m_188501_() - 0.5f) * 0.006f;
                f_107217_ += (f_107223_.m_188501_() - 0.5f) * 0.006f;
            }
            case ASH -> {
                // Different rates on the two axes (0.07 and 0.05) let the two horizontal
                // components drift out of step with each other.
                f_107215_ += Mth.m_14031_(f_107224_ * 0.07f + phase) * 0.0018f;
                f_107217_ += Mth.m_14089_(f_107224_ * 0.05f + phase) * 0.0018f;
            }
            case PETAL -> {
                // swaying fall; slows and stops spinning once landed
                f_107215_ += Mth.m_14031_(f_107224_ * 0.25f + phase) * 0.006f;
                f_107217_ += Mth.m_14089_(f_107224_ * 0.21f + phase) * 0.006f;
                // Once landed, the horizontal fields, including the sway just added, are halved
                // every tick, so sliding dies out: 0.04 becomes 0.02, then 0.01.
                if (f_107218_) {
                    f_107215_ *= 0.5;
                    f_107217_ *= 0.5;
                    spinStop();
                }
            }
            // GLOW and WISP share one gentle sway with the same rate on both axes.
            case GLOW, WISP -> {
                f_107215_ += Mth.m_14031_(f_107224_ * 0.12f + phase) * 0.0025f;
                f_107217_ += Mth.m_14089_(f_107224_ * 0.12f + phase) * 0.0025f;
            }
            case RUNE -> {
                // tight spiral as the sigil rises
                f_107215_ += Mth.m_14089_(f_107224_ * 0.35f + phase) * 0.012f;
                f_107217_ += Mth.m_14031_(f_107224_ * 0.35f + phase) * 0.012f;
            }
            default -> {
            }
        }

        // The superclass tick runs after the wobble and before the size and alpha rewrite, so the
        // values set below are the last written this tick.
        super.m_5989_();
        this.m_108339_(sprites);

        // Per-kind size and fade: quick fade-in, then each kind's outro.
        float fadeIn = Mth.m_14036_(f_107224_ / 3f, 0f, 1f);
        switch (kind) {
            case CORE_SPARK, EMBER -> {
                // Sparks and embers shrink to 40% of baseSize as t reaches 1 and stay fully opaque
                // throughout.
                f_107663_ = baseSize * (1f - t * 0.6f);
                f_107230_ = 1f;
            }
            case RUNE -> {
                f_107663_ = baseSize * fadeIn * (1f - t * 0.3f);
                // Alpha stays 1 until t reaches 0.6, then drops 2.5 per unit of t: t = 0.8 gives
                // 0.5 and t = 1 gives 0.
                f_107230_ = 1f - Math.max(0f, t - 0.6f) * 2.5f;
            }
            case DUST -> {
                // Dust grows from 0.6 to 1.7 times baseSize while alpha falls from 0.75 to 0; at t
                // = 0.5 the size is 1.15 times baseSize and alpha is 0.375.
                f_107663_ = baseSize * (0.6f + t * 1.1f);
                f_107230_ = (1f - t) * 0.75f;
            }
            case ARC -> {
                // random flicker
                f_107230_ = f_107223_.m_188501_() < 0.3f ? 0.4f : 1f;
            }
            // All other kinds fade in through fadeIn, then fade out linearly over the last 8
            // steps. With f_107225_ at 40 and f_107224_ at 36, alpha is (40 - 36) / 8 = 0.5.
            default -> f_107230_ = f_107224_ > f_107225_ - 8 ? (f_107225_ - f_107224_) / 8f : fadeIn;
        }
    }

    /**
     * Called only for landed petals, once per tick.
     */
    private void spinStop() {
        // Takes back this tick's turn, so the roll and the previous roll stay equal while landed.
        this.f_107231_ = f_107204_;
    }

    /** Glowing kinds render at full brightness. */
    @Override
    public int m_6355_(float partialTick) {
        // Six kinds return the fixed light value. SPLINTER, WEB, ASH, PETAL, DUST and any unlisted
        // int use the superclass lighting.
        return switch (kind) {
            case CORE_SPARK, EMBER, GLOW, RUNE, ARC, WISP -> 15728880;
            default -> super.m_6355_(partialTick);
        };
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * There is one provider per sprite-set and kind pair; m_6966_ ignores its type argument and
     * builds the particle from the stored pair.
     */
    public record Provider(SpriteSet sprites, int kind) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd) {
            return new ColossusParticle(level, x, y, z, xd, yd, zd, sprites, kind);
        }
    }
}
