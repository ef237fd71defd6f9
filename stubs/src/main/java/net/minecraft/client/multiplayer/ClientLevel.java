// Stand-in for Minecraft's ClientLevel (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
