// Stand-in for Minecraft's FlyingMoveControl (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.control;

public class FlyingMoveControl extends MoveControl {
}
