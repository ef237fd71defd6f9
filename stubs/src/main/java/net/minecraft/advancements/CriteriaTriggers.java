// Stand-in for Minecraft's CriteriaTriggers (not the real library): only the members lwwwwmod uses.
package net.minecraft.advancements;

public class CriteriaTriggers {
}
