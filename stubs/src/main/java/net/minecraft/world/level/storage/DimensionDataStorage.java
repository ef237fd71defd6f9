// Stand-in for Minecraft's DimensionDataStorage (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.storage;

public class DimensionDataStorage {
}
