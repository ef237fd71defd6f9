// Stand-in for Minecraft's CriteriaTriggers (not the game's code): only the members lwwwwmod uses, as plain constants.
// The last three are the triggers the player stand-ins fire for the mod's advancement files.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.ChangeDimensionTrigger;
import net.minecraft.advancements.critereon.ConsumeItemTrigger;
import net.minecraft.advancements.critereon.EffectsChangedTrigger;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.UsingItemTrigger;

public class CriteriaTriggers {
    public static final ConsumeItemTrigger f_10592_ = new ConsumeItemTrigger();
    public static final UsingItemTrigger f_145090_ = new UsingItemTrigger();
    public static final ChangeDimensionTrigger CHANGED_DIMENSION = new ChangeDimensionTrigger();
    public static final EffectsChangedTrigger EFFECTS_CHANGED = new EffectsChangedTrigger();
    public static final InventoryChangeTrigger INVENTORY_CHANGED = new InventoryChangeTrigger();
}
