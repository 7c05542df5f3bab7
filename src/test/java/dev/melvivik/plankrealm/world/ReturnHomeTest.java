/*
 * Checks every way back home from the realm: the paid anchor ritual, the free emergency use of an
 * anchor while sneaking, the return sigil, and falling below the floor. Each test crosses into the
 * realm through CrossingTest.crossed, triggers one route, advances ticks, and then asserts the
 * player is back at the stored point in front of the door. count() totals an item over all
 * inventory slots, so the price checks do not depend on which slot the items landed in.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.block.RealmBlock;
import dev.melvivik.plankrealm.registry.ModContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ReturnHomeTest {
    /** The anchor on the arrival floor, a few steps from the gate. */
    static final BlockPos ANCHOR = new BlockPos(8, 63, 8);

    static void assertHome(ServerPlayer p) {
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
        // The stored return point (0, 64, -1) is checked with assertHome after each successful
        // route.
        assertEquals(new BlockPos(0, 64, -1), p.m_20183_(), "the stored point, before the door");
    }

    static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_150930_(item)) n += p.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    /** Ann in the realm, carrying 4 amber resin and an echo shard, starts the paid ritual at the anchor. */
    static ServerPlayer paidRitual(Host host) {
        ServerPlayer p = CrossingTest.crossed(host);
        // Fails at once if the anchor is missing, before any items are given.
        assertTrue(p.m_9236_().m_8055_(ANCHOR).m_60713_(ModContent.RETURN_ANCHOR.get()));
        RealmBlock.give(p, new ItemStack(ModContent.AMBER_RESIN.get(), 4));
        RealmBlock.give(p, new ItemStack(ModContent.ECHO_SHARD.get()));
        // Gives 4 resin and 1 shard, then uses the anchor's top face without sneaking, which
        // starts the paid ritual.
        p.standinUseItemOn(ANCHOR, Direction.UP, InteractionHand.MAIN_HAND);
        return p;
    }

    @Test
    void paidAnchorRitualTakesThePriceOnlyWhenItSendsHome() {
        Host host = TestWorld.start();
        ServerPlayer p = paidRitual(host);
        // At tick 59 the player is still in the realm and nothing has been taken; the send and the
        // price both happen on tick 60.
        host.tick(59);
        assertTrue(RealmTravel.isRealm(p.m_9236_()));
        assertEquals(List.of(4, 1), List.of(count(p, ModContent.AMBER_RESIN.get()), count(p, ModContent.ECHO_SHARD.get())));
        host.tick();
        assertHome(p);
        // The price is 3 resin and 1 shard: 4 → 1 and 1 → 0.
        assertEquals(List.of(1, 0), List.of(count(p, ModContent.AMBER_RESIN.get()), count(p, ModContent.ECHO_SHARD.get())));
    }

    @Test
    void ritualBrokenByMovingAwayOrShortOfThePriceCostsNothing() {
        Host host = TestWorld.start();
        ServerPlayer p = paidRitual(host);
        host.tick(10);
        // Moving to z 14, about 5.5 blocks from the anchor's centre, breaks the ritual; it reports
        // anchor_broken and keeps both items.
        p.m_6034_(8.5, 63, 14);
        host.tick(70);
        assertTrue(DoorTest.bar(p).contains("message.plankrealm.anchor_broken"));
        assertTrue(RealmTravel.isRealm(p.m_9236_()));
        assertEquals(List.of(4, 1), List.of(count(p, ModContent.AMBER_RESIN.get()), count(p, ModContent.ECHO_SHARD.get())));

        p.m_6034_(8.5, 63, 10.5);
        p.standinUseItemOn(ANCHOR, Direction.UP, InteractionHand.MAIN_HAND);
        // Removing 2 resin leaves 2, one short of the 3 needed, so the restarted ritual must leave
        // the player in the realm and take nothing.
        RealmBlock.take(p, ModContent.AMBER_RESIN.get(), 2);
        host.tick(70);
        assertTrue(RealmTravel.isRealm(p.m_9236_()));
        assertEquals(List.of(2, 1), List.of(count(p, ModContent.AMBER_RESIN.get()), count(p, ModContent.ECHO_SHARD.get())));
    }

    @Test
    void sneakUseOfAnAnchorIsFreeAfterTheEmergencyWait() {
        // The emergency wait is set to 3 seconds, which the wait message must echo back as its
        // first argument.
        Host host = TestWorld.start("[realm]\nemergencyExitSeconds = 3\n");
        ServerPlayer p = CrossingTest.crossed(host);
        p.m_20260_(true);
        p.standinUseItemOn(ANCHOR, Direction.UP, InteractionHand.MAIN_HAND);
        MutableComponent wait = (MutableComponent) p.standinMessages().get(p.standinMessages().size() - 1);
        assertEquals("message.plankrealm.emergency_wait", wait.getKey());
        assertEquals(3, wait.getArgs()[0], "seconds left");
        // 60 ticks is 3 seconds at 20 ticks per second, so the second sneaking use comes after the
        // wait and sends the player home with no price.
        host.tick(60);
        p.standinUseItemOn(ANCHOR, Direction.UP, InteractionHand.MAIN_HAND);
        host.tick(60);
        assertHome(p);
    }

    @Test
    void returnSigilSendsHomeAfterSixtyTicksUnlessHurt() {
        Host host = TestWorld.start();
        ServerPlayer p = CrossingTest.crossed(host);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModContent.RETURN_SIGIL.get()));
        p.standinUseItem(InteractionHand.MAIN_HAND);
        host.tick(10);
        // Damage 10 ticks into the 60-tick countdown interrupts it. The sigil is kept and the
        // player stays in the realm.
        p.m_6469_(p.m_269291_().m_269264_(), 1.0F);
        host.tick(60);
        assertTrue(DoorTest.bar(p).contains("message.plankrealm.sigil_interrupted"));
        assertTrue(RealmTravel.isRealm(p.m_9236_()));
        assertEquals(1, count(p, ModContent.RETURN_SIGIL.get()));

        p.standinUseItem(InteractionHand.MAIN_HAND);
        host.tick(60);
        assertHome(p);
        // A countdown left undisturbed sends the player home and uses up the sigil.
        assertEquals(0, count(p, ModContent.RETURN_SIGIL.get()));
    }

    @Test
    void fallingBelowTheFloorSendsHome() {
        Host host = TestWorld.start();
        ServerPlayer p = CrossingTest.crossed(host);
        host.tick(41);
        // After 41 ticks the player is dropped to y 0.5; the following 20 ticks must return them
        // home.
        p.m_6034_(8.5, 0.5, 10.5);
        host.tick(20);
        assertHome(p);
    }
}
