// Stand-in for Minecraft 1.20.1's ModelManager: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.resources.model;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.resources.ResourceLocation;

/** No model files are read: every model is a full cube. Extra models asked for are remembered. */
public class ModelManager {
    /** Models registered through ModelEvent.RegisterAdditional. */
    public final Set<ResourceLocation> additional = new LinkedHashSet<>();

    // Forge's lookup by model id
    public BakedModel getModel(ResourceLocation id) {
        // Ignores id; Minecraft looks it up.
        return BlockRenderDispatcher.CUBE;
    }
}
