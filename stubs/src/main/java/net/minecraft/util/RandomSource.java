// Stand-in for Minecraft 1.20.1's RandomSource: only the members plankrealm calls, plain behaviour.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() {
        return new Backed(new Random());
    }

    static RandomSource m_216335_(long seed) {
        return new Backed(new Random(seed));
    }

    int m_188503_(int bound);

    long m_188505_();

    boolean m_188499_();

    float m_188501_();

    double m_188500_();

    /**
     * Resetting the seed does nothing by default in this stub, whereas Minecraft's RandomSource
     * makes every implementation reseed; here only Backed reseeds.
     */
    default void m_188584_(long seed) {
    }

    /** java.util.Random behind the interface */
    final class Backed implements RandomSource {
        private final Random r;

        Backed(Random r) {
            this.r = r;
        }

        public int m_188503_(int bound) {
            return r.nextInt(bound);
        }

        public long m_188505_() {
            return r.nextLong();
        }

        public boolean m_188499_() {
            return r.nextBoolean();
        }

        public float m_188501_() {
            return r.nextFloat();
        }

        public double m_188500_() {
            return r.nextDouble();
        }

        @Override
        public void m_188584_(long seed) {
            r.setSeed(seed);
        }
    }
}
