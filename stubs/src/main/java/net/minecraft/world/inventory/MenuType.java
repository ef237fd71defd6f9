// Stand-in for Minecraft's MenuType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.inventory;

public class MenuType<T> {
}
