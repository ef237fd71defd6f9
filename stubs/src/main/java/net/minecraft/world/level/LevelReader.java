// Stand-in for Minecraft's LevelReader (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public interface LevelReader extends BlockAndTintGetter {
}
