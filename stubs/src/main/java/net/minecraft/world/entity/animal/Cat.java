// Stand-in for Minecraft's Cat (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.TamableAnimal;

public class Cat extends TamableAnimal {
}
