/*
 * Decides whether a curio being placed into a slot clashes with a matching stack, per m_41656_,
 * worn in another slot of the same entity. It reads the entity's Curios inventory via CuriosApi.
 * It checks the target slot first, then scans every slot handler. An entity with no Curios
 * inventory yields false.
 */
package com.norlatix.lwwwwmod.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Curios 装备限制的共通判定集中放在这里。
 *
 * 本类处理同种物品重复装备的冲突判定。
 */
public final class CurioEquipRules {

    private CurioEquipRules() {}

    /**
     * 同种物品是否已装在另一个槽位。
     * 目标槽位本身已放着同种物品时返回 false（不算"另一个"）。
     */
    public static boolean hasSameCurioEquipped(SlotContext newCtx, ItemStack moving) {
        LivingEntity player = newCtx.entity();
        if (player == null || moving.m_41619_()) return false;
        return CuriosApi.getCuriosInventory(player).map(handler -> {
            ICurioStacksHandler newSlot = handler.getCurios().get(newCtx.identifier());
            if (newSlot != null) {
                int newIndex = newCtx.index();
                if (newIndex >= 0 && newIndex < newSlot.getSlots()) {
                    ItemStack current = newSlot.getStacks().getStackInSlot(newIndex);
                    // A matching stack already in the target slot means the move replaces it
                    // rather than adding a second copy, so no clash is reported.
                    if (!current.m_41619_() && ItemStack.m_41656_(current, moving)) return false;
                }
            }
            for (var e : handler.getCurios().entrySet()) {
                String identifier = e.getKey();
                ICurioStacksHandler slotHandler = e.getValue();
                for (int i = 0; i < slotHandler.getSlots(); i++) {
                    // The target slot is skipped so that the stack it holds is not compared
                    // against the moving one.
                    if (identifier.equals(newCtx.identifier()) && i == newCtx.index()) continue;
                    ItemStack s = slotHandler.getStacks().getStackInSlot(i);
                    // The s == moving test is reference identity, so the moving stack, if it still
                    // sits in a curio slot, never matches itself.
                    if (s.m_41619_() || s == moving) continue;
                    if (ItemStack.m_41656_(s, moving)) return true;
                }
            }
            return false;
        }).orElse(false);
    }
}
