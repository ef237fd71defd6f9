// Stand-in for Minecraft's Enchantments (not the game's code): only the members lwwwwmod uses, as plain constants.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantments {
    public static final Enchantment f_44952_ = of("infinity", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.BOW, 1);
    public static final Enchantment f_44957_ = of("riptide", Enchantment.Rarity.RARE, EnchantmentCategory.TRIDENT, 3);
    public static final Enchantment f_44958_ = of("channeling", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.TRIDENT, 1);
    public static final Enchantment f_44959_ = of("multishot", Enchantment.Rarity.RARE, EnchantmentCategory.CROSSBOW, 1);
    public static final Enchantment f_44961_ = of("piercing", Enchantment.Rarity.COMMON, EnchantmentCategory.CROSSBOW, 4);
    public static final Enchantment f_44962_ = of("mending", Enchantment.Rarity.RARE, EnchantmentCategory.BREAKABLE, 1);
    /**
     * Minecraft gives this curse the VANISHABLE category, not BREAKABLE.
     */
    public static final Enchantment f_44963_ = of("vanishing_curse", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.BREAKABLE, 1);
    public static final Enchantment f_44965_ = of("protection", Enchantment.Rarity.COMMON, EnchantmentCategory.ARMOR, 4);
    public static final Enchantment f_44966_ = of("fire_protection", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR, 4);
    public static final Enchantment f_44968_ = of("blast_protection", Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR, 4);
    public static final Enchantment f_44969_ = of("projectile_protection", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR, 4);
    /**
     * Minecraft gives this curse the WEARABLE category, not ARMOR.
     */
    public static final Enchantment f_44975_ = of("binding_curse", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR, 1);
    public static final Enchantment f_44977_ = of("sharpness", Enchantment.Rarity.COMMON, EnchantmentCategory.WEAPON, 5);
    public static final Enchantment f_44978_ = of("smite", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.WEAPON, 5);
    public static final Enchantment f_44979_ = of("bane_of_arthropods", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.WEAPON, 5);
    public static final Enchantment f_44980_ = of("knockback", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.WEAPON, 2);
    public static final Enchantment f_44981_ = of("fire_aspect", Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, 2);
    public static final Enchantment f_44982_ = of("looting", Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, 3);
    public static final Enchantment f_44983_ = of("sweeping", Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, 3);
    public static final Enchantment f_44984_ = of("efficiency", Enchantment.Rarity.COMMON, EnchantmentCategory.DIGGER, 5);
    public static final Enchantment f_44985_ = of("silk_touch", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.DIGGER, 1);
    public static final Enchantment f_44986_ = of("unbreaking", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.BREAKABLE, 3);
    public static final Enchantment f_44987_ = of("fortune", Enchantment.Rarity.RARE, EnchantmentCategory.DIGGER, 3);

    private static Enchantment of(String name, Enchantment.Rarity rarity, EnchantmentCategory category, int maxLevel) {
        // Each enchantment here takes every equipment slot, the base cost formulas and the base
        // compatibility test, so any two different ones combine and none counts as a curse; in
        // Minecraft each has its own slots and costs, and sets such as the protections, or silk
        // touch and fortune, exclude each other.
        Enchantment e = new Enchantment(rarity, category, EquipmentSlot.values()) {
            @Override
            public int m_6586_() { return maxLevel; }
        };
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation(name), e);
        return e;
    }
}
