// Stand-in for Minecraft's CriterionTriggerInstance (not the real library): only the members lwwwwmod uses.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
}
