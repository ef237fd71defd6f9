// Stand-in for Minecraft's HumanoidArm (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
