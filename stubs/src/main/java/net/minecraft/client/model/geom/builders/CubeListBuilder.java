// Stand-in for Minecraft 1.20.1's CubeListBuilder: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) {
        cubes.add(new ModelPart.Cube(x, y, z, x + w, y + h, z + d));
        return this;
    }

    List<ModelPart.Cube> cubes() {
        return cubes;
    }
}
