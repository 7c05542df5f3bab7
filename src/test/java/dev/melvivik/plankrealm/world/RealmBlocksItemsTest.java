/*
 * Checks the realm's usable blocks and items by placing a block and using it, or by holding an
 * item and using it, then reading the chat and action-bar text the player got. set, keys, key,
 * inRealm and boardling come from ArrivalFogNoiseTest. keys() turns the messages into short keys
 * such as "wrong_world". Players joined with host.join stay out of the realm, which the tests use
 * to check the wrong-world replies.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.block.RealmBlock;
import dev.melvivik.plankrealm.entity.BoardlingEntity;
import net.minecraft.core.*;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.util.List;

import static dev.melvivik.plankrealm.registry.ModContent.*;
import static dev.melvivik.plankrealm.world.ArrivalFogNoiseTest.*;
import static org.junit.jupiter.api.Assertions.*;

class RealmBlocksItemsTest {
    /** Puts the block at pos and uses it with an empty hand. */
    static void use(ServerPlayer p, BlockPos pos, Block block) {
        set(p, pos, block);
        // Uses the block's top face with the main hand, which is the path block interaction takes.
        p.standinUseItemOn(pos, Direction.UP, InteractionHand.MAIN_HAND);
    }

    static MutableComponent lastBar(ServerPlayer p) {
        // Returns the newest action-bar entry and fails with an index error if none was sent.
        return (MutableComponent) p.standinActionBar().get(p.standinActionBar().size() - 1);
    }

    static void useHeld(ServerPlayer p, Item item, int count) {
        // Replaces the main-hand stack, so whatever the player held before is lost.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        p.standinUseItem(InteractionHand.MAIN_HAND);
    }

    @Test
    void aMemoryPostGivesEachPlayerOneEchoShard() {
        Host host = TestWorld.start();
        ServerPlayer ann = inRealm(host, "Ann", 20.5, 70, 20.5), bea = inRealm(host, "Bea", 20.5, 70, 20.5);
        BlockPos post = new BlockPos(22, 70, 20);
        use(ann, post, MEMORY_POST.get());
        // The first use teaches "echo" and sends both the memory text and the reward line.
        assertTrue(RealmLore.knows(ann, "echo"));
        assertTrue(keys(ann.standinMessages()).containsAll(List.of("memory.plankrealm.1", "memory_reward")));
        use(ann, post, MEMORY_POST.get());
        // A second use by the same player only says memory_known.
        assertEquals("memory_known", keys(ann.standinMessages()).get(ann.standinMessages().size() - 1));
        // The player still has fewer than two shards, so the reward is given once.
        assertFalse(RealmBlock.has(ann, ECHO_SHARD.get(), 2));
        use(bea, post, MEMORY_POST.get());
        // A different player at the same post still receives their own shard.
        assertTrue(RealmBlock.has(bea, ECHO_SHARD.get(), 1));
    }

    @Test
    void lanternAndAltarSpeakInTheRealmOnlyAndTheBudHealsAnywhere() {
        Host host = TestWorld.start();
        ServerPlayer p = inRealm(host, "Ann", 20.5, 70, 20.5);
        use(p, new BlockPos(22, 70, 20), WHISPERING_LANTERN.get());
        assertTrue(keys(p.standinMessages()).contains("lantern") && RealmLore.knows(p, "lantern"));
        use(p, new BlockPos(22, 70, 24), AWAKENING_ALTAR.get());
        use(p, new BlockPos(22, 70, 24), AWAKENING_ALTAR.get());
        List<String> said = keys(p.standinMessages());
        // Two altar uses show the plaque twice but the altar lore only once.
        assertEquals(2, said.stream().filter("chamber_plaque"::equals).count());
        assertEquals(1, said.stream().filter("chamber_lore"::equals).count());

        ServerPlayer home = host.join("Bea");
        use(home, new BlockPos(3, 64, 3), WHISPERING_LANTERN.get());
        use(home, new BlockPos(5, 64, 3), AWAKENING_ALTAR.get());
        use(home, new BlockPos(7, 64, 3), DORMANT_BUD_BLOCK.get());
        // Outside the realm the lantern and the altar each answer wrong_world, while the bud still
        // works and says dormant_bud.
        assertEquals(List.of("wrong_world", "wrong_world", "dormant_bud"),
                keys(home.standinMessages()));
        // The effect the bud gives must have 200 left on it.
        assertEquals(200, home.m_21124_(MobEffects.f_19605_).m_19557_());
    }

    @Test
    void theCompassFindsTheNearestAnchorOrWhileSneakingTheNearestAltar() {
        Host host = TestWorld.start();
        ServerPlayer p = inRealm(host, "Ann", 20.5, 63, 20.5);
        useHeld(p, RESONANCE_COMPASS.get(), 1);
        Object[] args = lastBar(p).getArgs();
        assertEquals("compass", key(lastBar(p)));
        // From (20.5, 20.5) the anchor at (8, 8) is reported with distance 17 and direction north.
        // The distance fits the rounded horizontal distance to the block centre, 12·√2 ≈ 16.97.
        assertEquals(List.of("anchor_name", 8, 8, 17L, "direction.plankrealm.north"),
                List.of(key(args[0]), args[1], args[2], args[3], key(args[4])));
        p.m_20260_(true);
        // Sneaking switches the target to the altar at (136, 136). 164 fits the same rule: 116·√2
        // ≈ 164.05.
        p.standinUseItem(InteractionHand.MAIN_HAND);
        args = lastBar(p).getArgs();
        assertEquals(List.of("altar_name", 136, 136, 164L), List.of(key(args[0]), args[1], args[2], args[3]));

        ServerPlayer home = host.join("Bea");
        useHeld(home, RESONANCE_COMPASS.get(), 1);
        // Outside the realm the compass answers compass_wrong_world instead of pointing anywhere.
        assertEquals("compass_wrong_world", key(lastBar(home)));
    }

    @Test
    void amberResinOnABoardlingIsUsedUpOutsideCreativeThePetalHumsAlone() {
        Host host = TestWorld.start();
        ServerPlayer ann = inRealm(host, "Ann", 20.5, 63, 20.5), cid = inRealm(host, "Cid", 20.5, 63, 20.5);
        // The second player is in creative, so the same resin interaction has to leave that
        // player's stack untouched.
        cid.standinSetGameMode("creative");
        for (ServerPlayer p : List.of(ann, cid)) {
            BoardlingEntity b = boardling(p, 23.5, 63, 20.5);
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(AMBER_RESIN.get(), 2));
            p.standinInteract(b, InteractionHand.MAIN_HAND);
        }
        // Survival drops the stack from 2 to 1, while creative keeps 2.
        assertEquals(List.of(1, 2), List.of(ann.m_21205_().m_41613_(), cid.m_21205_().m_41613_()));

        useHeld(ann, LULLABY_PETAL.get(), 2);
        assertEquals("lullaby_hum", key(lastBar(ann)));
        // With no target, using the petal only shows lullaby_hum and keeps both petals.
        assertEquals(2, ann.m_21205_().m_41613_());
    }
}
