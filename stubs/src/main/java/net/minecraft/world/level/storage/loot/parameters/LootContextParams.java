// Stand-in for Minecraft 1.20.1's LootContextParams: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class LootContextParams {
    /** origin */
    public static final LootContextParam<Vec3> f_81460_ = new LootContextParam<>(new ResourceLocation("origin"));

    private LootContextParams() {
    }
}
