/*
 * Adds the magic entries stored on an infusable stack as attribute modifiers whenever that stack's
 * modifiers are gathered for one equipment slot. The item kind decides which slot is accepted: an
 * ArmorItem only in the slot its m_40402_() gives, a ShieldItem in either hand, and any other item
 * in the main hand only. Each accepted slot has its own fixed array of three UUIDs, indexed by
 * entry position. Rebuilding the modifiers therefore reproduces the same UUIDs instead of adding
 * new ones.
 */
package com.norlatix.lwwwwmod.events.magic;

import com.norlatix.lwwwwmod.magic.InfusableWeapons;
import com.norlatix.lwwwwmod.magic.MagicData;
import com.norlatix.lwwwwmod.magic.MagicInstance;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 监听 {@link ItemAttributeModifierEvent}, 把炼金词条以 {@link AttributeModifier} 注入武器/护甲的属性面板。
 *
 * <p>每个槽位使用固定 UUID, 同一槽位的词条不会重复堆叠。</p>
 *
 * <p>支持槽位:</p>
 * <ul>
 *   <li><b>可炼金武器</b> —— 仅主手。</li>
 *   <li><b>盾牌</b> —— 主手 + 副手。</li>
 *   <li><b>护甲</b> —— 仅其自身的头/胸/腿/脚槽位。</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod")
public final class MagicAttributeHandler {

    /** 主手 3 个槽位的固定 UUID, 顺序与词条槽位对应。 */
    private static final UUID[] MAINHAND_UUIDS = new UUID[] {
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7b9e01"),
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7b9e02"),
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7b9e03")
    };

    /**
     * Reached only by shields, since shields are the one item kind that accepts the off hand.
     */
    private static final UUID[] OFFHAND_UUIDS = new UUID[] {
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7b9f01"),
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7b9f02"),
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7b9f03")
    };

    /**
     * Armor uses only the array for the slot named by its own m_40402_(), so each piece only ever
     * draws from one of the four armor arrays.
     */
    private static final UUID[] HEAD_UUIDS = new UUID[] {
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7ba001"),
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7ba002"),
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7ba003")
    };

    private static final UUID[] CHEST_UUIDS = new UUID[] {
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7ba101"),
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7ba102"),
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7ba103")
    };

    private static final UUID[] LEGS_UUIDS = new UUID[] {
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7ba201"),
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7ba202"),
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7ba203")
    };

    private static final UUID[] FEET_UUIDS = new UUID[] {
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7ba301"),
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7ba302"),
            UUID.fromString("4c8f0d2a-9f3b-4c1a-8a51-1f6d2c7ba303")
    };

    /**
     * Static event holder; never instantiated.
     */
    private MagicAttributeHandler() { }

    @SubscribeEvent
    public static void onItemAttributeModifiers(ItemAttributeModifierEvent event) {
        // The event is raised separately per slot, so one stack may pass through here several
        // times with different slots.
        EquipmentSlot slot = event.getSlotType();
        ItemStack stack = event.getItemStack();
        // Stacks that are not infusable keep their modifiers unchanged.
        if (!InfusableWeapons.isInfusable(stack)) {
            return;
        }

        if (stack.m_41720_() instanceof ArmorItem armor) {
            if (slot != armor.m_40402_()) {
                return;
            }
        }
        else if (stack.m_41720_() instanceof ShieldItem) {
            if (slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND) {
                return;
            }
        }
        else if (slot != EquipmentSlot.MAINHAND) {
            return;
        }

        UUID[] uuids = uuidsFor(slot);
        // Null only for slots outside the six mapped cases; such slots get no magic modifiers.
        if (uuids == null) {
            return;
        }

        List<MagicInstance> slots = MagicData.getSlots(stack);
        // Bounded by both sizes: five stored entries still give at most three modifiers, and two
        // entries use only uuids[0] and uuids[1].
        for (int i = 0; i < slots.size() && i < uuids.length; i++) {
            MagicInstance magic = slots.get(i);
            // A null entry is skipped, but the index still advances, so a third entry keeps
            // uuids[2] even when the second is empty.
            if (magic == null) {
                continue;
            }
            Attribute attribute = magic.type().getAttribute();
            // A type without an attribute adds nothing to the attribute panel here.
            if (attribute == null) {
                continue;
            }

            // The amount is magic.value() combined with the type's own operation; the name uses a
            // one-based index, so i = 0 ends in "_slot_1".
            event.addModifier(attribute, new AttributeModifier(
                    uuids[i],
                    "lwwwwmod_magic_" + slot.m_20751_() + "_slot_" + (i + 1),
                    magic.value(),
                    magic.type().getOperation()
            ));
        }
    }

    /**
     * Maps a slot to its fixed UUID array; returns null for any slot without one.
     */
    private static UUID[] uuidsFor(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> MAINHAND_UUIDS;
            case OFFHAND -> OFFHAND_UUIDS;
            case HEAD -> HEAD_UUIDS;
            case CHEST -> CHEST_UUIDS;
            case LEGS -> LEGS_UUIDS;
            case FEET -> FEET_UUIDS;
            default -> null;
        };
    }
}
