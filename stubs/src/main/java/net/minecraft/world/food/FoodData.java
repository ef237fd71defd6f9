// Stand-in for Minecraft's FoodData (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0F;

    public int m_38702_() { return foodLevel; }
    public void m_38705_(int level) { foodLevel = level; }
    public float m_38722_() { return saturation; }
    public void m_38717_(float s) { saturation = s; }
    public boolean m_38721_() { return foodLevel < 20; }

    public void m_38707_(int nutrition, float saturationMod) {
        foodLevel = Math.min(nutrition + foodLevel, 20);
        saturation = Math.min(saturation + nutrition * saturationMod * 2.0F, foodLevel);
    }
}
