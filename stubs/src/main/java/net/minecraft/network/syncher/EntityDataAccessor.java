// Stand-in for Minecraft's EntityDataAccessor (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
