/*
 * Keeps a fixed, ordered table of realm discoveries and records which ones each player has learned
 * in a "Lore" compound inside that player's travel profile. Unlocking marks the entry, grants
 * those of its listed recipes the server can resolve, plays a chime and sends chat lines, while
 * knows and count read the same compound.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.registry.ModSounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.crafting.Recipe;

/**
 * LORE: discoveries about the realm, each paired with the recipes it unlocks.
 *
 * Stored per player in the travel profile under "Lore".
 */
public final class RealmLore {
    private RealmLore() {}

    /** {@code recipes} are mod recipe ids granted on unlock. */
    public record Entry(String id, String[] recipes) {}

    /** id -> entry (order = insertion). */
    public static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();
    static {
        // Insertion order here is the order count walks, and entries with no recipe ids only chime
        // and send the learned message.
        e("splinter", "field_journal");
        e("threshold", "threshold_door");
        e("arrival");
        e("resin", "aged_planks", "resonance_compass");
        e("anchor", "return_sigil");
        e("echo", "lullaby_petal", "lullaby_petal_alt");
        e("listeners", "hush_charm");
        e("lantern", "whispering_lantern");
        e("guardian");
        e("waking");
        e("bloom");
        e("lullaby");
        e("doors");
        e("return");
    }

    private static void e(String id, String... recipes) { ENTRIES.put(id, new Entry(id, recipes)); }

    private static CompoundTag known(ServerPlayer player) {
        CompoundTag t = RealmTravel.profile(player);
        // Creating the Lore compound on first access lets every reader and writer share one child
        // tag without handling its absence.
        if (!t.m_128441_("Lore")) t.m_128365_("Lore", new CompoundTag());
        return t.m_128469_("Lore");
    }

    public static boolean knows(ServerPlayer player, String id) { return known(player).m_128471_(id); }

    /** Learns the entry (idempotent): grant its recipes, chime, chat message. */
    public static boolean unlock(ServerPlayer player, String id) {
        Entry entry = ENTRIES.get(id);
        // Unknown ids and already-learned ones return false before any state changes, so repeated
        // calls grant, chime and message at most once.
        if (entry == null || knows(player, id)) return false;
        // The flag is set before recipes are looked up, so an entry counts as known even if none
        // of its recipes resolve.
        known(player).m_128379_(id, true);

        List<Recipe<?>> granted = new ArrayList<>();
        for (String r : entry.recipes()) {
            // Ids are looked up in the plankrealm namespace and missing recipes are skipped, so
            // for "echo" only whichever of lullaby_petal and lullaby_petal_alt exist are granted.
            player.f_8924_.m_129894_().m_44043_(new ResourceLocation("plankrealm", r)).ifPresent(granted::add);
        }
        if (!granted.isEmpty()) player.m_7281_(granted);

        player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.LORE_DISCOVER.get(),
                SoundSource.PLAYERS, 0.7f, 1.0f);
        player.m_213846_(Component.m_237110_("message.plankrealm.lore_learned",
                Component.m_237115_("lore.plankrealm." + id + ".title")
                        .m_130940_(ChatFormatting.GOLD)).m_130940_(ChatFormatting.GRAY));
        // The recipe hint goes out only when at least one recipe was actually granted, matching
        // the grant check above.
        if (!granted.isEmpty()) {
            player.m_213846_(Component.m_237115_("message.plankrealm.lore_recipes")
                    .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        return true;
    }

    public static int count(ServerPlayer player) {
        int n = 0;
        // Only ids present in ENTRIES are checked, so extra keys in the Lore tag never raise the
        // total, which is at most the size of ENTRIES.
        for (String id : ENTRIES.keySet()) if (knows(player, id)) n++;
        return n;
    }
}
