/*
 * Checks the realm's ambient Boardling spawning. One player joins at the gate, the server is
 * ticked, and each new non-apparition Boardling is recorded once. The shared helper ambient
 * returns, for each Boardling, its distance to the player, the player's realm ticks and its
 * appearance ticks at first sight. The tests bound the count, distance and timing, try a lowered
 * local cap and peaceful difficulty, and finally use both spawn eggs on a placed block to check
 * where each entity lands and that one egg of two is spent.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.entity.BoardlingEntity;
import dev.melvivik.plankrealm.registry.ModContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class AmbientSpawnTest {
    /**
     * Config text that sets spawnIntervalTicks to 80; the cap test appends its own line to this
     * text.
     */
    static final String FAST = "[realm]\nspawnIntervalTicks = 80\n";

    /** The player arrives at the gate as RealmTravel.enter leaves it and stands there for ticks; the ambient Boardlings (not dread apparitions) that appeared, each with its distance and realm ticks on its first tick. */
    static List<double[]> ambient(Host host, int ticks, Difficulty difficulty) {
        ServerPlayer p = host.join("Wren");
        // Realm ticks start at 0, so the s[1] check in the first test measures time since this
        // arrival.
        RealmTravel.profile(p).m_128405_("RealmTicks", 0);
        ServerLevel realm = host.server().m_129880_(RealmTravel.REALM);
        realm.standinDifficulty = difficulty;
        p.m_8999_(realm, 8.5, 63, 11.5, 0, 0);
        // The LinkedHashSet's add returns false for a Boardling already recorded, so each
        // Boardling yields exactly one row, taken on the first tick it shows up.
        Set<BoardlingEntity> seen = new LinkedHashSet<>();
        List<double[]> out = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            host.tick();
            // Every tick rescans all realm entities; apparitions are skipped before the seen
            // check, so they never take a row.
            for (Entity e : realm.standinEntities())
                if (e instanceof BoardlingEntity b && !b.isApparition() && seen.add(b))
                    out.add(new double[]{Math.sqrt(b.m_20280_(p)), RealmTravel.profile(p).m_128451_("RealmTicks"), b.getAppearanceTicks()});
        }
        return out;
    }

    @Test
    void boardlingsAssembleAmbientlyAfter600RealmTicks32To55BlocksAway() {
        List<double[]> spawned = ambient(TestWorld.start(FAST), 1800, Difficulty.NORMAL);
        assertTrue(spawned.size() >= 2, "spawned " + spawned.size());
        assertTrue(spawned.size() <= 5, "the default cap is 5");
        for (double[] s : spawned) {
            // The bounds 31 and 56 leave a block of slack either side of the 32 to 55 in the
            // test's name.
            assertTrue(s[0] >= 31 && s[0] <= 56, "distance " + s[0]);
            assertTrue(s[1] > 600, "at realm tick " + s[1]);
            assertEquals(40, s[2], "seen on its first tick, still to assemble");
        }
    }

    @Test
    void noMoreThanTheLocalCap() {
        // Appending localBoardlingCap = 1 to FAST; exactly one row, not zero, shows the cap limits
        // spawning without stopping it.
        assertEquals(1, ambient(TestWorld.start(FAST + "localBoardlingCap = 1\n"), 1800, Difficulty.NORMAL).size());
    }

    @Test
    void noneOnPeaceful() {
        assertEquals(0, ambient(TestWorld.start(FAST), 1800, Difficulty.PEACEFUL).size());
    }

    @Test
    void bothSpawnEggsSpawnTheirEntityWhereUsed() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Nell");
        ServerLevel level = p.m_284548_();
        BlockPos floor = new BlockPos(3, 63, 3);
        // Flag 3 both notifies neighbours and sends the change to clients, so the egg is used on a
        // real floor block.
        level.m_7731_(floor, Blocks.f_50652_.m_49966_(), 3);
        Item[] eggs = {ModContent.BOARDLING_SPAWN_EGG.get(), ModContent.BLOSSOM_COLOSSUS_SPAWN_EGG.get()};
        Class<?>[] kinds = {BoardlingEntity.class, BlossomColossusEntity.class};
        for (int i = 0; i < 2; i++) {
            // A stack of two, so a remaining count of 1 shows one egg consumed rather than the
            // stack emptied.
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(eggs[i], 2));
            assertEquals(InteractionResult.CONSUME, p.standinUseItemOn(floor, Direction.UP, InteractionHand.MAIN_HAND));
            Class<?> kind = kinds[i];
            // findFirst takes the first entity of that class; the player is neither class, so the
            // second pass finds only the colossus even though the first pass's Boardling is still
            // present.
            Entity e = level.standinEntities().stream().filter(kind::isInstance).findFirst().orElseThrow();
            // Used on the top face of the block at 3,63,3, the entity must stand in the block
            // above; the expected position is the block containing 3.5, 64, 3.5.
            assertEquals(BlockPos.m_274561_(3.5, 64, 3.5), e.m_20183_());
            assertEquals(1, p.m_21205_().m_41613_(), "one egg used");
        }
    }
}
