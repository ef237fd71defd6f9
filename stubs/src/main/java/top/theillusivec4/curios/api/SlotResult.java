// Stand-in for Curios's SlotResult (not the real library): only the members lwwwwmod uses.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
