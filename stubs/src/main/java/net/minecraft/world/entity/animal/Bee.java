// Stand-in for Minecraft's Bee (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.animal;

public class Bee extends Animal {
}
