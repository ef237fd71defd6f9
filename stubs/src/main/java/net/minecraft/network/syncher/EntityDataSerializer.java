// Stand-in for Minecraft's EntityDataSerializer (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.syncher;

public class EntityDataSerializer<T> {
}
