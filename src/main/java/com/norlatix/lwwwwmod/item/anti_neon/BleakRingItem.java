/*
 * Rare, fire-resistant curio with no effect of its own; its one rule lives in canEquip.
 */
package com.norlatix.lwwwwmod.item.anti_neon;

import com.norlatix.lwwwwmod.util.CurioEquipRules;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Curio limited to one per wearer through canEquip.
 */
public class BleakRingItem extends Item implements ICurioItem {

    public BleakRingItem() {
        super(new Properties()
                .m_41487_(1)
                .m_41497_(Rarity.RARE)
                .m_41486_());
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Returns false, blocking the equip, exactly when CurioEquipRules finds an identical curio
        // already equipped in this slot context.
        return !CurioEquipRules.hasSameCurioEquipped(slotContext, stack);
    }
}
