// Stand-in for Minecraft's FoodProperties (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturation;
    private final boolean alwaysEat;

    FoodProperties(int nutrition, float saturation, boolean alwaysEat) {
        this.nutrition = nutrition; this.saturation = saturation; this.alwaysEat = alwaysEat;
    }

    public int m_38744_() { return nutrition; }
    public float m_38745_() { return saturation; }
    public boolean m_38747_() { return alwaysEat; }

    public static class Builder {
        private int nutrition;
        private float saturation;
        private boolean alwaysEat;

        public Builder m_38760_(int n) { nutrition = n; return this; }
        public Builder m_38758_(float s) { saturation = s; return this; }
        public Builder m_38765_() { alwaysEat = true; return this; }
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturation, alwaysEat); }
    }
}
