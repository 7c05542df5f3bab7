// Stand-in for Minecraft 1.20.1's FoodData: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.food;

/** A player's hunger: food level 0-20 and saturation (no exhaustion or starvation in the stand-in). */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    /** eat */
    public void m_38707_(int nutrition, float saturationModifier) {
        this.foodLevel = Math.min(nutrition + this.foodLevel, 20);
        this.saturationLevel = Math.min(this.saturationLevel + nutrition * saturationModifier * 2.0F, this.foodLevel);
    }

    /** needsFood */
    public boolean m_38721_() { return foodLevel < 20; }
}
