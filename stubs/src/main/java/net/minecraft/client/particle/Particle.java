// Stand-in for Minecraft 1.20.1's Particle: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** Position, motion, age and colour of one particle; ticking moves it. It is never drawn. */
public abstract class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107209_, f_107210_, f_107211_;
    protected double f_107212_, f_107213_, f_107214_;
    protected double f_107215_, f_107216_, f_107217_;
    protected boolean f_107218_;
    protected boolean f_107219_ = true;
    protected boolean f_107220_;
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F, f_107228_ = 1.0F, f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_107231_, f_107204_;
    protected float f_172258_ = 0.98F;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107209_ = this.f_107212_ = x;
        this.f_107210_ = this.f_107213_ = y;
        this.f_107211_ = this.f_107214_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // Takes the motion exactly as given. Minecraft's constructor instead adds random spread to
        // it, rescales it to a random speed and adds 0.1 upward.
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
    }

    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            f_107220_ = true;
            return;
        }
        f_107216_ -= 0.04 * f_107226_;
        // moves by the motion; with physics it lands on the first non-air block below
        double ny = f_107213_ + f_107216_;
        f_107218_ = false;
        // The stub only checks for landing while falling, and only whether the block at the new
        // spot is air. Minecraft collides the particle's box with block shapes on every axis.
        if (f_107219_ && f_107216_ < 0.0) {
            BlockPos below = BlockPos.m_274561_(f_107212_ + f_107215_, ny, f_107214_ + f_107217_);
            if (!f_107208_.m_8055_(below).m_60795_()) {
                ny = below.m_123342_() + 1.0;
                f_107216_ = 0.0;
                f_107218_ = true;
            }
        }
        f_107212_ += f_107215_;
        f_107213_ = ny;
        f_107214_ += f_107217_;
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
        if (f_107218_) {
            f_107215_ *= 0.7F;
            f_107217_ *= 0.7F;
        }
    }

    public abstract ParticleRenderType m_7556_();

    /** No lighting in the stand-in: full sky light. */
    public int m_6355_(float partialTick) {
        return LightTexture.m_109885_(0, 15);
    }

    public boolean m_107276_() {
        return !f_107220_;
    }

    public double standinY() {
        return f_107213_;
    }

    public float standinRoll() {
        return f_107231_;
    }
}
