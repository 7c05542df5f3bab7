// Stand-in for Minecraft 1.20.1's EntityModelSet: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Layer definitions by location, baked on request. */
public class EntityModelSet {
    public final Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();

    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition def = roots.get(layer);
        if (def == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return def.m_171564_();
    }
}
