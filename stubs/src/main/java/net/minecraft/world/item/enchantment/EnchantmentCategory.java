// Stand-in for Minecraft's EnchantmentCategory (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;

public enum EnchantmentCategory {
    WEAPON(i -> i instanceof SwordItem), DIGGER(i -> i instanceof PickaxeItem), ARMOR(i -> i instanceof ArmorItem),
    /**
     * TRIDENT matches no item and DIGGER only pickaxes, whereas Minecraft matches tridents and
     * every digging tool.
     */
    BOW(i -> i instanceof BowItem), CROSSBOW(i -> i instanceof CrossbowItem), TRIDENT(i -> false), BREAKABLE(Item::m_41465_);

    private final Predicate<Item> test;

    EnchantmentCategory(Predicate<Item> test) { this.test = test; }

    public boolean m_7454_(Item item) { return test.test(item); }
}
