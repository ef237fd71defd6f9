// Stand-in for Minecraft's MobEffectInstance (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
