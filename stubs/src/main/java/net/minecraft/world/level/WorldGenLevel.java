// Stand-in for Minecraft's WorldGenLevel (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
