/*
 * Server-side tests of the Boardling. They cover noise in the realm provoking it, its three-swing
 * attack cycle, a lantern or amber resin pacifying it, a windup hit knocking it down or staggering
 * it, freezing while watched, apparitions, a delayed death, which saved keys survive a reopen, and
 * the flinch on its client copy. loudInRealm gives a sprinting player in a cleared patch of the
 * realm with realm ticks and noise zeroed. boardling spawns one at a point, heard counts plays of
 * a sound in the level, and hitWith sets the attack damage before attacking.
 */
package dev.melvivik.plankrealm.entity;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.net.FxPacket;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModEntities;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.world.RealmTravel;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Net;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class BoardlingTest {
    /** A player put into the realm as RealmTravel.enter leaves it, sprinting on the ground (noise +3 a second), in a cleared street. */
    static ServerPlayer loudInRealm(Host host) {
        ServerPlayer p = host.join("Rue");
        // Zeroed, so the tick counts in the tests, such as the 600 realm ticks, run from this
        // call.
        RealmTravel.profile(p).m_128405_("RealmTicks", 0);
        RealmTravel.profile(p).m_128405_("Noise", 0);
        ServerLevel realm = host.server().m_129880_(RealmTravel.REALM);
        p.m_8999_(realm, 64.5, 63, 40.5, 0, 0);
        // Fills a 29 by 17 by 6 box with air at y 63 to 68 around the player, so nothing stands
        // between it and a spawned boardling.
        for (int x = 56; x <= 84; x++) for (int z = 32; z <= 48; z++) for (int y = 63; y <= 68; y++) realm.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
        p.m_6858_(true);
        p.m_6853_(true);
        return p;
    }

    static BoardlingEntity boardling(ServerLevel level, double x, double y, double z) {
        BoardlingEntity b = ModEntities.BOARDLING.get().m_20615_(level);
        b.m_7678_(x, y, z, 0, 0);
        level.m_7967_(b);
        return b;
    }

    static long heard(ServerLevel level, SoundEvent sound) {
        // Counts every play, so a sound played twice gives 2.
        return level.standinSounds.stream().filter(s -> s.sound() == sound).count();
    }

    static void hitWith(ServerPlayer p, BoardlingEntity b, double damage) {
        // The attack damage attribute is set before each attack, so the caller picks how hard
        // every hit is.
        p.m_21051_(Attributes.f_22281_).m_22100_(damage);
        p.m_5706_(b);
    }

    @Test
    void noiseProvokesItAndItWalksInAndSwingsSlapSlapClub() {
        Host host = TestWorld.start("[realm]\nambientEncounters = false\n");
        ServerPlayer p = loudInRealm(host);
        ServerLevel realm = p.m_284548_();
        // 560 ticks before the spawn, so 40 more bring the player to 600 realm ticks, while the
        // boardling has heard only those last 40.
        host.tick(560);
        BoardlingEntity b = boardling(realm, 74.5, 63, 40.5);
        host.tick(40);
        assertTrue(RealmTravel.profile(p).m_128451_("Noise") >= 20);
        assertFalse(b.isAngry(), "not before 600 realm ticks");
        // 20 more ticks pass the threshold; it then targets the player, has alert ticks set, and
        // has played its alert sound exactly once.
        host.tick(20);
        assertTrue(b.isAngry());
        assertSame(p, b.m_5448_());
        assertTrue(b.getAlertTicks() > 0);
        assertEquals(1, heard(realm, ModSounds.BOARDLING_ALERT.get()));

        List<Integer> variants = new ArrayList<>();
        // Watches up to 400 ticks for the first three swings.
        for (int i = 0; i < 400 && variants.size() < 3; i++) {
            host.tick();
            if (b.getAttackTicks() == 2) { // set to 1 by the goal, counted on in the same tick
                // 6.25 is 2.5 squared, because the check compares the squared distance.
                assertTrue(b.m_20280_(p) <= 6.25, "swings from within 2.5 blocks");
                variants.add(b.getAttackVariant());
                // Cleared so only packets from this swing are searched for the shake.
                Net.clear();
                float health = p.m_21223_();
                // Health is read after 13 ticks and again after one more, pinning the hit to a
                // single tick; each hit costs exactly 5.
                host.tick(13);
                assertEquals(health, p.m_21223_(), "no hit before attack tick 15");
                host.tick();
                assertEquals(health - 5, p.m_21223_(), 1e-4, "the hit lands on attack tick 15");
                assertTrue(p.f_19864_ || p.m_20184_().m_82556_() > 0, "knocked back");
                boolean shake = Net.sentTo(p).stream().anyMatch(m -> m instanceof FxPacket f && f.type() == FxPacket.SHAKE);
                assertEquals(b.getAttackVariant() == 0, shake, "only the club shakes");
                // Without this, later swings would start from a knocked-back height.
                p.m_6034_(p.m_20185_(), 63, p.m_20189_()); // lands again: the stand-in has no gravity
            }
        }
        assertEquals(3, variants.size());
        // The first two swings use non-zero variants, and the third is variant 0, the only one
        // that shakes.
        assertNotEquals(0, variants.get(0));
        assertNotEquals(0, variants.get(1));
        assertEquals(0, variants.get(2), "every third swing is the club");
    }

    @Test
    void aLanternNearbyPacifiesInsteadOfProvoking() {
        Host host = TestWorld.start("[realm]\nambientEncounters = false\n");
        ServerPlayer p = loudInRealm(host);
        ServerLevel realm = p.m_284548_();
        // The lantern sits between the player and the boardling's spawn; once it is removed, the
        // same noise must anger it within 100 ticks.
        BlockPos lantern = new BlockPos(69, 63, 44);
        realm.m_7731_(lantern, ModContent.WHISPERING_LANTERN.get().m_49966_(), 3);
        host.tick(560);
        BoardlingEntity b = boardling(realm, 74.5, 63, 40.5);
        host.tick(80);
        assertFalse(b.isAngry());
        assertTrue(b.isPacified());
        realm.m_7731_(lantern, Blocks.f_50016_.m_49966_(), 3);
        host.tick(100);
        assertTrue(b.isAngry(), "without the lantern the same noise provokes it");
    }

    @Test
    void amberResinPacifiesAnAngryBoardlingFor1200Ticks() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Ivo");
        BoardlingEntity b = boardling(p.m_284548_(), 0.5, 64, 2.5);
        host.tick(40);
        // A 1-damage hit is enough to make it angry.
        hitWith(p, b, 1);
        assertTrue(b.isAngry());
        // Two pieces, so exactly one being used shows in the remaining count of 1.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModContent.AMBER_RESIN.get(), 2));
        assertEquals(InteractionResult.SUCCESS, p.standinInteract(b, InteractionHand.MAIN_HAND));
        assertEquals(1, p.m_21205_().m_41613_());
        assertFalse(b.isAngry());
        assertNull(b.m_5448_());
        int swings = 0;
        // After 1199 ticks it is still pacified and has not swung; the 1200th tick ends it.
        for (int i = 0; i < 1199; i++) {
            host.tick();
            if (b.getAttackTicks() > 0) swings++;
        }
        assertTrue(b.isPacified());
        assertEquals(0, swings);
        host.tick();
        assertFalse(b.isPacified());
    }

    @Test
    void aHardHitDuringTheWindupKnocksItDownALighterOneStaggers() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Ode");
        BoardlingEntity heavy = boardling(p.m_284548_(), 2.5, 64, 0.5);
        BoardlingEntity light = boardling(p.m_284548_(), -1.5, 64, 0.5);
        host.tick(40);
        hitWith(p, heavy, 1);
        hitWith(p, light, 1);
        // Ticks until both are winding up at once, at most 200 ticks.
        for (int i = 0; i < 200 && !(heavy.isWindingUp() && light.isWindingUp()); i++) host.tick();
        // 5 damage knocks the heavy one down, and 4 only staggers the light one for 10 ticks; both
        // cancel the attack, so the threshold lies between 4 and 5.
        hitWith(p, heavy, 5);
        hitWith(p, light, 4);
        assertTrue(heavy.getDownTicks() > 0);
        assertEquals(0, heavy.getAttackTicks());
        assertEquals(0, light.getDownTicks());
        assertEquals(10, light.getStaggerTicks());
        assertEquals(0, light.getAttackTicks());
        // Still down 9 ticks later, and the knockdown sound has played once.
        host.tick(9);
        assertTrue(heavy.isDown());
        assertEquals(1, heard(p.m_284548_(), ModSounds.BOARDLING_KNOCKDOWN.get()));
    }

    @Test
    void whileStaredAtItFreezesAndCreaks() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Eli");
        BoardlingEntity b = boardling(p.m_284548_(), 0.5, 64, 2.5);
        host.tick(40);
        hitWith(p, b, 1);
        p.m_6034_(0.5, 64, -6.5);
        host.tick(2);
        // z is recorded after two ticks; 60 more ticks under the stare must leave it unchanged.
        double z = b.m_20189_();
        host.tick(60);
        assertTrue(b.frozen());
        assertEquals(z, b.m_20189_(), 1e-9);
        assertEquals(1, heard(p.m_284548_(), ModSounds.BOARDLING_NECK_CREAK.get()));
        // Turning the player to yaw 180 ends the stare; within 10 ticks the boardling moves toward
        // the player at z -6.5, lowering its z.
        p.m_146922_(180);
        host.tick(10);
        assertFalse(b.frozen());
        assertTrue(b.m_20189_() < z, "it comes on once the player looks away");
    }

    @Test
    void apparitionsCannotBeHurtAndVanishUpClose() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Ash");
        ServerLevel level = p.m_284548_();
        p.m_146922_(180);
        BoardlingEntity b = ModEntities.BOARDLING.get().m_20615_(level);
        b.m_7678_(0.5, 64, 20.5, 0, 0);
        // Made an apparition of this player before it joins the level.
        b.makeApparition(p);
        level.m_7967_(b);
        hitWith(p, b, 10);
        // 10 damage leaves health at 40.
        assertEquals(40, b.m_21223_());
        host.tick(20);
        assertFalse(b.m_213877_());
        // Twenty ticks farther off left it in place; 8 blocks away it is removed on the next tick.
        p.m_6034_(0.5, 64, 12.5);
        host.tick();
        assertTrue(b.m_213877_());
        // The vanish sound packet must go to this player's connection.
        assertTrue(p.f_8906_.standinSent().stream().anyMatch(s -> s instanceof ClientboundSoundPacket c && c.sound().m_203334_() == ModSounds.DREAD_VANISH.get()));
    }

    @Test
    void deathPlaysOutOver44TicksThenRemovesIt() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Tam");
        BoardlingEntity b = boardling(p.m_284548_(), 0.5, 64, 2.5);
        host.tick(40);
        // 50 damage kills it at once, but removal waits for the 44th tick after.
        hitWith(p, b, 50);
        assertFalse(b.m_6084_());
        host.tick(43);
        assertFalse(b.m_213877_());
        host.tick();
        assertTrue(b.m_213877_());
        assertFalse(p.m_284548_().standinEntities().contains(b));
    }

    @Test
    void itsFourKeysSurviveReopeningTheWorldAndApparitionsDoNot() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Kit");
        ServerLevel level = p.m_284548_();
        BoardlingEntity angry = boardling(level, 0.5, 64, 2.5);
        BoardlingEntity calm = boardling(level, 0.5, 64, -2.5);
        BoardlingEntity ghost = ModEntities.BOARDLING.get().m_20615_(level);
        ghost.m_7678_(0.5, 64, 20.5, 0, 0);
        ghost.makeApparition(p);
        level.m_7967_(ghost);
        host.tick(5);
        hitWith(p, angry, 1);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModContent.AMBER_RESIN.get()));
        p.standinInteract(calm, InteractionHand.MAIN_HAND);
        // After the reopen the apparition is gone and the other two load as new objects.
        host.reopen();
        assertNull(level.m_8791_(ghost.m_20148_()));
        BoardlingEntity a2 = (BoardlingEntity) level.m_8791_(angry.m_20148_());
        BoardlingEntity c2 = (BoardlingEntity) level.m_8791_(calm.m_20148_());
        assertNotSame(angry, a2);
        // A loaded boardling starts with 35 appearance ticks.
        assertEquals(35, a2.getAppearanceTicks());
        assertFalse(a2.isAngry(), "anger is not restored as a flag");
        // Anger comes back as its tick count in saved data, 600 here, and the attack cooldown is
        // raised to 20 on load.
        CompoundTag a3 = a2.m_20240_(new CompoundTag());
        assertEquals(600, a3.m_128451_("AngerTicks"));
        assertEquals(20, a3.m_128451_("AttackCooldown"), "at least 20 after a load");
        assertTrue(c2.isPacified());
        // The pacified one keeps its full 1200 PacifiedTicks.
        assertEquals(1200, c2.m_20240_(new CompoundTag()).m_128451_("PacifiedTicks"));
    }

    @Test
    void aHitBoardlingFlinchesOnItsClientCopy() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Jab");
        BoardlingEntity b = boardling(p.m_284548_(), 0.5, 64, 2.5);
        host.tick(5);
        BoardlingEntity copy = (BoardlingEntity) Minecraft.m_91087_().f_91073_.standinCopy(b);
        // Before any hit, the client copy's flinch at partial tick 1 is zero; a tick after the hit
        // it exceeds 0.5.
        assertEquals(0f, copy.springFlinch(1f));
        hitWith(p, b, 1);
        host.tick();
        assertTrue(copy.springFlinch(1f) > 0.5f);
    }
}
