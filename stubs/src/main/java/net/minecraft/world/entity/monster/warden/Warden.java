// Stand-in for Minecraft's Warden (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.monster.Monster;

public class Warden extends Monster {
}
