// Stand-in for Minecraft 1.20.1's FeaturePlaceContext: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** where a feature is placed: the level, the origin block (chunk corner) and a random */
public class FeaturePlaceContext<FC extends FeatureConfiguration> {
    private final WorldGenLevel level;
    private final RandomSource random;
    private final BlockPos origin;

    /**
     * The config is dropped; Minecraft's context keeps it.
     */
    public FeaturePlaceContext(WorldGenLevel level, RandomSource random, BlockPos origin, FC config) {
        this.level = level;
        this.random = random;
        this.origin = origin;
    }

    public WorldGenLevel m_159774_() {
        return level;
    }

    public BlockPos m_159777_() {
        return origin;
    }

}
