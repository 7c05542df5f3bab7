/*
 * Starts a world with out-of-range and wrongly typed realm config values and checks what the
 * config holds afterwards, then that a guarantee clamped from 0 to 1 gives a splinter from the
 * very first log.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.RealmConfig;
import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.registry.ModContent;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

import static org.junit.jupiter.api.Assertions.*;

class ConfigTest {
    @Test
    void outOfRangeValuesAreClampedAndWrongTypesFallBack() {
        Host host = TestWorld.start("[realm]\nsplinterChance = -3.0\nfirstSplinterGuarantee = 0\nlocalBoardlingCap = 99\nspawnIntervalTicks = \"often\"\n");
        assertEquals(0.0, RealmConfig.SPLINTER_CHANCE.get());
        // localBoardlingCap 99 comes back as 12, and the quoted string for spawnIntervalTicks is
        // replaced by 160.
        assertEquals(12, RealmConfig.LOCAL_MOB_CAP.get());
        assertEquals(160, RealmConfig.SPAWN_INTERVAL.get());
        // The guarantee, clamped to 1, gives the splinter on the very first log.
        ServerPlayer p = host.join("Early");
        DiscoveryTest.breakBlocks(p, DiscoveryTest.LOG, 1);
        assertEquals(1, DiscoveryTest.count(p, ModContent.SPLINTER.get()));
    }
}
