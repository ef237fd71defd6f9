// Stand-in for Minecraft's Level (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public abstract class Level implements LevelAccessor {
}
