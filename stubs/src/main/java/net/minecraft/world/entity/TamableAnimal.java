// Stand-in for Minecraft's TamableAnimal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
}
