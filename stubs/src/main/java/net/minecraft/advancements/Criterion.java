// Stand-in for Minecraft's Criterion (not the game's code): one named condition of an advancement.
package net.minecraft.advancements;

public class Criterion {
}
