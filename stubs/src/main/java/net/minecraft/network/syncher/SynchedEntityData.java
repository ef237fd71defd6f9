// Stand-in for Minecraft's SynchedEntityData (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
