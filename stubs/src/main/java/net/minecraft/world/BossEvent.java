// Stand-in for Minecraft's BossEvent (not the real library): only the members lwwwwmod uses.
package net.minecraft.world;

public class BossEvent {
}
