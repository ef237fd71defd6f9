// Stand-in for Minecraft's SavedData (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
