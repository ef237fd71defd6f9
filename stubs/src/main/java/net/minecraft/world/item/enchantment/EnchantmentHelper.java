// Stand-in for Minecraft's EnchantmentHelper (not the game's code): only the members lwwwwmod uses (with Forge's getTagEnchantmentLevel).
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    static {
        Objects.requireNonNull(Enchantments.f_44977_, "vanilla enchantments are registered before any lookup");
    }

    public static ResourceLocation m_182432_(Enchantment e) { return ForgeRegistries.ENCHANTMENTS.getKey(e); }

    private static Enchantment byId(String id) {
        ResourceLocation loc = ResourceLocation.m_135820_(id);
        return loc == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(loc);
    }

    public static CompoundTag m_182443_(ResourceLocation id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", String.valueOf(id));
        tag.m_128376_("lvl", (short) level);
        return tag;
    }

    public static Map<Enchantment, Integer> m_44882_(ListTag list) {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            Enchantment e = byId(tag.m_128461_("id"));
            if (e != null) map.put(e, tag.m_128451_("lvl"));
        }
        return map;
    }

    private static ListTag list(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        String key = stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : "Enchantments";
        return tag == null ? new ListTag() : tag.m_128437_(key, 10);
    }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) { return m_44882_(list(stack)); }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        enchantments.forEach((e, lvl) -> { if (e != null) list.add(m_182443_(m_182432_(e), lvl)); });
        boolean book = stack.m_150930_(Items.f_42690_);
        if (list.isEmpty()) {
            if (stack.m_41783_() != null) stack.m_41783_().m_128473_(book ? "StoredEnchantments" : "Enchantments");
        } else {
            stack.m_41784_().m_128365_(book ? "StoredEnchantments" : "Enchantments", list);
        }
    }

    public static int getTagEnchantmentLevel(Enchantment e, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        Integer lvl = m_44882_(stack.m_41783_() == null ? new ListTag() : stack.m_41783_().m_128437_("Enchantments", 10)).get(e);
        return lvl == null ? 0 : lvl;
    }

    public static float m_44833_(ItemStack stack, MobType type) {
        // Only sharpness counts and the MobType is ignored; Minecraft also adds smite against
        // undead and bane of arthropods against arthropods. Sharpness 3 gives 1 + 0.5 × 2 = 2.0.
        int sharpness = getTagEnchantmentLevel(Enchantments.f_44977_, stack);
        return sharpness > 0 ? 1.0F + 0.5F * (sharpness - 1) : 0.0F;
    }

    public static float m_44821_(LivingEntity entity) {
        int level = getTagEnchantmentLevel(Enchantments.f_44983_, entity.m_21205_());
        return level > 0 ? 1.0F - 1.0F / (level + 1) : 0.0F;
    }

    public static int m_44914_(LivingEntity entity) { return getTagEnchantmentLevel(Enchantments.f_44981_, entity.m_21205_()); }
    public static int m_44894_(LivingEntity entity) { return getTagEnchantmentLevel(Enchantments.f_44980_, entity.m_21205_()); }

    /** The attacker's held enchantments act on the target after a hit. */
    public static void m_44896_(LivingEntity attacker, Entity target) {
        // Only the main-hand item's enchantments act, whereas Minecraft runs them for every
        // equipped item.
        m_44831_(attacker.m_21205_()).forEach((e, level) -> e.m_7677_(attacker, target, level));
    }
}
