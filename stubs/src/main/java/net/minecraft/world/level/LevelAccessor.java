// Stand-in for Minecraft's LevelAccessor (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
