// Stand-in for Minecraft's Enchantment (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    public final EnchantmentCategory f_44672_;
    private final Rarity rarity;
    private final EquipmentSlot[] slots;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity; this.f_44672_ = category; this.slots = slots;
    }

    public int m_6586_() { return 1; }
    public int m_6183_(int level) { return 1 + level * 10; }
    public int m_6175_(int level) { return m_6183_(level) + 5; }
    protected boolean m_5975_(Enchantment other) { return this != other; }
    public boolean m_6081_(ItemStack stack) { return f_44672_.m_7454_(stack.m_41720_()); }
    /** After the holder's hit lands; no stand-in enchantment acts on it. */
    public void m_7677_(LivingEntity attacker, Entity target, int level) { }

    public enum Rarity { COMMON, UNCOMMON, RARE, VERY_RARE }
}
