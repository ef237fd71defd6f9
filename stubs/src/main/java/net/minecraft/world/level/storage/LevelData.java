// Stand-in for Minecraft's LevelData (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.storage;

public class LevelData {
}
