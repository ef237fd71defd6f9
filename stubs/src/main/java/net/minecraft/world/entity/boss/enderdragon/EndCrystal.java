// Stand-in for Minecraft's EndCrystal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;

public class EndCrystal extends Entity {
}
