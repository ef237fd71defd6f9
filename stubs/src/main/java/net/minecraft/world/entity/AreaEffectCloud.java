// Stand-in for Minecraft's AreaEffectCloud (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public class AreaEffectCloud extends Entity {
}
