// Stand-in for Minecraft 1.20.1's WalkAnimationState: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity;

/** Walk animation phase and speed, advanced from the distance moved each tick. */
public class WalkAnimationState {
    private float speedOld, speed, position;

    public float m_267731_() { return speed; }

    /** One tick: ease the speed toward the new value and advance the phase. */
    public void standinUpdate(float target) {
        speedOld = speed;
        speed += (Math.min(target, 1.0F) - speed) * 0.4F;
        position += speed;
    }
}
