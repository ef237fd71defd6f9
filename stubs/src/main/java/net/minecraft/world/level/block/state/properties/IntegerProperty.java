// Stand-in for Minecraft's IntegerProperty (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty {
}
