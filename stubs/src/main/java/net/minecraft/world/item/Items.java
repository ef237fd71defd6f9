// Stand-in for Minecraft's Items (not the game's code): only the members lwwwwmod uses, as plain constants.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /**
     * carved_pumpkin, magma_block, blue_ice and budding_amethyst are plain items here rather than
     * BlockItems as in Minecraft, so none of them appears in the block-to-item map.
     */
    public static final Item f_42047_ = register("carved_pumpkin", new Item(new Item.Properties()));
    public static final Item f_42258_ = register("magma_block", new Item(new Item.Properties()));
    public static final Item f_42363_ = register("blue_ice", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    /**
     * These stay plain items with default properties, while Minecraft makes iron_shovel a shovel
     * and the stone and golden swords swords, and gives flint_and_steel, fishing_rod and trident
     * durability, which none has here.
     */
    public static final Item f_42384_ = register("iron_shovel", new Item(new Item.Properties()));
    public static final Item f_42409_ = register("flint_and_steel", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42425_ = register("stone_sword", new Item(new Item.Properties()));
    public static final Item f_42430_ = register("golden_sword", new Item(new Item.Properties()));
    public static final Item f_42455_ = register("milk_bucket", new Item(new Item.Properties()));
    public static final Item f_42489_ = register("pink_dye", new Item(new Item.Properties()));
    public static final Item f_42490_ = register("gray_dye", new Item(new Item.Properties()));
    public static final Item f_42491_ = register("light_gray_dye", new Item(new Item.Properties()));
    public static final Item f_42492_ = register("cyan_dye", new Item(new Item.Properties()));
    public static final Item f_42493_ = register("purple_dye", new Item(new Item.Properties()));
    public static final Item f_42494_ = register("blue_dye", new Item(new Item.Properties()));
    public static final Item f_42495_ = register("brown_dye", new Item(new Item.Properties()));
    public static final Item f_42496_ = register("green_dye", new Item(new Item.Properties()));
    public static final Item f_42497_ = register("red_dye", new Item(new Item.Properties()));
    public static final Item f_42498_ = register("black_dye", new Item(new Item.Properties()));
    public static final Item f_42523_ = register("fishing_rod", new Item(new Item.Properties()));
    public static final Item f_42525_ = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item f_42535_ = register("white_dye", new Item(new Item.Properties()));
    public static final Item f_42536_ = register("orange_dye", new Item(new Item.Properties()));
    public static final Item f_42537_ = register("magenta_dye", new Item(new Item.Properties()));
    public static final Item f_42538_ = register("light_blue_dye", new Item(new Item.Properties()));
    public static final Item f_42539_ = register("yellow_dye", new Item(new Item.Properties()));
    public static final Item f_42540_ = register("lime_dye", new Item(new Item.Properties()));
    public static final Item f_42574_ = register("shears", new Item(new Item.Properties().m_41503_(238)));
    /**
     * The three potion items stack to 64 here, not to 1 as in Minecraft.
     */
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties()));
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item f_42686_ = register("nether_star", new Item(new Item.Properties()));
    public static final Item f_42713_ = register("trident", new Item(new Item.Properties()));
    public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties()));
    public static final Item f_42739_ = register("lingering_potion", new Item(new Item.Properties()));
    public static final Item f_150999_ = register("budding_amethyst", new Item(new Item.Properties()));
    public static final Item f_151049_ = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item f_151059_ = register("spyglass", new Item(new Item.Properties()));
    /**
     * Every helmet gets durability 100 here, while in Minecraft it depends on the material.
     */
    public static final Item f_42407_ = register("leather_helmet", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, new Item.Properties().m_41503_(100)));
    public static final Item f_42464_ = register("chainmail_helmet", new ArmorItem(ArmorMaterials.CHAIN, ArmorItem.Type.HELMET, new Item.Properties().m_41503_(100)));
    public static final Item f_42468_ = register("iron_helmet", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties().m_41503_(100)));
    public static final Item f_42476_ = register("golden_helmet", new ArmorItem(ArmorMaterials.GOLD, ArmorItem.Type.HELMET, new Item.Properties().m_41503_(100)));
    public static final Item f_42472_ = register("diamond_helmet", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, new Item.Properties().m_41503_(100)));
    public static final Item f_42480_ = register("netherite_helmet", new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, new Item.Properties().m_41503_(100)));
    public static final Item f_42354_ = register("turtle_helmet", new ArmorItem(ArmorMaterials.TURTLE, ArmorItem.Type.HELMET, new Item.Properties().m_41503_(100)));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item f_42740_ = register("shield", new ShieldItem(new Item.Properties().m_41503_(336)));
    public static final Item f_42690_ = register("enchanted_book", new EnchantedBookItem(new Item.Properties().m_41487_(1)));

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(name), item);
        return item;
    }
}
