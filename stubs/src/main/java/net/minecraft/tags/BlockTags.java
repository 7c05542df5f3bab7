// Stand-in for Minecraft 1.20.1's BlockTags: only the members plankrealm calls, plain behaviour.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    private static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.m_135788_(new ResourceLocation("block"));
    private static final Map<TagKey<Block>, Set<Block>> MEMBERS = new HashMap<>();

    /** logs */
    public static final TagKey<Block> f_13106_ = TagKey.m_203882_(BLOCK, new ResourceLocation("logs"));

    private BlockTags() {
    }

    /** host hook: whether a block is in a tag (the vanilla logs are in f_13106_) */
    public static boolean standinContains(TagKey<Block> tag, Block block) {
        synchronized (MEMBERS) {
            if (MEMBERS.isEmpty()) {
                Set<Block> logs = new HashSet<>(Blocks.standinLogs());
                MEMBERS.put(f_13106_, logs);
            }
            Set<Block> set = MEMBERS.get(tag);
            return set != null && set.contains(block);
        }
    }

    /** host hook: puts a block in a tag */
    public static void standinAdd(TagKey<Block> tag, Block block) {
        standinContains(tag, block);
        synchronized (MEMBERS) {
            MEMBERS.computeIfAbsent(tag, t -> new HashSet<>()).add(block);
        }
    }
}
