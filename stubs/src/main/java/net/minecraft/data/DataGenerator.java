// Stand-in for Minecraft's DataGenerator (not the real library): only the members lwwwwmod uses.
package net.minecraft.data;

public class DataGenerator {
}
