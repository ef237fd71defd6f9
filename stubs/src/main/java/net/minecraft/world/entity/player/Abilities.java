// Stand-in for Minecraft's Abilities (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_;
    public boolean f_35937_;
}
