/*
 * Tests what breaking logs in the overworld yields: the LogsBroken count in the realm profile,
 * splinters under splinterChance and firstSplinterGuarantee, a single field journal and discovery
 * message, and the splinter lore. breakBlocks places each block beside the player and breaks it,
 * count sums an item across the inventory, and said counts chat messages matching a key.
 * CommandsTest and ConfigTest reuse these helpers. The last test shows that planks, creative
 * players, fake players and breaking in the realm leave the count and splinters at zero.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.registry.ModContent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

import static org.junit.jupiter.api.Assertions.*;

class DiscoveryTest {
    /**
     * The first of Blocks.standinLogs, used as the log that LogsBroken counts.
     */
    static final Block LOG = Blocks.standinLogs().get(0);

    /** The player breaks count blocks of this kind, each placed beside it first. */
    static void breakBlocks(ServerPlayer p, Block block, int count) {
        ServerLevel level = p.m_284548_();
        for (int i = 0; i < count; i++) {
            // Blocks go at x 2, 3, ... on row z 2 at y 64; each call starts again from x 2, which
            // works because every block is broken before the next is placed.
            BlockPos pos = new BlockPos(2 + i, 64, 2);
            level.m_7731_(pos, block.m_49966_(), 3);
            assertTrue(p.standinBreakBlock(pos));
        }
    }

    static int count(ServerPlayer p, Item item) {
        int n = 0;
        // Adds up the stack count of every slot holding the item, so split stacks are summed.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) if (p.m_150109_().m_8020_(i).m_150930_(item)) n += p.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    static long said(ServerPlayer p, String key) {
        // Matches resolved text, not keys, so the key is resolved without arguments.
        String text = Component.m_237115_(key).m_6111_();
        return p.standinMessages().stream().filter(c -> c.m_6111_().equals(text)).count();
    }

    @Test
    void theGuaranteeGivesTheFirstSplinterJournalAndLore() {
        // With chance 0 and guarantee 3, only the third log may give a splinter.
        Host host = TestWorld.start("[realm]\nsplinterChance = 0.0\nfirstSplinterGuarantee = 3\n");
        ServerPlayer p = host.join("Woodcutter");
        breakBlocks(p, LOG, 2);
        assertEquals(0, count(p, ModContent.SPLINTER.get()));
        assertFalse(RealmLore.knows(p, "splinter"));
        // The third log brings the splinter together with the journal, the discovery message and
        // the splinter lore.
        breakBlocks(p, LOG, 1);
        assertEquals(1, count(p, ModContent.SPLINTER.get()));
        assertEquals(1, count(p, ModContent.FIELD_JOURNAL.get()));
        assertEquals(1, said(p, "message.plankrealm.discovery"));
        assertTrue(RealmLore.knows(p, "splinter"));
        // After the first find the guarantee is spent: logs still count, nothing more comes.
        breakBlocks(p, LOG, 5);
        // 2 + 1 + 5 = 8 logs are counted even after the guarantee is spent.
        assertEquals(8, RealmTravel.profile(p).m_128451_("LogsBroken"));
        assertEquals(1, count(p, ModContent.SPLINTER.get()));
    }

    @Test
    void theChanceGivesSplintersButOneJournal() {
        Host host = TestWorld.start("[realm]\nsplinterChance = 1.0\n");
        ServerPlayer p = host.join("Lucky");
        // With chance 1.0 each of the 3 logs gives a splinter, yet the journal and the discovery
        // message come only once.
        breakBlocks(p, LOG, 3);
        assertEquals(3, count(p, ModContent.SPLINTER.get()));
        assertEquals(1, count(p, ModContent.FIELD_JOURNAL.get()));
        assertEquals(1, said(p, "message.plankrealm.discovery"));
    }

    @Test
    void nonLogsCreativeFakeAndOtherDimensionsCountNothing() {
        // Chance 1 and guarantee 1 would give a splinter on any counted log, so zero splinters
        // shows none of these breaks counted.
        Host host = TestWorld.start("[realm]\nsplinterChance = 1.0\nfirstSplinterGuarantee = 1\n");
        ServerPlayer planks = host.join("Carpenter");
        breakBlocks(planks, Blocks.f_50705_, 2);
        ServerPlayer creative = host.join("Builder");
        creative.standinSetGameMode("creative");
        breakBlocks(creative, LOG, 2);
        FakePlayer fake = new FakePlayer(host.server().m_129783_(), "Quarry");
        breakBlocks(fake, LOG, 2);
        ServerPlayer traveller = host.join("Traveller");
        ServerLevel realm = host.server().m_129880_(RealmTravel.REALM);
        traveller.m_8999_(realm, 2.5, 64, 0.5, 0, 0);
        // Traveller breaks his logs in the realm, not the overworld.
        breakBlocks(traveller, LOG, 2);
        for (ServerPlayer p : new ServerPlayer[] {planks, creative, fake, traveller}) {
            assertEquals(0, RealmTravel.profile(p).m_128451_("LogsBroken"), p.standinName());
            assertEquals(0, count(p, ModContent.SPLINTER.get()), p.standinName());
        }
    }
}
