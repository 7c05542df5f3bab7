/*
 * Runs /plankrealm subcommands through host.command from a player and from the console (a null
 * source) and compares result codes and output lines with translated text. text builds each
 * expected string by resolving a key with arguments, and hasJournal scans the inventory for a
 * journal. The tests cover help, the status figures, the level-2 permission that journal and
 * rescue need, and player-only subcommands refused from the console.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.item.RealmItem;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CommandsTest {
    static String text(String key, Object... args) {
        // Expected lines are compared as resolved strings, so argument values and their order must
        // match the output exactly.
        return Component.m_237110_(key, args).m_6111_();
    }

    @Test
    void helpAnswersPlayerAndConsole() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Asker");
        // A null source is the console.
        for (ServerPlayer source : new ServerPlayer[] {p, null}) {
            // Help is given with a leading slash here and without one in the other tests; both
            // forms are accepted.
            Host.CommandResult r = host.command(source, "/plankrealm help");
            assertEquals(1, r.result());
            assertEquals(List.of(text("command.plankrealm.help")), r.lines());
        }
        // The console run adds nothing to the player's messages, so the last one is still the help
        // line from the player run.
        assertEquals(text("command.plankrealm.help"), p.standinMessages().get(p.standinMessages().size() - 1).m_6111_());
    }

    @Test
    void statusShowsLogsNoiseAndSecondsInTheRealm() {
        Host host = TestWorld.start("[realm]\nsplinterChance = 0.0\n");
        ServerPlayer p = host.join("Counter");
        DiscoveryTest.breakBlocks(p, DiscoveryTest.LOG, 4);
        CompoundTag profile = RealmTravel.profile(p);
        profile.m_128405_("Noise", 9);
        profile.m_128405_("RealmTicks", 130);
        Host.CommandResult r = host.command(p, "plankrealm status");
        // 130 realm ticks show as 6 seconds, 130 / 20 = 6.5 rounded down, while logs 4 and noise 9
        // appear as stored.
        assertEquals(List.of(text("command.plankrealm.status", 4, 9, 6)), r.lines());
    }

    @Test
    void journalAndRescueNeedLevelTwo() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Guest");
        for (String sub : new String[] {"journal", "rescue"}) {
            Host.CommandResult r = host.command(p, "plankrealm " + sub);
            assertEquals(0, r.result(), sub);
            // Without permission, each subcommand gives result 0 and exactly one failure line.
            assertEquals(1, r.failures().size(), sub);
        }
        assertFalse(hasJournal(p));
        host.setPermission("Guest", 2);
        assertEquals(1, host.command(p, "plankrealm journal").result());
        assertTrue(hasJournal(p));
        // Rescue from the overworld does nothing; from the realm it brings the player home.
        assertEquals(0, host.command(p, "plankrealm rescue").result());
        p.m_8999_(host.server().m_129880_(RealmTravel.REALM), 8.5, 64, 8.5, 0, 0);
        assertEquals(1, host.command(p, "plankrealm rescue").result());
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
    }

    @Test
    void playerOnlySubcommandsFailFromTheConsole() {
        Host host = TestWorld.start();
        for (String sub : new String[] {"status", "journal", "rescue"}) {
            Host.CommandResult r = host.command(null, "plankrealm " + sub);
            // From the console, each player-only subcommand returns 0 with the library's
            // permissions.requires.player line.
            assertEquals(0, r.result(), sub);
            assertEquals(List.of(text("permissions.requires.player")), r.lines(), sub);
        }
    }

    static boolean hasJournal(ServerPlayer p) {
        // Checks every slot up to the container size and stops at the first journal.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) if (RealmItem.isJournal(p.m_150109_().m_8020_(i))) return true;
        return false;
    }
}
