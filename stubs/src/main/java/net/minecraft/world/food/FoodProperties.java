// Stand-in for Minecraft's FoodProperties (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.food;

public class FoodProperties {
}
