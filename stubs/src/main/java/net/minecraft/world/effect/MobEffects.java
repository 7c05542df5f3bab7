// Stand-in for Minecraft 1.20.1's MobEffects: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.effect;

/**
 * Bare named objects, not registered like Minecraft's effects.
 */
public final class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    public static final MobEffect f_19605_ = new MobEffect("regeneration");
    public static final MobEffect f_19606_ = new MobEffect("resistance");
    public static final MobEffect f_19591_ = new MobEffect("slow_falling");
    public static final MobEffect f_19616_ = new MobEffect("luck");
    public static final MobEffect f_19600_ = new MobEffect("hero_of_the_village");
    public static final MobEffect f_216964_ = new MobEffect("darkness");

    private MobEffects() {}
}
