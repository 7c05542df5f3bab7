/*
 * Implements a single item class whose use, charging, tooltip and finish behaviour is chosen by
 * its Kind. The use handler either hands out a refreshed lore journal, starts the sigil charge,
 * reports the compass target, or tries to lull a nearby colossus; CHARM falls through to a plain
 * message. The sigil charge lasts 60 ticks, draws client particles through m_5929_ and ends in
 * m_5922_, which sends the player home through RealmTravel. Static helpers build the journal as a
 * written book from the RealmLore entries and later rebuild its pages, recognising the book by a
 * marker tag or by its author.
 */
package dev.melvivik.plankrealm.item;

import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.world.RealmLore;
import dev.melvivik.plankrealm.world.RealmTravel;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class RealmItem extends Item {
    /**
     * CHARM has no branch of its own in m_7203_ and is handled by the final lines of that method.
     */
    public enum Kind { JOURNAL, SIGIL, COMPASS, CHARM, LULLABY }

    private final Kind kind;

    public RealmItem(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // This is captured before the journal branch can swap the hand stack, which is why that
        // branch reads the hand again when it returns.
        ItemStack held = player.m_21120_(hand);
        if (kind == Kind.JOURNAL) {
            // Only the server unlocks the threshold entry and swaps in a book built for that
            // player's progress.
            if (player instanceof ServerPlayer serverPlayer) {
                RealmLore.unlock(serverPlayer, "threshold");
                ItemStack filled = createJournal(serverPlayer);
                player.m_21008_(hand, filled);
                serverPlayer.m_6986_(filled, hand);
            }
            return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
        }
        if (kind == Kind.SIGIL) {
            if (!RealmTravel.isRealm(level)) {
                if (!level.f_46443_) player.m_5661_(Component.m_237115_("message.plankrealm.sigil_wrong_world"), true);
                return InteractionResultHolder.m_19100_(held);
            }
            // Starts the hold, whose length comes from m_8105_ and whose end is handled by
            // m_5922_.
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(held);
        }
        if (kind == Kind.COMPASS) {
            if (!level.f_46443_) reportCompass(player);
            return InteractionResultHolder.m_19092_(held, level.f_46443_);
        }
        if (kind == Kind.LULLABY) {
            if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
                serverPlayer.m_284548_().m_5594_(null, serverPlayer.m_20183_(), ModSounds.LULLABY_PETAL_USE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                serverPlayer.m_284548_().m_8767_(ModParticles.PETAL.get(), serverPlayer.m_20185_(), serverPlayer.m_20186_() + 1.6D, serverPlayer.m_20189_(), 14, 0.5D, 0.4D, 0.5D, 0.05D);
                boolean used = false;
                // Searches the player's box grown by 40 blocks on each side and stops at the first
                // colossus whose lull returns true, so one use lulls at most one colossus.
                for (BlossomColossusEntity boss : serverPlayer.m_284548_().m_45976_(BlossomColossusEntity.class, serverPlayer.m_20191_().m_82400_(40.0D))) {
                    if (boss.lull(serverPlayer)) { used = true; break; }
                }
                if (used) {
                    // The stack shrinks and the 40-tick cooldown applies only after a successful
                    // lull; otherwise the player only gets a hum message.
                    if (!serverPlayer.m_150110_().f_35937_) held.m_41774_(1);
                    serverPlayer.m_36335_().m_41524_(this, 40);
                } else {
                    serverPlayer.m_5661_(Component.m_237115_("message.plankrealm.lullaby_hum"), true);
                }
            }
            return InteractionResultHolder.m_19092_(held, level.f_46443_);
        }
        if (!level.f_46443_) player.m_5661_(Component.m_237115_("message.plankrealm.charm"), false);
        return InteractionResultHolder.m_19092_(held, level.f_46443_);
    }

    /** Tells the player the direction and distance to the nearest anchor, or to the nearest altar while sneaking. */
    public static void reportCompass(Player player) {
        if (!RealmTravel.isRealm(player.m_9236_())) {
            player.m_5661_(Component.m_237115_("message.plankrealm.compass_wrong_world"), true);
            return;
        }
        // The same m_6144_ check picks the target here and the name key below, so the two always
        // agree.
        BlockPos target = player.m_6144_() ? RealmTravel.nearestAltar(player.m_20183_())
                : RealmTravel.nearestAnchor(player.m_20183_());
        int dx = target.m_123341_() - player.m_20183_().m_123341_();
        int dz = target.m_123343_() - player.m_20183_().m_123343_();
        // The axis with the larger offset names the direction, and a tie goes to z. For example,
        // dx = 10, dz = -10 gives north, and dx = -30, dz = 5 gives west.
        String dir = Math.abs(dx) > Math.abs(dz) ? (dx >= 0 ? "east" : "west") : (dz >= 0 ? "south" : "north");
        // The squares are taken as doubles so large offsets cannot overflow int, and the flat xz
        // distance is then rounded; dx = 30, dz = 40 gives 50.
        player.m_5661_(Component.m_237110_("message.plankrealm.compass",
                Component.m_237115_("message.plankrealm." + (player.m_6144_() ? "altar_name" : "anchor_name")),
                target.m_123341_(), target.m_123343_(),
                Math.round(Math.sqrt((double) dx * dx + (double) dz * dz)),
                Component.m_237115_("direction.plankrealm." + dir)), true);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int count) {
        if (kind != Kind.SIGIL) return;
        // used is 60 minus count, matching the 60 from m_8105_.
        int used = 60 - count;
        if (level.f_46443_) {
            // Two runes sit half a turn apart, spin 0.4 rad per step, and draw inward while
            // rising. At used = 40 the radius is 1.2 - 0.5 = 0.7 and the height offset is 40 / 30
            // ≈ 1.33, and a glow mote appears on every fourth step.
            double spin = used * 0.4D;
            double radius = 1.2D - used / 80.0D;
            for (int i = 0; i < 2; i++) {
                double angle = spin + i * Math.PI;
                level.m_7106_(ModParticles.RUNE.get(), entity.m_20185_() + Math.cos(angle) * radius, entity.m_20186_() + used / 30.0D, entity.m_20189_() + Math.sin(angle) * radius, 0.0D, 0.02D, 0.0D);
            }
            if (used % 4 == 0) level.m_7106_(ModParticles.GLOW_MOTE.get(), entity.m_20185_(), entity.m_20186_() + 1.0D, entity.m_20189_(), 0.0D, 0.05D, 0.0D);
        } else if (used == 1) {
            level.m_5594_(null, entity.m_20183_(), ModSounds.SIGIL_CHARGE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return kind == Kind.LULLABY || kind == Kind.SIGIL; }

    @Override
    public int m_8105_(ItemStack stack) { return kind == Kind.SIGIL ? 60 : 0; }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return kind == Kind.SIGIL ? UseAnim.BOW : UseAnim.NONE; }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The stack is consumed and the 40-tick cooldown applied only when returnHome reports
        // success; a failed return leaves the stack untouched.
        if (kind == Kind.SIGIL && entity instanceof ServerPlayer serverPlayer && RealmTravel.returnHome(serverPlayer)) {
            if (!serverPlayer.m_150110_().f_35937_) stack.m_41774_(1);
            serverPlayer.m_36335_().m_41524_(this, 40);
        }
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // Locale.ROOT keeps the key stable under locales whose lower-casing differs, such as
        // Turkish.
        lines.add(Component.m_237115_("tooltip.plankrealm." + this.kind.name().toLowerCase(Locale.ROOT)).m_130940_(ChatFormatting.GRAY));
    }

    /** NBT marker that identifies the journal book. */
    public static final String JOURNAL_TAG = "PlankRealmJournal";

    /** Builds the journal book; entries the reader has not unlocked show only their hint. With a null reader every entry is locked. */
    public static ItemStack createJournal(@Nullable ServerPlayer reader) {
        // Page 1 is a cover counting the known entries, followed by one page per entry in ENTRIES
        // key order, numbered from 1 and stored as a serialized component string.
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", "Мир досок · Дневник плотника");
        // isJournal also accepts books by this author, so changing the string stops books that
        // lack the marker from being recognised.
        tag.m_128359_("author", "Последний плотник");
        tag.m_128405_("generation", 0);
        ListTag pages = new ListTag();
        int known = 0;
        // This first pass only counts known entries for the cover, and a null reader counts zero.
        for (String id : RealmLore.ENTRIES.keySet()) if (reader != null && RealmLore.knows(reader, id)) known++;
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237110_("lore.plankrealm.cover", known, RealmLore.ENTRIES.size()))));
        int index = 0;
        for (String id : RealmLore.ENTRIES.keySet()) {
            index++;
            boolean revealed = reader != null && RealmLore.knows(reader, id);
            Component content = revealed
                    ? Component.m_237110_("lore.plankrealm.page", index, Component.m_237115_("lore.plankrealm." + id + ".title"), Component.m_237115_("lore.plankrealm." + id + ".text"))
                    : Component.m_237110_("lore.plankrealm.locked", index, Component.m_237115_("lore.plankrealm." + id + ".hint"));
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(content)));
        }
        tag.m_128365_("pages", pages);
        tag.m_128379_("resolved", true);
        tag.m_128379_(JOURNAL_TAG, true);
        book.m_41714_(Component.m_237115_("item.plankrealm.field_journal"));
        return book;
    }

    /** True for a written book that carries the journal marker or the journal's author. */
    public static boolean isJournal(ItemStack stack) {
        // Checks for a written book that has a tag before reading any tag.
        if (!stack.m_150930_(Items.f_42615_) || !stack.m_41782_()) return false;
        CompoundTag tag = stack.m_41783_();
        return tag.m_128471_(JOURNAL_TAG) || tag.m_128461_("author").equals("Последний плотник");
    }

    /** Rewrites the journal pages for the reader's current progress. */
    public static void refreshJournal(ItemStack stack, @Nullable ServerPlayer reader) {
        if (!isJournal(stack)) return;
        CompoundTag fresh = createJournal(reader).m_41783_();
        // Builds a whole book only to take its pages, so the title, author and generation on the
        // stack stay as they were.
        stack.m_41783_().m_128365_("pages", fresh.m_128423_("pages").m_6426_());
        stack.m_41783_().m_128379_("resolved", true);
        stack.m_41783_().m_128379_(JOURNAL_TAG, true);
    }
}
