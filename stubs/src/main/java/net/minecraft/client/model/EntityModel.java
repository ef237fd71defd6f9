// Stand-in for Minecraft's EntityModel (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
}
