// Stand-in for Minecraft's PushReaction (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.material;

public enum PushReaction { NORMAL, DESTROY, BLOCK }
