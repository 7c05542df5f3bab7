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
    void theWorldsServerConfigSetsTheRealmValues() {
        TestWorld.start("""
                [realm]
                splinterChance = 0.5
                firstSplinterGuarantee = 7
                localBoardlingCap = 2
                spawnIntervalTicks = 400
                emergencyExitSeconds = 30
                ambientEncounters = false
                ceilingEncounters = false
                upgradeOldCity = false
                """);
        assertEquals(0.5, RealmConfig.SPLINTER_CHANCE.get());
        assertEquals(7, RealmConfig.SPLINTER_PITY.get());
        assertEquals(2, RealmConfig.LOCAL_MOB_CAP.get());
        assertEquals(400, RealmConfig.SPAWN_INTERVAL.get());
        assertEquals(30, RealmConfig.EMERGENCY_EXIT_SECONDS.get());
        assertFalse(RealmConfig.AMBIENT_ENCOUNTERS.get());
        assertFalse(RealmConfig.CEILING_ENCOUNTERS.get());
        assertFalse(RealmConfig.UPGRADE_OLD_CITY.get());
    }

    @Test
    void outOfRangeValuesAreClampedAndWrongTypesFallBack() {
        Host host = TestWorld.start("[realm]\nsplinterChance = -3.0\nfirstSplinterGuarantee = 0\nlocalBoardlingCap = 99\nspawnIntervalTicks = \"often\"\n");
        assertEquals(0.0, RealmConfig.SPLINTER_CHANCE.get());
        assertEquals(12, RealmConfig.LOCAL_MOB_CAP.get());
        assertEquals(160, RealmConfig.SPAWN_INTERVAL.get());
        // The guarantee, clamped to 1, gives the splinter on the very first log.
        ServerPlayer p = host.join("Early");
        DiscoveryTest.breakBlocks(p, DiscoveryTest.LOG, 1);
        assertEquals(1, DiscoveryTest.count(p, ModContent.SPLINTER.get()));
    }
}
