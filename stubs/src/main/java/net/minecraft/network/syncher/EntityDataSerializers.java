// Stand-in for Minecraft's EntityDataSerializers (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
