// Stand-in for Minecraft's Activity (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.schedule;

public class Activity {
    public static final Activity f_37988_ = new Activity();
}
