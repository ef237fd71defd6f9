// Stand-in for Minecraft's LocalPlayer (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
}
