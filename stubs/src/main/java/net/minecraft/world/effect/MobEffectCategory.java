// Stand-in for Minecraft's MobEffectCategory (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.effect;

public class MobEffectCategory {
}
