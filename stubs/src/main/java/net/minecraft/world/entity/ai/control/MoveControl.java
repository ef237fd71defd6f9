// Stand-in for Minecraft's MoveControl (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.control;

public class MoveControl {
}
