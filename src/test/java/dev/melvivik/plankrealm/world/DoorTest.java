/*
 * Tests the threshold door block: placing it from the item, opening it with a GATE packet sent to
 * nearby players, the delayed close, breaking both halves together, refusal outside the overworld,
 * and the spent state after a crossing. placeDoor lays a plank floor and has a player place the
 * door at LOW, and CrossingTest shares it. use right-clicks a position from the south, and gates
 * counts GATE packets located at LOW. The tests rely on tick counts: the close lands on the ninth
 * tick after the closing use.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.block.ThresholdDoorBlock;
import dev.melvivik.plankrealm.net.FxPacket;
import dev.melvivik.plankrealm.registry.ModContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Net;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DoorTest {
    /** The door's lower half: two blocks north of the spawn, on a plank floor. */
    static final BlockPos LOW = new BlockPos(0, 64, -2);

    /** A plank floor round the spawn, and a player facing north who places the threshold door on it. */
    static ServerPlayer placeDoor(Host host, String name) {
        ServerLevel ow = host.server().m_129783_();
        for (int x = -4; x <= 4; x++)
            for (int z = -6; z <= 4; z++) ow.m_7731_(new BlockPos(x, 63, z), Blocks.f_50705_.m_49966_(), 3);
        ServerPlayer p = host.join(name);
        // Yaw 180 faces north, matching the walk direction NORTH checked later.
        p.m_7678_(0.5, 64, 0.5, 180, 0);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModContent.DOOR_ITEM.get()));
        // Clicking the top face of the floor block below LOW puts the lower half at LOW.
        assertEquals(InteractionResult.CONSUME, p.standinUseItemOn(LOW.m_7495_(), Direction.UP, InteractionHand.MAIN_HAND));
        return p;
    }

    static InteractionResult use(ServerPlayer p, BlockPos pos) {
        // Clicks the south face, the side a player coming from the spawn stands on.
        return p.standinUseItemOn(pos, Direction.SOUTH, InteractionHand.MAIN_HAND);
    }

    static boolean open(ServerLevel level, BlockPos low) {
        // The door counts as open only when both halves report the open property.
        return level.m_8055_(low).m_61143_(DoorBlock.f_52727_) && level.m_8055_(low.m_7494_()).m_61143_(DoorBlock.f_52727_);
    }

    static long gates(ServerPlayer p) {
        // Counts only GATE packets whose position falls in the block LOW, so packets for other
        // doors are ignored.
        return Net.sentTo(p).stream().filter(m -> m instanceof FxPacket f && f.type() == FxPacket.GATE
                && BlockPos.m_274561_(f.x(), f.y(), f.z()).equals(LOW)).count();
    }

    static List<String> bar(ServerPlayer p) {
        return p.standinActionBar().stream().map(c -> ((MutableComponent) c).getKey()).toList();
    }

    @Test
    void placedDoorOpensWithTheGateCueAndClosesAfterNineTicks() {
        Host host = TestWorld.start();
        ServerPlayer ann = placeDoor(host, "Ann");
        ServerPlayer near = host.join("Near");
        // Near is about 51 blocks from LOW (dx 40, dz 32) and Far about 70 (dx 70, dz 2); the
        // expected counts 1, 1, 0 put the range edge between them.
        near.m_6034_(40, 64, 30);
        ServerPlayer far = host.join("Far");
        far.m_6034_(70, 64, 0);
        ServerLevel ow = ann.m_284548_();
        BlockState low = ow.m_8055_(LOW), up = ow.m_8055_(LOW.m_7494_());
        assertTrue(low.m_60713_(ModContent.THRESHOLD_DOOR.get()) && up.m_60713_(ModContent.THRESHOLD_DOOR.get()));
        assertEquals(DoubleBlockHalf.UPPER, up.m_61143_(DoorBlock.f_52730_));
        assertEquals(Direction.NORTH, ThresholdDoorBlock.walkDirection(low));
        assertTrue(ann.m_21205_().m_41619_(), "the door item is used up");

        // Using the upper half opens the whole door.
        assertEquals(InteractionResult.CONSUME, use(ann, LOW.m_7494_()));
        assertTrue(open(ow, LOW));
        assertEquals(List.of(1L, 1L, 0L), List.of(gates(ann), gates(near), gates(far)));

        // A second use sets CLOSING on the upper half instead of closing the door at once.
        use(ann, LOW);
        assertTrue(ow.m_8055_(LOW.m_7494_()).m_61143_(ThresholdDoorBlock.CLOSING));
        // After eight ticks the door is still open; the ninth closes both halves and clears
        // CLOSING.
        host.tick(8);
        assertTrue(open(ow, LOW), "the close waits for its scheduled tick");
        host.tick();
        assertFalse(ow.m_8055_(LOW).m_61143_(DoorBlock.f_52727_) || ow.m_8055_(LOW.m_7494_()).m_61143_(DoorBlock.f_52727_));
        assertFalse(ow.m_8055_(LOW).m_61143_(ThresholdDoorBlock.CLOSING));

        ann.standinBreakBlock(LOW.m_7494_());
        assertTrue(ow.m_8055_(LOW).m_60795_(), "breaking one half takes the other");
    }

    @Test
    void doorOutsideTheOverworldAndSpentDoorStayShut() {
        Host host = TestWorld.start();
        ServerPlayer ann = placeDoor(host, "Ann");
        ServerLevel realm = host.server().m_129880_(RealmTravel.REALM);
        BlockPos r = new BlockPos(30, 64, 30);
        BlockState door = ModContent.THRESHOLD_DOOR.get().m_49966_();
        realm.m_7731_(r, door, 3);
        // Both halves are set by hand in the realm, the upper one by changing the half property.
        realm.m_7731_(r.m_7494_(), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
        ann.m_8999_(realm, 30.5, 64, 31.5, 180, 0);
        use(ann, r);
        assertEquals(List.of("message.plankrealm.door_wrong_world"), bar(ann));
        assertFalse(realm.m_8055_(r).m_61143_(DoorBlock.f_52727_));

        ServerPlayer bob = host.join("Bob");
        // Ann returns to the overworld spawn, opens the door and crosses; Bob then uses the same
        // door twice, 40 ticks apart.
        ann.m_8999_(bob.m_284548_(), 0.5, 64, 0.5, 180, 0);
        use(ann, LOW);
        CrossingTest.walkThrough(host, ann);
        bob.m_7678_(0.5, 64, 0.5, 180, 0);
        use(bob, LOW);
        host.tick(40);
        use(bob, LOW);
        List<MutableComponent> said = bob.standinActionBar().stream().map(MutableComponent.class::cast).toList();
        // Bob's two uses produce three action-bar lines in this order.
        assertEquals(List.of("message.plankrealm.door_follow", "message.plankrealm.door_spent", "message.plankrealm.door_spent"),
                said.stream().map(MutableComponent::getKey).toList());
        // The first argument of the two door_spent lines falls from 6 to 4 over 40 ticks, one per
        // 20 ticks.
        assertEquals(List.of(6, 4), said.subList(1, 3).stream().map(c -> c.getArgs()[0]).toList());
        assertTrue(open(bob.m_284548_(), LOW), "a spent door does not close");
    }
}
