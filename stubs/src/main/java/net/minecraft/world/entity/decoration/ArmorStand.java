// Stand-in for Minecraft's ArmorStand (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;

public class ArmorStand extends LivingEntity {
}
