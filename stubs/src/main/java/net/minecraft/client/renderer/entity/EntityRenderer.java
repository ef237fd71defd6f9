// Stand-in for Minecraft's EntityRenderer (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
}
