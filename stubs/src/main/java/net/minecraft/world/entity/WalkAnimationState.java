// Stand-in for Minecraft 1.20.1's WalkAnimationState: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity;

/** Walk animation speed, eased toward the distance moved each tick. */
public class WalkAnimationState {
    private float speed;

    public float m_267731_() { return speed; }

    /** One tick: ease the speed toward the new value. */
    public void standinUpdate(float target) {
        speed += (Math.min(target, 1.0F) - speed) * 0.4F;
    }
}
