// Stand-in for Minecraft's EnchantedBookItem (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Properties properties) { super(properties); }

    public static ListTag m_41163_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? new ListTag() : tag.m_128437_("StoredEnchantments", 10);
    }

    public static void m_41153_(ItemStack stack, EnchantmentInstance inst) {
        ListTag list = m_41163_(stack);
        // The entry is always appended, while Minecraft raises the level of an existing entry for
        // the same enchantment.
        list.add(EnchantmentHelper.m_182443_(EnchantmentHelper.m_182432_(inst.f_44947_), inst.f_44948_));
        stack.m_41784_().m_128365_("StoredEnchantments", list);
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }
}
