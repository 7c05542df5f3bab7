// Stand-in for Minecraft 1.20.1's DamageType: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.damagesource;

/** A kind of damage: its message id and hunger exhaustion. */
public class DamageType {
    /**
     * No scaling or effects kept.
     */
    private final String msgId;
    private final float exhaustion;

    public DamageType(String msgId, float exhaustion) {
        this.msgId = msgId;
        this.exhaustion = exhaustion;
    }

    public String standinMsgId() { return msgId; }

    @Override public String toString() { return msgId; }
}
