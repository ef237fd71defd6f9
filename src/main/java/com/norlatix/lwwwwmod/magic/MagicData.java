/*
 * Stores up to three magic entries per item stack in the stack's tag, as a list under MagicSlots
 * in which an empty compound marks an unused slot, and reads them back as a fixed-size list with
 * null for empty or unloadable slots. The stack-based queries all re-parse the tag through
 * getSlots, so nothing is cached between calls. setSlot pads the list to three entries before
 * writing, then removes the key, and the tag itself, when nothing would remain. appendTooltip
 * renders the same slot list for display.
 */
package com.norlatix.lwwwwmod.magic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class MagicData {
    public static final int SLOT_COUNT = 3;
    public static final String TAG_MAGIC_SLOTS = "MagicSlots";

    private MagicData() {
    }

    /**
     * Always returns a mutable list of exactly SLOT_COUNT entries pre-filled with null, so index i
     * is slot i even when the stored list is shorter or entries fail to load.
     */
    public static List<MagicInstance> getSlots(ItemStack stack) {
        List<MagicInstance> result = new ArrayList<>(SLOT_COUNT);
        for (int i = 0; i < SLOT_COUNT; i++) {
            result.add(null);
        }
        if (stack.m_41619_() || !stack.m_41782_()) {
            return result;
        }
        CompoundTag root = stack.m_41783_();
        // 9 = list tag, 10 = compound tag
        if (root == null || !root.m_128425_(TAG_MAGIC_SLOTS, 9)) {
            return result;
        }
        ListTag list = root.m_128437_(TAG_MAGIC_SLOTS, 10);
        // Stored entries past the third are ignored; a stored list of two fills slots 0 and 1 and
        // leaves slot 2 null.
        for (int i = 0; i < SLOT_COUNT && i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Empty compounds are the placeholders setSlot writes for cleared slots, so they are
            // skipped rather than passed to load.
            if (entry.m_128456_()) {
                continue;
            }
            // load gives null for an unknown type id, or for a basic type without a readable
            // quality, so such a slot stays null instead of failing.
            MagicInstance magic = MagicInstance.load(entry);
            if (magic != null) {
                result.set(i, magic);
            }
        }
        return result;
    }

    @Nullable
    public static MagicInstance getSlot(ItemStack stack, int index) {
        if (index < 0 || index >= SLOT_COUNT) {
            return null;
        }
        return getSlots(stack).get(index);
    }

    /**
     * Null clears the slot; an out-of-range index or a stack for which m_41619_ is true makes the
     * call do nothing.
     */
    public static void setSlot(ItemStack stack, int index, @Nullable MagicInstance magic) {
        if (stack.m_41619_() || index < 0 || index >= SLOT_COUNT) {
            return;
        }
        CompoundTag root = stack.m_41784_();
        // Reuses the stored list when present; the padding loop below then guarantees indexes 0 to
        // 2 exist, so list.set cannot go out of bounds.
        ListTag list = root.m_128425_(TAG_MAGIC_SLOTS, 9)
            ? root.m_128437_(TAG_MAGIC_SLOTS, 10)
            : new ListTag();
        while (list.size() < SLOT_COUNT) {
            list.add(new CompoundTag());
        }
        // Writing slot 1 on a stack without magic yields [{}, entry, {}]; the placeholders keep
        // slot positions stable.
        list.set(index, magic == null ? new CompoundTag() : magic.save());
        // If every entry is now a placeholder, the key is removed rather than keeping three empty
        // compounds.
        if (isEmpty(list)) {
            root.m_128473_(TAG_MAGIC_SLOTS);
        } else {
            root.m_128365_(TAG_MAGIC_SLOTS, list);
        }
        // When MagicSlots was the only content, null is passed to m_41751_ so no empty tag
        // lingers; otherwise the root is written back.
        if (root.m_128456_()) {
            stack.m_41751_(null);
        } else {
            stack.m_41751_(root);
        }
    }

    public static boolean hasAnyMagic(ItemStack stack) {
        for (MagicInstance magic : getSlots(stack)) {
            if (magic != null) {
                return true;
            }
        }
        return false;
    }

    public static int getMagicCount(ItemStack stack) {
        int count = 0;
        for (MagicInstance magic : getSlots(stack)) {
            if (magic != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Compares types by identity, which holds because load resolves types through
     * MagicRegistry.byId and so yields the registered instances.
     */
    public static boolean hasMagic(ItemStack stack, MagicType type) {
        for (MagicInstance magic : getSlots(stack)) {
            if (magic != null && magic.type() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on a raw tag rather than a stack: it scans every list entry, not just the first three,
     * and compares only the stored type id string, so quality and whether the entry would load
     * play no part.
     */
    public static boolean hasMagic(@Nullable CompoundTag tag, MagicType type) {
        if (tag == null || !tag.m_128425_(TAG_MAGIC_SLOTS, 9)) {
            return false;
        }
        ListTag list = tag.m_128437_(TAG_MAGIC_SLOTS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (type.getId().equals(entry.m_128461_("type"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the MagicSlots key; other tag data stays, and the tag is dropped only when
     * nothing else was in it.
     */
    public static void clear(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41782_()) {
            return;
        }
        CompoundTag root = stack.m_41783_();
        if (root == null) {
            return;
        }
        root.m_128473_(TAG_MAGIC_SLOTS);
        if (root.m_128456_()) {
            stack.m_41751_(null);
        }
    }

    public static void appendTooltip(ItemStack stack, List<Component> tooltip) {
        appendTooltip(stack, tooltip, false);
    }

    /**
     * Adds nothing for a stack without magic; otherwise a header, then one line per slot, with
     * empty slots shown as a gray placeholder so positions 1 to 3 stay visible.
     */
    public static void appendTooltip(ItemStack stack, List<Component> tooltip, boolean showExclusiveDescriptions) {
        if (!hasAnyMagic(stack)) {
            return;
        }
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.magic_slots").m_130940_(ChatFormatting.DARK_PURPLE));
        List<MagicInstance> slots = getSlots(stack);
        boolean hasExclusive = false;
        for (int i = 0; i < slots.size(); i++) {
            MagicInstance magic = slots.get(i);
            if (magic == null) {
                tooltip.add(Component.m_237113_(" ")
                    .m_7220_(Component.m_237110_("tooltip.lwwwwmod.magic_slot", i + 1))
                    .m_7220_(Component.m_237113_(" "))
                    .m_7220_(Component.m_237115_("tooltip.lwwwwmod.magic_empty").m_130940_(ChatFormatting.DARK_GRAY)));
            } else {
                tooltip.add(magic.getTooltipLine(i));
                // Exclusive lines carry no numeric bonus, so their description key is added
                // beneath them when the flag is set.
                if (magic.type().isExclusive()) {
                    hasExclusive = true;
                    if (showExclusiveDescriptions) {
                        tooltip.add(Component.m_237115_(magic.type().getDescriptionKey()).m_130940_(ChatFormatting.GRAY));
                    }
                }
            }
        }
        // The hint line appears only when an exclusive is present and descriptions are hidden,
        // which is always the case through the two-argument overload.
        if (hasExclusive && !showExclusiveDescriptions) {
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.magic_hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * True both for a list with no entries and for one holding only empty compounds.
     */
    private static boolean isEmpty(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            if (!list.m_128728_(i).m_128456_()) {
                return false;
            }
        }
        return true;
    }
}
