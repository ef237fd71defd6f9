/*
 * Defines two creative-mode tabs for the mod and fills each with a fixed, hand-ordered list of
 * spawn eggs, items and block items. Both tabs are entries of one deferred register, so their
 * builders run only when that register fires. The item-listing lambdas run only when the tab
 * contents are built, by which point the ItemInit and EnchantmentInit handles they call get() on
 * are filled. Most entries are plain items, but a few are prebuilt stacks carrying extra tag data.
 * createEnchantedBook supplies single-enchantment books for the second tab.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.item.neon.NeonDataDisplayItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every member is static; the class only holds the tab register, its two tab handles and one
 * helper for building books.
 */
public class CreativeTabInit {
    /**
     * Deferred register for creative tabs in the lwwwwmod namespace; the tabs below are created
     * only once this register is attached to the mod event bus, and their ids become
     * lwwwwmod:lwwwwuniverse and lwwwwmod:neon_glitch.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "lwwwwmod");
    
    /**
     * Main tab. The icon is wrapped in a supplier so the spawn egg is looked up only when the icon
     * is needed, after items exist. The title uses the bare string lwwwwuniverse rather than an
     * itemGroup-prefixed key, so whatever supplies its text must use exactly that string. Entries
     * appear in the order of the calls in the lambda: fourteen spawn eggs first, then materials,
     * tools and trinkets, then buckets and block items.
     */
    public static final RegistryObject<CreativeModeTab> LWWWWUNIVERSE = TABS.register("lwwwwuniverse",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("lwwwwuniverse"))
                    .m_257737_(() -> new ItemStack(ItemInit.CUSTOM_ENTITY_SPAWN_EGG.get()))
                    .m_257501_((parameters, output) -> {
                        // 添加物品到创造模式标签页
                        output.m_246326_(ItemInit.WIND_WARM_CURRENT_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.WIND_TURTLE_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.HUNTER_KAMIYO_ORIMI_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.HUNTER_KAMISHIRO_ORIGA_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.CUSTOM_ENTITY_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.CUSTOM_ENTITY_SECOND_FORM_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.QUEEN_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.QUEEN_PHASE_2_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.SYMBIONT_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.WAYFARER_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.TWIST_AROUND_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.DREAM_EATER_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.THUNDER_REX_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.MURDER_GOD_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.BEDROCK_DUST.get());
                        output.m_246326_(ItemInit.VOID_INGOT.get());
                        output.m_246326_(ItemInit.TWISTED_CLOTH.get());
                        output.m_246326_(ItemInit.RESIN_BUD.get());
                        output.m_246326_(ItemInit.FICTITIOUS_FILLER.get());
                        output.m_246326_(ItemInit.NIGHTMARE_STONE.get());
                        output.m_246326_(ItemInit.MAGIC_CRYSTAL.get());
                        output.m_246326_(ItemInit.ADVANCED_MAGIC_CRYSTAL.get());
                        output.m_246326_(ItemInit.NEON_DIAMOND.get());
                        output.m_246326_(ItemInit.SOUL_KEY.get());
                        output.m_246326_(ItemInit.FANTASY_ALTAR_KEY.get());
                        output.m_246326_(ItemInit.BROKEN_LOG.get());
                        output.m_246326_(ItemInit.CHYMERIC_CONTRACT.get());
                        output.m_246326_(ItemInit.VOID_PICKAXE.get());
                        output.m_246326_(ItemInit.MASTERLESS_PLEA.get());
                        // 添加一个已启动自定义模型数据的无主请愿
                        ItemStack pleaAlt1 = new ItemStack(ItemInit.MASTERLESS_PLEA.get());
                        // Writes integer 1 under CustomModelData on this second stack's tag, so
                        // the tab lists the plea twice: plain, from the entry just before, and
                        // with this value. A tab rejects two stacks that match in both item and
                        // tag, and this tag is what keeps the two pleas distinct.
                        pleaAlt1.m_41784_().m_128405_("CustomModelData", 1);
                        // Added as a stack rather than as an item, so the tag written above is
                        // kept in the tab entry.
                        output.m_246342_(pleaAlt1);
                        output.m_246326_(ItemInit.DISTORTED_MEMORY.get());
                        output.m_246326_(ItemInit.DISTORTED_MEMORY_SPECIAL.get());
                        // Unlike its neighbours, the wooden blade enters as the ItemStack its own
                        // item returns from that method rather than as a bare item, so the tab
                        // shows whatever that stack carries.
                        output.m_246342_(ItemInit.NIGHTMARE_EDGE_WOODEN_BLADE.get().m_7968_());
                        output.m_246326_(ItemInit.NIGHTMARE_EDGE_BROKEN_BLADE.get());
                        output.m_246326_(ItemInit.DARK_CLOAK.get());
                        output.m_246326_(ItemInit.PURPLE_PETALS.get());
                        output.m_246326_(ItemInit.UNMOVING_BELT.get());
                        output.m_246326_(ItemInit.BLEAK_RING.get());
                        output.m_246326_(ItemInit.BLEAK_BRACELET.get());
                        output.m_246326_(ItemInit.TWISTED_SURROUND.get());
                        output.m_246326_(ItemInit.FALLEN_THUNDER_SUMMON.get());
                        output.m_246326_(ItemInit.INSOMNIAC.get());
                        output.m_246326_(ItemInit.NIGHTMARE_AMULET.get());
                        output.m_246326_(ItemInit.NIGHTMARE_ARMOR_BINDING.get());
                        output.m_246326_(ItemInit.LUCID_DREAM.get());
                        // The totem here is a prebuilt stack with NeonTotemMode set to 1, while
                        // the neon_glitch tab lists the same item with no tag, so the two tabs
                        // hand out differently configured totems.
                        ItemStack neonTotemStack = new ItemStack(ItemInit.NEON_TOTEM.get());
                        neonTotemStack.m_41784_().m_128405_("NeonTotemMode", 1);
                        output.m_246342_(neonTotemStack);
                        output.m_246326_(ItemInit.WIND_WARM_CURRENT_BUCKET.get());
                        output.m_246326_(ItemInit.VOID_WATER_BUCKET.get());
                        output.m_246326_(ItemInit.MAGIC_INFUSION_TABLE_ITEM.get());
                        output.m_246326_(ItemInit.RED_PORTAL_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.WIND_CRYSTAL_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.CORRUPTED_MEMORY_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.DEEP_CORRUPTED_MEMORY_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.ESCAPED_MEMORY_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.GLOWING_MEMORY_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.VOID_INGOT_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.MAGIC_FLOWER_ITEM.get());
                        output.m_246326_(ItemInit.WHITE_SEAGRASS_ITEM.get());
                        output.m_246326_(ItemInit.CLOTH_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.NEON_BASE_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.SOUL_ALTAR_ITEM.get());
                        output.m_246326_(ItemInit.FANTASY_ALTAR_ITEM.get());
                    }).m_257652_());
    
    /**
     * Second tab, for neon content. Its title uses the itemGroup.neon_glitch key, and its icon is
     * the neon deception block item, which is also listed among the blocks further down. Order
     * again follows the calls: thirty spawn eggs, then items, tokens and cards, then blocks, one
     * lamp per dye color and finally the enchanted books.
     */
    public static final RegistryObject<CreativeModeTab> NEON_GLITCH = TABS.register("neon_glitch",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.neon_glitch"))
                    .m_257737_(() -> new ItemStack(ItemInit.NEON_DECEPTION_BLOCK_ITEM.get()))
                    .m_257501_((parameters, output) -> {
                        // 添加NEON相关物品到创造模式标签页
                        output.m_246326_(ItemInit.NEON_INFECTED_ZOMBIE_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_INFECTED_BABY_ZOMBIE_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_INFECTED_SKELETON_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_INFECTED_CREEPER_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_INFECTED_SLIME_LARGE_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_INFECTED_SLIME_MEDIUM_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_INFECTED_SLIME_SMALL_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_HELP_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_REVENGE_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_PUPPET_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_FIRE_ICE_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_CRADLE_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_LETTER_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_STOP_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_BUG_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_CHECK_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_LIGHT_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_LANTERN_ENTITY_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_SLIP_ENTITY_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_GHOST_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_PAINTER_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_JUDGMENT_TOWER_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_MEMORY_AGGREGATION_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_MNEMESIS_MACHINERY_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_HEAD_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_LOVE_HATE_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_GENE_ASSEMBLY_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.NEON_SERPENT_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.BLOOD_MOON_WORM_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.MEMORY_BUTTERFLY_SPAWN_EGG.get());
                        output.m_246326_(ItemInit.UNFINISHED_DREAM_ITEM.get());
                        output.m_246326_(ItemInit.NEON_OEDER.get());
                        output.m_246326_(ItemInit.NEON_EGG.get());
                        output.m_246326_(ItemInit.NEON_BISCUIT.get());
                        output.m_246326_(ItemInit.FORBIDDEN_FRUIT_DULL.get());
                        output.m_246326_(ItemInit.FORBIDDEN_FRUIT.get());
                        output.m_246326_(ItemInit.NEON_LIFE_STEEL_PIECE.get());
                        output.m_246326_(ItemInit.NEON_LIFE_STEEL_CLUSTER.get());
                        output.m_246326_(ItemInit.ILLUSORY_CRYSTAL.get());
                        output.m_246326_(ItemInit.NEON_PACKAGE.get());
                        output.m_246326_(ItemInit.SPREAD_GOLDEN_HEART.get());
                        output.m_246326_(ItemInit.NEON_BADGE.get());
                        output.m_246326_(ItemInit.NEON_DATA_DISPLAY.get());
                        // The upgraded display comes from a static factory on the item class and
                        // is placed right after the plain display, so both variants sit side by
                        // side.
                        output.m_246342_(NeonDataDisplayItem.createUpgraded());
                        // Plain totem with no NeonTotemMode tag, unlike the tagged stack in the
                        // main tab.
                        output.m_246326_(ItemInit.NEON_TOTEM.get());
                        output.m_246326_(ItemInit.NEON_TOKEN_INJUSTICE.get());
                        output.m_246326_(ItemInit.NEON_TOKEN_MEMORY.get());
                        output.m_246326_(ItemInit.NEON_TOKEN_HEART.get());
                        output.m_246326_(ItemInit.NEON_TOKEN_TIME.get());
                        output.m_246326_(ItemInit.NEON_TOKEN_OBSESSION.get());
                        output.m_246326_(ItemInit.CARD_BEARD_CAT.get());
                        output.m_246326_(ItemInit.CARD_SLUH_CAT.get());
                        output.m_246326_(ItemInit.SPEAR_ITEM.get());
                        // The void water bucket is also listed in the main tab; the
                        // duplicate-stack rule applies only within one tab, so listing it in both
                        // is fine.
                        output.m_246326_(ItemInit.VOID_WATER_BUCKET.get());
                        output.m_246326_(ItemInit.SOUL_GLASS_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.SOUL_GLASS_PANE_ITEM.get());
                        output.m_246326_(ItemInit.G_GRASS_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.G_STONE_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.NEON_LIFE_STEEL_ITEM.get());
                        output.m_246326_(ItemInit.PROCESSED_NEON_LIFE_STEEL_ITEM.get());
                        output.m_246326_(ItemInit.ALBINO_NEON_LIFE_STEEL_ITEM.get());
                        output.m_246326_(ItemInit.ALBINO_STRIPED_NEON_LIFE_STEEL_ITEM.get());
                        output.m_246326_(ItemInit.BLUE_ALBINO_STRIPED_NEON_LIFE_STEEL_ITEM.get());
                        output.m_246326_(ItemInit.RED_ALBINO_STRIPED_NEON_LIFE_STEEL_ITEM.get());
                        output.m_246326_(ItemInit.YELLOW_ALBINO_STRIPED_NEON_LIFE_STEEL_ITEM.get());
                        output.m_246326_(ItemInit.NEON_DECEPTION_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.NEON_CRIME_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.NEON_VENDING_MACHINE_ITEM.get());
                        // Walks DyeColor in declaration order, so lamps appear in the standard dye
                        // order. A color with no entry in NEON_LAMP_ITEMS is skipped by the null
                        // check instead of failing, so this loop adds anywhere from zero to
                        // sixteen lamps.
                        for (DyeColor color : DyeColor.values()) {
                            RegistryObject<Item> lampItem = ItemInit.NEON_LAMP_ITEMS.get(color);
                            if (lampItem != null) {
                                output.m_246326_(lampItem.get());
                            }
                        }
                        // One book per mod enchantment, each built by the helper below; every call
                        // makes a fresh stack, so the three books share no state.
                        output.m_246342_(createEnchantedBook(EnchantmentInit.MIST_VEIL.get()));
                        output.m_246342_(createEnchantedBook(EnchantmentInit.FROST_EROSION.get()));
                        output.m_246342_(createEnchantedBook(EnchantmentInit.STATIC_CHARGE.get()));
                    }).m_257652_());

    /**
     * Creates a new stack of that Items entry and records a single EnchantmentInstance on it
     * through EnchantedBookItem. The level is taken from the enchantment's own method rather than
     * passed in, so every book from here carries exactly that one enchantment at that level.
     */
    private static ItemStack createEnchantedBook(Enchantment enchantment) {
        ItemStack book = new ItemStack(Items.f_42690_);
        EnchantedBookItem.m_41153_(book, new EnchantmentInstance(enchantment, enchantment.m_6586_()));
        return book;
    }
}
