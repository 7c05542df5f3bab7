// Stand-in for Minecraft 1.20.1's ParticleType: only the members plankrealm calls, plain behaviour.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    /**
     * overrideLimiter is ignored here.
     */
    public ParticleType(boolean overrideLimiter) {
    }
}
