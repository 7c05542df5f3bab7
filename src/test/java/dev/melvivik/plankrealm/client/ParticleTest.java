/*
 * Checks each colossus particle kind's behaviour on the client. Particles are spawned through the
 * client level, and the newest entry in the particle engine's list is taken as the one just made.
 * The first test spawns six of each kind high in the air with no push. It records the tick each
 * one stops being alive and checks that tick, and the sign of its drift, against per-kind tables.
 * The second test drops particles onto one block and checks which kinds come to rest on its top
 * face.
 */
package dev.melvivik.plankrealm.client;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.registry.ModParticles;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Host;

import static org.junit.jupiter.api.Assertions.*;

class ParticleTest {
    /**
     * Spawns at 0.5, y, 0.5 with vertical push yd and returns the last particle in the engine's
     * list, which the tests take to be the new one.
     */
    private static Particle spawn(Minecraft mc, SimpleParticleType type, double y, double yd) {
        mc.f_91073_.m_7106_(type, 0.5, y, 0.5, 0, yd, 0);
        return mc.f_91061_.particles.get(mc.f_91061_.particles.size() - 1);
    }

    @Test
    void eachKindLivesAndFallsOrRisesAsItsProviderSays() {
        Host host = TestWorld.start();
        host.join("Particles");
        Minecraft mc = Minecraft.m_91087_();
        // kind order; lifetime bounds in ticks, the way it drifts with no push (-1 sinks, 1 rises)
        SimpleParticleType[] types = {ModParticles.SPLINTER.get(), ModParticles.CORE_SPARK.get(), ModParticles.WEB_FLECK.get(),
                ModParticles.EMBER.get(), ModParticles.ASH.get(), ModParticles.PETAL.get(), ModParticles.GLOW_MOTE.get(),
                ModParticles.RUNE.get(), ModParticles.DUST.get(), ModParticles.ARC.get(), ModParticles.WISP.get()};
        // Inclusive lifetime bounds per kind, in the same order as types. Arc, for example, lives
        // 4 to 8 ticks.
        int[][] life = {{22, 43}, {20, 37}, {40, 69}, {26, 55}, {60, 119}, {50, 99}, {30, 59}, {24, 39}, {30, 54}, {4, 8}, {40, 59}};
        int[] drift = {-1, 1, -1, 1, -1, -1, 1, 1, 1, 0, 1};
        List<List<Particle>> spawned = new ArrayList<>();
        for (SimpleParticleType type : types) {
            List<Particle> batch = new ArrayList<>();
            for (int i = 0; i < 6; i++) batch.add(spawn(mc, type, 200, 0));
            spawned.add(batch);
        }
        int[][] died = new int[types.length][6];
        // 121 ticks reach past the longest upper bound, 119 plus the removal tick.
        for (int tick = 1; tick <= 121; tick++) {
            host.tick();
            for (int k = 0; k < types.length; k++) for (int i = 0; i < 6; i++) {
                Particle q = spawned.get(k).get(i);
                // Records only the first tick at which m_107276_ is false, so later ticks cannot
                // move the recorded value.
                if (died[k][i] == 0 && !q.m_107276_()) died[k][i] = tick;
            }
        }
        for (int k = 0; k < types.length; k++) {
            for (int i = 0; i < 6; i++) {
                Particle q = spawned.get(k).get(i);
                // removed on the tick after its last
                assertTrue(died[k][i] >= life[k][0] + 1 && died[k][i] <= life[k][1] + 1, "kind " + k + " died at " + died[k][i]);
                // The height change is rounded to thousandths before taking its sign, so a drift
                // under 0.0005 blocks counts as 0, as arc's entry expects.
                assertEquals(drift[k], (int) Math.signum(Math.round((q.standinY() - 200) * 1000)), "kind " + k);
            }
        }
    }

    @Test
    void splinterAshAndPetalLandOnTheFloorOthersFallThrough() {
        Host host = TestWorld.start();
        host.join("Landing");
        Minecraft mc = Minecraft.m_91087_();
        // A block at y 100 has its top face at 101. Particles spawned at 101.5 with a downward
        // push of 0.2 reach it well within 20 ticks.
        mc.f_91073_.standinServerLevel().m_7731_(new BlockPos(0, 100, 0), Blocks.f_50705_.m_49966_(), 3);
        List<Particle> landing = List.of(spawn(mc, ModParticles.SPLINTER.get(), 101.5, -0.2),
                spawn(mc, ModParticles.ASH.get(), 101.5, -0.2), spawn(mc, ModParticles.PETAL.get(), 101.5, -0.2));
        Particle web = spawn(mc, ModParticles.WEB_FLECK.get(), 101.5, -0.2);
        host.tick(20);
        // Splinter, ash and petal must rest exactly on the face. Web fleck must have passed below
        // it.
        for (Particle q : landing) assertEquals(101.0, q.standinY(), 1e-9);
        assertTrue(web.standinY() < 101.0);
        float roll = landing.get(2).standinRoll();
        host.tick();
        assertEquals(roll, landing.get(2).standinRoll());   // a landed petal stops spinning
    }
}
