// Stand-in for Minecraft's MobEffect (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.effect;

public class MobEffect {
}
