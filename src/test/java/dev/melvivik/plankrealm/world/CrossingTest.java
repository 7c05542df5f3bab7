/*
 * Tests crossing into the realm through the threshold door from DoorTest. A player just south of
 * the doorway, facing north, is given a northward velocity and ticked once. A full step must
 * change dimension, land at ThresholdGate.GATE beside a fading open twin door, record the return
 * point and reset noise and realm ticks, while a slow step stays in the overworld. The last test
 * checks that the overworld door fades only after a grace period that each crossing restarts.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.block.ThresholdDoorBlock;
import dev.melvivik.plankrealm.client.ClientGameEvents;
import dev.melvivik.plankrealm.registry.ModContent;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import standin.Host;

import static dev.melvivik.plankrealm.world.DoorTest.LOW;
import static org.junit.jupiter.api.Assertions.*;

class CrossingTest {
    /** One step north through the open door's doorway, from just before its middle. */
    static void walkThrough(Host host, ServerPlayer p) {
        p.m_7678_(0.5, 64, -1.4, 180, 0);
        // At -0.35 per tick a single tick carries the player across; the slow-step test shows
        // -0.08 does not.
        p.m_20334_(0, 0, -0.35);
        host.tick();
    }

    /** Ann places and opens the door and walks through it into the realm. */
    static ServerPlayer crossed(Host host) {
        ServerPlayer p = DoorTest.placeDoor(host, "Ann");
        DoorTest.use(p, LOW);
        walkThrough(host, p);
        assertTrue(RealmTravel.isRealm(p.m_9236_()));
        return p;
    }

    @Test
    void walkingThroughTheOpenDoorCrossesIntoTheRealm() {
        Host host = TestWorld.start();
        ServerPlayer p = DoorTest.placeDoor(host, "Ann");
        CompoundTag t = RealmTravel.profile(p);
        // Noise 50 and RealmTicks 999 are set beforehand so the later asserts show the crossing
        // resets both.
        t.m_128405_("Noise", 50);
        t.m_128405_("RealmTicks", 999);
        DoorTest.use(p, LOW);
        walkThrough(host, p);
        ServerLevel realm = host.server().m_129880_(RealmTravel.REALM);
        assertSame(realm, p.m_9236_());
        assertEquals(ThresholdGate.GATE, p.m_20183_());
        BlockState twin = realm.m_8055_(ThresholdGate.GATE);
        // The twin at the gate is a threshold door with FADING and the door's open property both
        // set.
        assertTrue(twin.m_60713_(ModContent.THRESHOLD_DOOR.get()) && twin.m_61143_(ThresholdDoorBlock.FADING) && twin.m_61143_(DoorBlock.f_52727_));
        assertTrue(realm.m_8055_(ThresholdGate.GATE.m_7494_()).m_60713_(ModContent.THRESHOLD_DOOR.get()));
        // The stored return point is the overworld at x 0.5, y 64, z -0.3, each checked to 1e-9.
        assertEquals("minecraft:overworld", t.m_128461_("ReturnDimension"));
        assertEquals(0.5, t.m_128459_("ReturnX"), 1e-9);
        assertEquals(64, t.m_128459_("ReturnY"), 1e-9);
        assertEquals(-0.3, t.m_128459_("ReturnZ"), 1e-9);
        assertEquals(0, t.m_128451_("Noise"));
        // At most 2, which allows a tick or two counted after arrival.
        assertTrue(t.m_128451_("RealmTicks") <= 2);
        assertEquals(LOW, ClientGameEvents.crossDoor, "the CROSS packet reached the client");
    }

    @Test
    void aStepThatStopsShortOfThePlaneDoesNotCross() {
        Host host = TestWorld.start();
        ServerPlayer p = DoorTest.placeDoor(host, "Ann");
        DoorTest.use(p, LOW);
        p.m_7678_(0.5, 64, -1.4, 180, 0);
        // At -0.08 per tick the player slows over 10 ticks and stops inside the doorway.
        p.m_20334_(0, 0, -0.08);
        host.tick(10);
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
        // z must end between -1.69 and -1.55.
        assertTrue(p.m_20189_() > -1.5 - 0.19 && p.m_20189_() < -1.55, "inside the doorway, short of the plane");
    }

    @Test
    void usedDoorFadesAfterItsGraceWhichEachCrossingRestarts() {
        Host host = TestWorld.start();
        ServerPlayer ann = crossed(host);
        ServerLevel ow = host.server().m_129783_();
        // Bob crosses 100 ticks after Ann. After another 100 ticks the door is still not fading,
        // so Bob's crossing restarted the grace.
        host.tick(100);
        ServerPlayer bob = host.join("Bob");
        walkThrough(host, bob);
        assertTrue(RealmTravel.isRealm(bob.m_9236_()));
        host.tick(100);
        assertTrue(ow.m_8055_(LOW).m_60713_(ModContent.THRESHOLD_DOOR.get()));
        assertFalse(ow.m_8055_(LOW).m_61143_(ThresholdDoorBlock.FADING), "Bob's crossing restarted the grace");
        // After host.reopen and 70 more ticks both door halves are air, while Ann remains in the
        // realm.
        host.reopen();
        host.tick(70);
        assertTrue(ow.m_8055_(LOW).m_60795_() && ow.m_8055_(LOW.m_7494_()).m_60795_());
        assertTrue(RealmTravel.isRealm(ann.m_9236_()));
    }
}
