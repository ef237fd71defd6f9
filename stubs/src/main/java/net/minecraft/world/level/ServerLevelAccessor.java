// Stand-in for Minecraft's ServerLevelAccessor (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
