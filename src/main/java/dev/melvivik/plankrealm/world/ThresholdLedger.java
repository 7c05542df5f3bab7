package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.block.ThresholdDoorBlock;
import dev.melvivik.plankrealm.registry.ModContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Records when each threshold door, keyed on its lower block, was used. Once the grace window
 * has passed the door is marked fading and later ticked away; entries for doors that are gone
 * are dropped.
 */
public final class ThresholdLedger extends SavedData {
    /** Ticks a used door stays open before it starts fading. */
    public static final int GRACE = 120;

    /**
     * Key is the packed lower-block position and the value is the game time the grace window is
     * measured from.
     */
    private final Map<Long, Long> spentAt = new HashMap<>();

    public static ThresholdLedger get(ServerLevel level) {
        return level.m_8895_().m_164861_(ThresholdLedger::load, ThresholdLedger::new, "plankrealm_thresholds");
    }

    private static ThresholdLedger load(CompoundTag tag) {
        ThresholdLedger ledger = new ThresholdLedger();
        // Type 10 selects compound entries; an absent list yields an empty ledger.
        for (Tag entryTag : tag.m_128437_("Spent", 10)) {
            CompoundTag entry = (CompoundTag) entryTag;
            ledger.spentAt.put(entry.m_128454_("Pos"), entry.m_128454_("At"));
        }
        return ledger;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        spentAt.forEach((p, at) -> {
            CompoundTag c = new CompoundTag();
            c.m_128356_("Pos", p);
            c.m_128356_("At", at);
            list.add(c);
        });
        tag.m_128365_("Spent", list);
        return tag;
    }

    /** Starts the door's grace window now. */
    public static void crossed(ServerLevel level, BlockPos low) {
        ThresholdLedger ledger = get(level);
        // Overwrites any earlier entry, so crossing again restarts the full grace window.
        ledger.spentAt.put(low.m_121878_(), level.m_46467_());
        ledger.m_77762_();
    }

    /** Marks the door as used so that its grace runs out after {@code delay} ticks. */
    public static void spendNow(ServerLevel level, BlockPos low, int delay) {
        ThresholdLedger ledger = get(level);
        // Backdating the start by GRACE minus delay leaves exactly delay ticks; a delay of 0
        // expires the door at once.
        ledger.spentAt.put(low.m_121878_(), level.m_46467_() - GRACE + delay);
        ledger.m_77762_();
    }

    public static boolean isSpent(ServerLevel level, BlockPos low) {
        return get(level).spentAt.containsKey(low.m_121878_());
    }

    /** Ticks of grace left for this door; 0 if unused or already elapsed. */
    public static int graceLeft(ServerLevel level, BlockPos low) {
        Long at = get(level).spentAt.get(low.m_121878_());
        // Negative remainders clamp to 0, and a stored time in the future can return more than
        // GRACE.
        return at == null ? 0 : (int) Math.max(0, at + GRACE - level.m_46467_());
    }

    /** Runs once a second: drops doors that are gone, marks expired doors fading, and ticks
     *  fading doors whose grace ended more than GRACE ticks ago. */
    public static void sweep(ServerLevel level) {
        // Runs only on ticks that are multiples of 20, so every age check has one-second
        // resolution.
        if (level.m_46467_() % 20 != 0) return;
        ThresholdLedger ledger = get(level);
        if (ledger.spentAt.isEmpty()) return;
        long now = level.m_46467_();
        boolean dirty = false;
        Iterator<Map.Entry<Long, Long>> it = ledger.spentAt.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Long> e = it.next();
            BlockPos low = BlockPos.m_122022_(e.getKey());
            // Unloaded entries are kept untouched, so a door in an unloaded chunk can fade later
            // than its grace alone would imply.
            if (!level.m_46749_(low)) continue; // chunk not loaded: check again later
            BlockState s = level.m_8055_(low);
            // Any other block at the position means the door is gone; its entry is removed and the
            // data marked for saving.
            if (!s.m_60713_(ModContent.THRESHOLD_DOOR.get())) {
                it.remove();
                dirty = true;
                continue;
            }
            if (now - e.getValue() < GRACE) continue;
            if (!s.m_61143_(ThresholdDoorBlock.FADING)) {
                RealmTravel.markFading(level, low);
                level.m_186460_(low, ModContent.THRESHOLD_DOOR.get(), 2);
            } else if (now - e.getValue() > 240L) {
                RealmTravel.tickFadingDoor(level, low);
                // A second tick runs only if the first one left the door standing.
                if (level.m_8055_(low).m_60713_(ModContent.THRESHOLD_DOOR.get()))
                    RealmTravel.tickFadingDoor(level, low);
            }
        }
        if (dirty) ledger.m_77762_();
    }
}
