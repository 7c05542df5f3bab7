/*
 * Checks lore unlocking and the field journal that shows it. page() and text() turn the book's
 * stored page JSON and translation keys into plain strings, so the tests compare rendered text.
 * chimes() counts the discovery sound in the level's recorded sounds. RealmLore.unlock and knows
 * act on one player. The journal's pages are rewritten when it is used, and for all inventory
 * slots when the player rejoins.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.item.RealmItem;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModSounds;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LoreJournalTest {
    static String page(ItemStack book, int i) {
        // Reads entry i of the book tag's "pages" list as a string tag and parses its JSON as a
        // component; a book without that tag fails here.
        String json = ((StringTag) ((ListTag) book.m_41783_().m_128423_("pages")).get(i)).m_7916_();
        return Component.Serializer.m_130701_(json).m_6111_();
    }

    static String text(String key) {
        return Component.m_237115_(key).m_6111_();
    }

    static long chimes(ServerPlayer p) {
        // Counts only sounds that are LORE_DISCOVER, so other sounds the level records do not
        // affect the chime checks.
        return p.m_9236_().standinSounds.stream().filter(s -> s.sound() == ModSounds.LORE_DISCOVER.get()).count();
    }

    @Test
    void usingTheFieldJournalWritesTheBook() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Reader");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModContent.FIELD_JOURNAL.get()));
        // Using the field journal swaps it in the hand for a written book, which is why the book
        // is read back from the hand afterwards.
        p.standinUseItem(InteractionHand.MAIN_HAND);
        ItemStack book = p.m_21120_(InteractionHand.MAIN_HAND);
        assertTrue(RealmItem.isJournal(book));
        // Using the journal teaches "threshold" and grants the threshold_door recipe as a side
        // effect.
        assertTrue(RealmLore.knows(p, "threshold"));
        assertTrue(p.standinRecipes().contains(new ResourceLocation("plankrealm", "threshold_door")));
        // One index page plus one page per lore entry: with N entries the book has N + 1 pages.
        assertEquals(1 + RealmLore.ENTRIES.size(), ((ListTag) book.m_41783_().m_128423_("pages")).size());
        // "1 / N" on the index reflects the single entry known so far, threshold.
        assertTrue(page(book, 0).contains("1 / " + RealmLore.ENTRIES.size()), page(book, 0));
        // Page 1 belongs to splinter, which is still unknown, so it shows the hint rather than the
        // text. Page 2 belongs to threshold, which is known, so it shows the text.
        assertTrue(page(book, 1).contains(text("lore.plankrealm.splinter.hint")), page(book, 1));
        assertTrue(page(book, 2).contains(text("lore.plankrealm.threshold.text")), page(book, 2));
        // The book is also opened for the player, exactly once.
        assertEquals(1, p.standinOpenedBooks().size());
    }

    @Test
    void pagesRefreshOnRightClickAndForEverySlotOnRejoining() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Rereader");
        p.m_21008_(InteractionHand.MAIN_HAND, RealmItem.createJournal(null));
        // The second journal goes into inventory slot 5, away from the hand, to show that using
        // one copy does not rewrite the other.
        p.m_150109_().m_6836_(5, RealmItem.createJournal(null));
        RealmLore.unlock(p, "splinter");
        String splinter = text("lore.plankrealm.splinter.text");
        p.standinUseItem(InteractionHand.MAIN_HAND);
        assertTrue(page(p.m_21120_(InteractionHand.MAIN_HAND), 1).contains(splinter));
        // Slot 5 still holds the old page until the rejoin below.
        assertFalse(page(p.m_150109_().m_8020_(5), 1).contains(splinter));
        host.leave(p);
        // Rejoining must hand back the same player object, so the inventory checked afterwards is
        // the one that was refreshed.
        assertSame(p, host.join("Rereader"));
        assertTrue(page(p.m_150109_().m_8020_(5), 1).contains(splinter));
    }

    @Test
    void unlockLearnsOnceWithRecipesChimeAndChat() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Scholar");
        // The first unlock returns true, grants both resin recipes, chimes once and sends two chat
        // lines: the learned message and the recipes notice.
        assertTrue(RealmLore.unlock(p, "resin"));
        assertTrue(RealmLore.knows(p, "resin"));
        assertTrue(p.standinRecipes().containsAll(List.of(new ResourceLocation("plankrealm", "aged_planks"),
                new ResourceLocation("plankrealm", "resonance_compass"))));
        assertEquals(1, chimes(p));
        String learned = Component.m_237110_("message.plankrealm.lore_learned", Component.m_237115_("lore.plankrealm.resin.title")).m_6111_();
        assertEquals(List.of(learned, text("message.plankrealm.lore_recipes")),
                p.standinMessages().stream().map(Component::m_6111_).toList());

        // A repeat unlock and an unknown id both return false and add no chime and no message, so
        // the counts stay at 1 and 2.
        assertFalse(RealmLore.unlock(p, "resin"));
        assertFalse(RealmLore.unlock(p, "no_such_entry"));
        assertEquals(1, chimes(p));
        assertEquals(2, p.standinMessages().size());

        // An entry without recipes grants none and says only the one line.
        assertTrue(RealmLore.unlock(p, "arrival"));
        // The recipe count stays at the two from resin, and only the learned line is added, which
        // brings the messages to 3.
        assertEquals(2, p.standinRecipes().size());
        assertEquals(3, p.standinMessages().size());
    }
}
