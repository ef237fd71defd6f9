// Stand-in for Minecraft's LightningBolt (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public class LightningBolt extends Entity {
}
