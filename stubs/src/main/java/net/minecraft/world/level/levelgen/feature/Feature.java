// Stand-in for Minecraft 1.20.1's Feature: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** something placed into a chunk as it is generated */
public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> codec;

    public Feature(Codec<FC> codec) {
        this.codec = codec;
    }

    /** places the feature; true when something was placed */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
