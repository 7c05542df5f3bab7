// Stand-in for Minecraft 1.20.1's Camera: only the members plankrealm calls, plain behaviour.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;

    public Vec3 m_90583_() {
        return position;
    }

    /** Host: place the camera (the client puts it at the player's eyes each frame). */
    public void standinSetPosition(Vec3 position) {
        this.position = position;
    }
}
