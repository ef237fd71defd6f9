// Stand-in for Minecraft's Player (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
}
