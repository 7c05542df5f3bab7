// Stand-in for Minecraft 1.20.1's WalkAnimationState: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

/** Walk animation speed, eased toward the distance moved each tick, and the walk cycle's position it drives. */
public class WalkAnimationState {
    private float speedOld, speed, position;

    public float m_267731_() { return speed; }

    /** One tick: ease the speed toward the new value; the position runs on by the speed. */
    public void standinUpdate(float target) {
        speedOld = speed;
        // The factor is fixed at 0.4; Minecraft's update takes it as an argument.
        speed += (Math.min(target, 1.0F) - speed) * 0.4F;
        position += speed;
    }

    /** host hook: the speed between the last tick and this one, as the renderer reads it */
    public float standinSpeed(float partial) { return Mth.m_14179_(partial, speedOld, speed); }

    /** host hook: the walk cycle's position between the last tick and this one */
    public float standinPosition(float partial) { return position - speed * (1.0F - partial); }
}
