// Stand-in for Minecraft 1.20.1's Frustum: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** Sees everything: no view volume is kept. */
public class Frustum {
    public boolean m_113029_(AABB box) {
        return true;
    }
}
