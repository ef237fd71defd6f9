// Stand-in for Minecraft's CriteriaTriggers (not the game's code): only the members lwwwwmod uses, as plain constants.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.ConsumeItemTrigger;
import net.minecraft.advancements.critereon.UsingItemTrigger;

public class CriteriaTriggers {
    public static final ConsumeItemTrigger f_10592_ = new ConsumeItemTrigger();
    public static final UsingItemTrigger f_145090_ = new UsingItemTrigger();
}
