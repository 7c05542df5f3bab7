// Stand-in for Minecraft 1.20.1's SoundEvents: only the members plankrealm calls, plain behaviour.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** The silent sound (the threshold door plays its own sounds instead). */
    public static final SoundEvent f_271165_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "intentionally_empty"));
    /** A candle going out. */
    public static final SoundEvent f_144098_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.candle.extinguish"));
}
