// Stand-in for Minecraft's UseOnContext (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item.context;

public class UseOnContext {
}
