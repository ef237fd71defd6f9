// Stand-in for Minecraft's WorldGenRegion (not the real library): only the members lwwwwmod uses.
package net.minecraft.server.level;

import net.minecraft.world.level.WorldGenLevel;

public abstract class WorldGenRegion implements WorldGenLevel {
}
