// Stand-in for Minecraft's DamageTypeTags (not the real library): only the members lwwwwmod uses.
package net.minecraft.tags;

public class DamageTypeTags {
}
