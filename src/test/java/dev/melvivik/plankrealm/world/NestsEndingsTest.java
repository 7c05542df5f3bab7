/*
 * Checks ceiling nests, the sneaking boss advancement and the devoured ending. The host, the
 * realm, HOME and helpers such as player, colossus, arena, tickUntil and said come from
 * ColossusTest's statics. start() reassigns its host and realm, so each test must call start or
 * arena before using them. bosses() collects every colossus within 200 blocks of HOME, which is
 * how the tests count residents.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.entity.BoardlingEntity;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModEntities;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Net;

import static dev.melvivik.plankrealm.entity.ColossusTest.*;
import static org.junit.jupiter.api.Assertions.*;

class NestsEndingsTest {
    static List<BlossomColossusEntity> bosses() {
        // The search box is the HOME block grown by 200 on every side, so a colossus further away
        // is not counted.
        return realm.m_45976_(BlossomColossusEntity.class, new AABB(HOME).m_82400_(200));
    }

    static boolean done(ServerPlayer p, String advancement) {
        return p.m_8960_().standinIsDone(new ResourceLocation("plankrealm", advancement));
    }

    static void start(boolean nests) {
        // The flag is spliced into the config text, so start(false) switches nests off and
        // start(true) switches them on.
        host = TestWorld.start("[realm]\nambientEncounters = false\nceilingEncounters = " + nests + "\n");
        realm = host.server().m_129880_(RealmTravel.REALM);
    }

    @Test
    void aNestNearAPlayerBuildsItsHabitatAndKeepsOneResidentAtTheCeiling() {
        start(true);
        player("Ann", 136.5, 120.5);
        // After 200 ticks exactly one colossus must rest on the ceiling at y 194 with HOME as its
        // arena origin, and ceiling timber must stand above HOME's column.
        host.tick(200);
        assertEquals(1, bosses().size());
        BlossomColossusEntity b = bosses().get(0);
        assertEquals(194, b.m_20186_(), 0.01);
        assertTrue(b.restsOnCeiling());
        assertEquals(HOME, b.getArenaOrigin());
        assertTrue(realm.m_8055_(new BlockPos(136, 194, 136)).m_60713_(ModContent.CEILING_TIMBER.get()));
        // a second resident the nest does not count removes itself
        BlossomColossusEntity extra = ModEntities.BLOSSOM_COLOSSUS.get().m_20615_(realm);
        // The extra entity gets the same home but is not the nest's recorded resident, so within
        // 60 ticks it must be gone and only b must remain.
        extra.initializeCeilingHome(HOME);
        realm.m_7967_(extra);
        host.tick(60);
        assertEquals(List.of(b), bosses());
        // the same one resident after the world is reopened
        host.reopen();
        host.tick(60);
        assertEquals(1, bosses().size());
        // After reopening, the single resident must still have b's id, so the nest keeps its
        // original resident rather than spawning a new one.
        assertEquals(b.m_20148_(), bosses().get(0).m_20148_());
    }

    @Test
    void noNestWithoutCeilingEncounters() {
        start(false);
        player("Ann", 136.5, 120.5);
        host.tick(200);
        assertTrue(bosses().isEmpty());
        // With nests off, the block at the ceiling point above HOME must stay air.
        assertTrue(realm.m_46859_(new BlockPos(136, 194, 136)));
    }

    @Test
    void sneakingToTheHeartAndLeavingUnwokenGrantsBoss() {
        start(false);
        // A load radius of 0 is set before anyone is placed.
        realm.standinLoadRadius = 0;
        colossus(Double.NaN);
        ServerPlayer ann = player("Ann", 136.5, 100.5), bob = player("Bob", 136.5, 70.5);
        // Only the first player sneaks; the second never takes the route, which the final
        // assertion relies on.
        ann.m_20260_(true);
        host.tick(20);
        // The sneaking player is moved to z 125.5 at y 63 and then, 20 ticks later, to z 36.5. The
        // other player goes straight to z 36.5 without the first stop.
        ann.m_8999_(realm, 136.5, 63, 125.5, 0, 0);
        host.tick(20);
        ann.m_8999_(realm, 136.5, 63, 36.5, 0, 0);
        bob.m_8999_(realm, 136.5, 63, 36.5, 0, 0);
        // Two ticks after both reach z 36.5, only the player who made the first stop may hold
        // "boss".
        host.tick(2);
        assertTrue(done(ann, "boss"));
        assertFalse(done(bob, "boss"), "Bob never reached the heart");
    }

    @Test
    void anUnmadePlayerLeavesAWoodenEchoAndTheDevouredEnding() {
        arena();
        ServerPlayer ann = player("Ann", 136.5, 130.5), bob = player("Bob", 136.5, 45.5);
        BlossomColossusEntity b = colossus(105.5);
        // Waits up to 400 ticks for the colossus action to reach 22. The player who started at z
        // 130.5 must by then be below z 129.
        tickUntil(() -> b.getAction() == 22, 400);
        assertTrue(ann.m_20189_() < 129, "pulled toward the core");
        // Then waits up to 70 more ticks for that player to die.
        tickUntil(() -> !ann.m_6084_(), 70);
        assertTrue(ann.standinMessages().stream().anyMatch(c -> ((MutableComponent) c).getKey().equals("ending.plankrealm.devoured.epilogue")));
        assertTrue(Net.sentTo(ann).containsAll(List.of(PlankNet.realmState(5), PlankNet.title(6, 100))));
        assertTrue(done(ann, "ending_devoured"));
        // The advancement must survive respawning, checked on the player object that respawn
        // returns.
        assertTrue(done(host.respawn(ann), "ending_devoured"));
        assertTrue(said(bob.standinMessages(), "devoured_other"));
        // The second player, 85 blocks further south, must keep z 45.5 exactly and only receive
        // the devoured_other message.
        assertEquals(45.5, bob.m_20189_(), 1e-9, "beyond 34 blocks nobody is pulled");
        // A Boardling named wooden_echo must appear within 30 blocks of the colossus's bounding
        // box.
        assertTrue(realm.m_45976_(BoardlingEntity.class, b.m_20191_().m_82400_(30)).stream()
                .anyMatch(e -> ((MutableComponent) e.m_7770_()).getKey().equals("entity.plankrealm.wooden_echo")));
    }
}
