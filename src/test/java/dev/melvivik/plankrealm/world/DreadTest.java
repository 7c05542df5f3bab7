/*
 * Checks the realm's dread on a flat, enclosed hall that is rebuilt for each test. hall() starts
 * the world with both encounter kinds switched off and clears the box. Each test then places
 * players, writes "RealmTicks" and "Dread" straight into the player's profile tag, and advances
 * the host in 20-tick steps. After each step it reads the profile, the blocks and the sent packets
 * back. The first test makes every scare happen at least once. The second pins the 400-tick start
 * and the lantern's drain.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.entity.BoardlingEntity;
import dev.melvivik.plankrealm.net.FxPacket;
import dev.melvivik.plankrealm.registry.ModContent;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import java.util.List;
import standin.Host;

import static dev.melvivik.plankrealm.world.ArrivalFogNoiseTest.*;
import static org.junit.jupiter.api.Assertions.*;

class DreadTest {
    /** A quiet realm (no Boardling or colossus encounters) with an empty hall x 280..320, y 100..106, z 280..335. */
    static ServerLevel hall(Host host) {
        // With ambient and ceiling encounters off, any Boardling the first test finds can only
        // have come from the dread itself.
        TestWorld.start("[realm]\nambientEncounters = false\nceilingEncounters = false\n");
        ServerLevel realm = host.server().m_129880_(RealmTravel.REALM);
        // Layer y 99 becomes the aged-plank floor and y 100..106 are emptied, so nothing left over
        // can block the candles, door and chair placed later.
        for (int x = 280; x <= 320; x++) for (int z = 280; z <= 335; z++) for (int y = 99; y <= 106; y++)
            realm.m_7731_(new BlockPos(x, y, z), (y == 99 ? ModContent.AGED_PLANKS.get() : Blocks.f_50016_).m_49966_(), 3);
        return realm;
    }

    @Test
    void afterFourHundredRealmTicksDreadBuildsAndPlaysItsScares() {
        Host host = Host.load();
        ServerLevel realm = hall(host);
        ServerPlayer p = inRealm(host, "Ann", 300.5, 100, 300.5); // looking south, into the hall
        BlockPos candleA = new BlockPos(296, 100, 296), candleB = new BlockPos(304, 100, 296);
        // Both candles start lit, so "snuffed" below can only become true if the dread puts out
        // both of them.
        for (BlockPos c : List.of(candleA, candleB)) realm.m_7731_(c, Blocks.f_152482_.m_49966_().m_61124_(CandleBlock.f_152791_, true), 3);
        BlockPos door = new BlockPos(306, 100, 300), chair = new BlockPos(300, 100, 296);
        Block spruceDoor = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("spruce_door"));
        realm.m_7731_(door, spruceDoor.m_49966_(), 3);
        // The upper half is set separately with the UPPER half property; the open check later
        // reads both halves.
        realm.m_7731_(door.m_7494_(), spruceDoor.m_49966_().m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
        // The chair starts facing south; the loop expects it turned to north.
        realm.m_7731_(chair, Blocks.f_50269_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH), 3);
        CompoundTag profile = RealmTravel.profile(p);
        // At 399 the player is one tick short of 400, so the next 20 ticks cross that threshold
        // and dread must start building.
        profile.m_128405_("RealmTicks", 399);
        p.m_217043_().m_188584_(7);

        host.tick(20);
        assertTrue(profile.m_128457_("Dread") > 0);
        assertEquals(FxPacket.DREAD, lastFx(p).type());
        boolean snuffed = false, opened = false, turned = false, apparition = false;
        // Runs at most 300 rounds of 20 ticks and stops early once all four scares have been seen.
        for (int s = 0; s < 300 && !(snuffed && opened && turned && apparition); s++) {
            // Refilling Dread to 100 and clearing the cooldown every round keeps a scare eligible
            // each round, so the loop waits only on chance, not on build-up.
            profile.m_128350_("Dread", 100);
            profile.m_128405_("DreadCooldown", 0);
            host.tick(20);
            // These three flags are recomputed from the blocks as they stand after the latest
            // round, so a scare that is later undone counts as unseen. The apparition flag is
            // OR-ed in instead, because the entity only has to have existed once.
            snuffed = !realm.m_8055_(candleA).m_61143_(CandleBlock.f_152791_) && !realm.m_8055_(candleB).m_61143_(CandleBlock.f_152791_);
            opened = realm.m_8055_(door).m_61143_(DoorBlock.f_52727_) && realm.m_8055_(door.m_7494_()).m_61143_(DoorBlock.f_52727_);
            turned = realm.m_8055_(chair).m_61143_(StairBlock.f_56841_) == Direction.NORTH;
            apparition |= realm.standinEntities().stream().anyMatch(e -> e instanceof BoardlingEntity b && b.isApparition());
        }
        assertEquals(List.of(true, true, true, true), List.of(snuffed, opened, turned, apparition)); // candles, door, chair, apparition
        // Counts every sound packet sent to the player over the whole run; more than four are
        // required.
        assertTrue(p.f_8906_.standinSent().stream().filter(ClientboundSoundPacket.class::isInstance).count() > 4);
    }

    @Test
    void dreadWaitsFourHundredRealmTicksAndAWhisperingLanternDrainsIt() {
        Host host = Host.load();
        ServerLevel realm = hall(host);
        ServerPlayer early = inRealm(host, "Ann", 300.5, 100, 300.5), lit = inRealm(host, "Bea", 310.5, 100, 310.5);
        // The lantern sits at x 315, 4.5 blocks east of the second player at 310.5 and far from
        // the first.
        realm.m_7731_(new BlockPos(315, 100, 310), ModContent.WHISPERING_LANTERN.get().m_49966_(), 3);
        // 370 plus 20 ticks reaches only 390, still under 400, so this player's dread must stay
        // exactly 0.
        RealmTravel.profile(early).m_128405_("RealmTicks", 370);
        RealmTravel.profile(lit).m_128405_("RealmTicks", 400);
        RealmTravel.profile(lit).m_128350_("Dread", 50);
        host.tick(20);
        assertEquals(0, RealmTravel.profile(early).m_128457_("Dread"));
        // From 50 the lit player's dread must fall to 48.8, a drop of 1.2 over the 20 ticks,
        // allowing 1e-4 for float error.
        assertEquals(48.8f, RealmTravel.profile(lit).m_128457_("Dread"), 1e-4);
        // The last effect packet sent to this player must carry the same 48.8.
        assertEquals(48.8f, lastFx(lit).a(), 1e-4);
    }
}
