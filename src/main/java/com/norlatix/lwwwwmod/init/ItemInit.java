/*
 * Registers every item of the lwwwwmod namespace through one Forge DeferredRegister and exposes
 * each as a RegistryObject constant that other code resolves with get() after registration. Each
 * entry pairs a registry name with a supplier. Block items, spawn eggs, buckets and music discs
 * reach into BlockInit, EntityRegister, FluidInit and SoundInit only inside those suppliers, so
 * blocks, entity types, fluids and sounds are looked up when the item registry event runs rather
 * than when this class loads. The neon lamp loop is the exception: it reads BlockInit.NEON_LAMPS
 * while the class initializes. Static fields and the static block run in textual order, which
 * fixes the order of the register calls.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.item.AdvancedMagicCrystalItem;
import com.norlatix.lwwwwmod.item.BedrockDustItem;
import com.norlatix.lwwwwmod.item.BrokenLogItem;
import com.norlatix.lwwwwmod.item.ChimericContractItem;
import com.norlatix.lwwwwmod.item.DistortedMemoryItem;
import com.norlatix.lwwwwmod.item.DistortedMemorySpecialItem;
import com.norlatix.lwwwwmod.item.MagicCrystalItem;
import com.norlatix.lwwwwmod.item.MagicFlowerItem;
import com.norlatix.lwwwwmod.item.MasterlessPleaItem;
import com.norlatix.lwwwwmod.item.NeonBiscuitItem;
import com.norlatix.lwwwwmod.item.NeonEggItem;
import com.norlatix.lwwwwmod.item.NeonOederItem;
import com.norlatix.lwwwwmod.item.NeonPackageItem;
import com.norlatix.lwwwwmod.item.NightmareEdgeBrokenBladeItem;
import com.norlatix.lwwwwmod.item.NightmareEdgeWoodenBladeItem;
import com.norlatix.lwwwwmod.item.ResinBudItem;
import com.norlatix.lwwwwmod.item.SpearItem;
import com.norlatix.lwwwwmod.item.TwistedClothItem;
import com.norlatix.lwwwwmod.item.UnfinishedDreamItem;
import com.norlatix.lwwwwmod.item.VoidIngotItem;
import com.norlatix.lwwwwmod.item.VoidPickaxeItem;
import com.norlatix.lwwwwmod.item.anti_neon.BleakBraceletItem;
import com.norlatix.lwwwwmod.item.anti_neon.BleakRingItem;
import com.norlatix.lwwwwmod.item.anti_neon.DarkCloakItem;
import com.norlatix.lwwwwmod.item.anti_neon.FallenThunderSummonItem;
import com.norlatix.lwwwwmod.item.anti_neon.InsomniacItem;
import com.norlatix.lwwwwmod.item.anti_neon.NightmareAmuletItem;
import com.norlatix.lwwwwmod.item.anti_neon.NightmareArmorBindingItem;
import com.norlatix.lwwwwmod.item.anti_neon.PurplePetalsItem;
import com.norlatix.lwwwwmod.item.anti_neon.TwistedSurroundItem;
import com.norlatix.lwwwwmod.item.anti_neon.UnmovingBeltItem;
import com.norlatix.lwwwwmod.item.block.FantasyAltarItem;
import com.norlatix.lwwwwmod.item.block.MagicInfusionTableItem;
import com.norlatix.lwwwwmod.item.block.NeonVendingMachineItem;
import com.norlatix.lwwwwmod.item.block.SoulAltarItem;
import com.norlatix.lwwwwmod.item.card.CardBeardCatItem;
import com.norlatix.lwwwwmod.item.card.CardSluhCatItem;
import com.norlatix.lwwwwmod.item.neon.ForbiddenFruitDullItem;
import com.norlatix.lwwwwmod.item.neon.ForbiddenFruitItem;
import com.norlatix.lwwwwmod.item.neon.LucidDreamItem;
import com.norlatix.lwwwwmod.item.neon.NeonBadgeItem;
import com.norlatix.lwwwwmod.item.neon.NeonDataDisplayItem;
import com.norlatix.lwwwwmod.item.neon.NeonTokenHeartItem;
import com.norlatix.lwwwwmod.item.neon.NeonTokenInjusticeItem;
import com.norlatix.lwwwwmod.item.neon.NeonTokenMemoryItem;
import com.norlatix.lwwwwmod.item.neon.NeonTokenObsessionItem;
import com.norlatix.lwwwwmod.item.neon.NeonTokenTimeItem;
import com.norlatix.lwwwwmod.item.neon.NeonTotemItem;
import com.norlatix.lwwwwmod.item.neon.SpreadGoldenHeartItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static state. No item object exists until Forge fires the item registry event for the
 * register below, and a RegistryObject queried with get() before then has no value.
 */
public class ItemInit {
    /**
     * Every name passed to register becomes an id under the "lwwwwmod" namespace, so "soul_glass"
     * becomes lwwwwmod:soul_glass. The queued suppliers run only once this register has been
     * attached to a mod event bus and the item registry event fires. Registering the same name a
     * second time throws while this class initializes.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "lwwwwmod");
    //彩色方块
    public static final RegistryObject<Item> SOUL_GLASS_BLOCK_ITEM = ITEMS.register("soul_glass", () -> new BlockItem(BlockInit.SOUL_GLASS_BLOCK.get(), new Item.Properties()));
    /**
     * BlockInit.SOUL_GLASS_PANE.get() sits inside the lambda so the block is read at item
     * registration time. Forge registers blocks before items, so the block exists by then; calling
     * get() outside the lambda during class loading would find no value.
     */
    public static final RegistryObject<Item> SOUL_GLASS_PANE_ITEM = ITEMS.register("soul_glass_pane", () -> new BlockItem(BlockInit.SOUL_GLASS_PANE.get(), new Item.Properties()));
    // 注册自定义实体的刷怪蛋
    public static final RegistryObject<Item> CUSTOM_ENTITY_SPAWN_EGG = ITEMS.register("41_cs_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.CUSTOM_ENTITY, 0x000000, 0x800080,
                    new Item.Properties()));
    /**
     * ForgeSpawnEggItem takes the entity type supplier plus two 0xRRGGBB colors, the egg's base
     * color first and its spot color second. Here the base is 0xFF0000 and the spots are 0x800080,
     * the same spots as the first-form egg above. Passing the RegistryObject itself rather than
     * its value lets the entity type resolve lazily.
     */
    public static final RegistryObject<Item> CUSTOM_ENTITY_SECOND_FORM_SPAWN_EGG = ITEMS.register("41_cs_tx2_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.CUSTOM_ENTITY_SECOND_FORM, 0xFF0000, 0x800080,
                    new Item.Properties()));
    //不动深渊的腰带
    public static final RegistryObject<Item> UNMOVING_BELT = ITEMS.register("unmoving_belt",
            UnmovingBeltItem::new);
    //女王召唤物品
    public static final RegistryObject<Item> QUEEN_SPAWN_EGG = ITEMS.register("queen_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.QUEEN_ENTITY, 0x000000, 0x00DEFF,
                    new Item.Properties()));
    //女王第二阶段召唤物
    public static final RegistryObject<SpawnEggItem> QUEEN_PHASE_2_SPAWN_EGG = ITEMS.register("queen_phase_2_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.QUEEN_PHASE_2_ENTITY, 0x00DEFF, 0x000000,
                    new Item.Properties())
    );
    //异乡人召唤物
    public static final RegistryObject<Item> WAYFARER_SPAWN_EGG = ITEMS.register("wayfarer_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.WAYFARER_ENTITY, 0x190000, 0x3B2626,
                    new Item.Properties()));


    /**
     * The eggs that follow use the same pattern: one egg per EntityRegister entry, an id ending in
     * "_spawn_egg", and a fresh default Item.Properties each.
     */
    public static final RegistryObject<Item> NEON_CRADLE_SPAWN_EGG = ITEMS.register("neon_cradle_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_CRADLE, 0x10A609, 0x00EAFF,
                    new Item.Properties()));

    public static final RegistryObject<Item> NEON_LETTER_SPAWN_EGG = ITEMS.register("neon_letter_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_LETTER_ENTITY, 0x0045FF, 0xFF00F9,
                    new Item.Properties()));

    public static final RegistryObject<Item> NEON_STOP_SPAWN_EGG = ITEMS.register("neon_stop_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_STOP_ENTITY, 0xDA4800, 0xFFFFFF,
                    new Item.Properties()));

    public static final RegistryObject<Item> NEON_HELP_SPAWN_EGG = ITEMS.register("neon_help_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_HELP_ENTITY, 0x00DEFF, 0xFF52FB,
                    new Item.Properties()));

    public static final RegistryObject<Item> NEON_REVENGE_SPAWN_EGG = ITEMS.register("neon_revenge_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_REVENGE_ENTITY, 0x00DEFF, 0xFF0000,
                    new Item.Properties()));

    /**
     * Both colors are 0x00285B, so the spots are indistinguishable from the base and the egg shows
     * one uniform dark blue.
     */
    public static final RegistryObject<Item> NEON_CHECK_SPAWN_EGG = ITEMS.register("neon_check_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_CHECK_ENTITY, 0x00285B, 0x00285B,
                    new Item.Properties()));
    public static final RegistryObject<Item> NEON_LIGHT_SPAWN_EGG = ITEMS.register("neon_light_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_LIGHT_ENTITY, 0x181480, 0xEC00FF,
                    new Item.Properties()));
    public static final RegistryObject<Item> NEON_PUPPET_SPAWN_EGG = ITEMS.register("neon_puppet_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_PUPPET_ENTITY, 0x120E0C, 0x73787B,
                    new Item.Properties()));
    /**
     * The literal 0x0745 has no red byte and reads as 0x000745. Base and spots are identical here
     * too, giving a single very dark blue egg.
     */
    public static final RegistryObject<Item> NEON_SERPENT_SPAWN_EGG = ITEMS.register("neon_serpent_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_SERPENT_ENTITY, 0x0745, 0x0745,
                    new Item.Properties()));
    public static final RegistryObject<Item> MEMORY_BUTTERFLY_SPAWN_EGG = ITEMS.register("memory_butterfly_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.MEMORY_BUTTERFLY, 0xF29EFF, 0x5D00FF,
                    new Item.Properties()));
    public static final RegistryObject<Item> NEON_GHOST_SPAWN_EGG = ITEMS.register("neon_ghost_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_GHOST_ENTITY, 0xBB510A, 0x594E58,
                    new Item.Properties()));
    public static final RegistryObject<Item> NEON_FIRE_ICE_SPAWN_EGG = ITEMS.register("neon_fire_ice_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_FIRE_ICE, 0xF1F1F1, 0xDDC400,
                    new Item.Properties()));
    public static final RegistryObject<Item> NEON_BUG_SPAWN_EGG = ITEMS.register("neon_bug_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_BUG_ENTITY, 0x1D0000, 0x412828,
                    new Item.Properties()));
    public static final RegistryObject<Item> NEON_PAINTER_SPAWN_EGG = ITEMS.register("neon_painter_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_PAINTER_ENTITY, 0xFF00C9, 0x2F2AFF,
                    new Item.Properties()));
    public static final RegistryObject<Item> DREAM_EATER_SPAWN_EGG = ITEMS.register("dream_eater_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.DREAM_EATER, 0x1F004A, 0x300052,
                    new Item.Properties()));
    public static final RegistryObject<Item> TWIST_AROUND_SPAWN_EGG = ITEMS.register("twist_around_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.TWIST_AROUND, 0x7B7B7B, 0x999999,
                    new Item.Properties()));
    public static final RegistryObject<Item> SYMBIONT_SPAWN_EGG = ITEMS.register("symbiont_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.SYMBIONT_ENTITY, 0x19061A, 0x461511,
                    new Item.Properties()));
    public static final RegistryObject<Item> BLOOD_MOON_WORM_SPAWN_EGG = ITEMS.register("blood_moon_worm_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.BLOOD_MOON_WORM, 0x2C0059, 0xD19F09,
                    new Item.Properties()));
    /**
     * Shares the spot color 0xFF0000 with the revenge egg but uses black, 0x000000, as its base.
     */
    public static final RegistryObject<Item> MURDER_GOD_SPAWN_EGG = ITEMS.register("murder_god_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.MURDER_GOD, 0x000000, 0xFF0000,
                    new Item.Properties()));
    /**
     * The field name keeps ENTITY while the registry id "neon_lantern_spawn_egg" does not. Java
     * code refers to the field, while models, recipes and commands refer to the id.
     */
    public static final RegistryObject<Item> NEON_LANTERN_ENTITY_SPAWN_EGG = ITEMS.register("neon_lantern_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_LANTERN_ENTITY, 0xEC400C, 0xFFEE00,
                    new Item.Properties()));
    /**
     * Same split between field name and id: field NEON_SLIP_ENTITY_SPAWN_EGG, id
     * "neon_slip_spawn_egg".
     */
    public static final RegistryObject<Item> NEON_SLIP_ENTITY_SPAWN_EGG = ITEMS.register("neon_slip_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_SLIP_ENTITY, 0xCFA701, 0xB1049B,
                    new Item.Properties()));
    public static final RegistryObject<Item> NEON_HEAD_SPAWN_EGG = ITEMS.register("neon_head_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_HEAD_ENTITY, 0x4F4F4F, 0xE900FF,
                    new Item.Properties()));
    //感染僵尸
    public static final RegistryObject<Item> NEON_INFECTED_ZOMBIE_SPAWN_EGG = ITEMS.register("neon_infected_zombie_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_INFECTED_ZOMBIE, 0x1B2B1F, 0x39FF88,
                    new Item.Properties()));
    //感染僵尸（幼年）
    public static final RegistryObject<Item> NEON_INFECTED_BABY_ZOMBIE_SPAWN_EGG = ITEMS.register("neon_infected_baby_zombie_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_INFECTED_BABY_ZOMBIE, 0x1B2B1F, 0x00E5FF,
                    new Item.Properties()));
    //感染骷髅
    public static final RegistryObject<Item> NEON_INFECTED_SKELETON_SPAWN_EGG = ITEMS.register("neon_infected_skeleton_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_INFECTED_SKELETON, 0x96AAB0, 0x39FF88,
                    new Item.Properties()));
    //感染苦力怕
    public static final RegistryObject<Item> NEON_INFECTED_CREEPER_SPAWN_EGG = ITEMS.register("neon_infected_creeper_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_INFECTED_CREEPER, 0x6BA464, 0x041613,
                    new Item.Properties()));
    //感染小型史莱姆
    public static final RegistryObject<Item> NEON_INFECTED_SLIME_SMALL_SPAWN_EGG = ITEMS.register("neon_infected_slime_small_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_INFECTED_SLIME_SMALL, 0x1B2B1F, 0x8AFFC1,
                    new Item.Properties()));
    /**
     * The three infected slime eggs share the infected base 0x1B2B1F and differ only in spots:
     * 0x8AFFC1 small, 0xFFD75E medium, 0xFF9F1C large. Each size has its own entity type and so
     * its own egg, rather than one egg with a size choice.
     */
    public static final RegistryObject<Item> NEON_INFECTED_SLIME_MEDIUM_SPAWN_EGG = ITEMS.register("neon_infected_slime_medium_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_INFECTED_SLIME_MEDIUM, 0x1B2B1F, 0xFFD75E,
                    new Item.Properties()));
    /**
     * Last of the three slime sizes; adding another size would need both a new EntityRegister
     * entry and another egg registration here.
     */
    public static final RegistryObject<Item> NEON_INFECTED_SLIME_LARGE_SPAWN_EGG = ITEMS.register("neon_infected_slime_large_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_INFECTED_SLIME_LARGE, 0x1B2B1F, 0xFF9F1C,
                    new Item.Properties()));

    //爱与恨的战争
    public static final RegistryObject<Item> NEON_LOVE_HATE_SPAWN_EGG = ITEMS.register("neon_love_hate_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_LOVE_HATE_ENTITY, 0xE5E4E4, 0xB81C1C,
                    new Item.Properties()));

    //基因攻坚战
    public static final RegistryObject<Item> NEON_GENE_ASSEMBLY_SPAWN_EGG = ITEMS.register("neon_gene_assembly_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_GENE_ASSEMBLY, 0x131313, 0x990000,
                    new Item.Properties()));
    //审判领域
    public static final RegistryObject<Item> NEON_JUDGMENT_TOWER_SPAWN_EGG = ITEMS.register("neon_judgment_tower_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_JUDGMENT_TOWER, 0xF0973F, 0x481108,
                    new Item.Properties()));

    //注忆攻坚战
    public static final RegistryObject<Item> NEON_MEMORY_AGGREGATION_SPAWN_EGG = ITEMS.register("neon_memory_aggregation_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_MEMORY_AGGREGATION, 0x82458F, 0xFDD4FF,
                    new Item.Properties()));

    //死律机械
    public static final RegistryObject<Item> NEON_MNEMESIS_MACHINERY_SPAWN_EGG = ITEMS.register("neon_mnemesis_machinery_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.NEON_MNEMESIS_MACHINERY, 0xFFFFFF, 0xFF00FD,
                    new Item.Properties()));

    //魔流
    public static final RegistryObject<Item> WIND_WARM_CURRENT_SPAWN_EGG = ITEMS.register("wind_warm_current_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.WIND_WARM_CURRENT, 0x5DE09E, 0xFFFFFF,
                    new Item.Properties()));

    //风暖龟
    public static final RegistryObject<Item> WIND_TURTLE_SPAWN_EGG = ITEMS.register("wind_turtle_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.WIND_TURTLE, 0xFFFFFF, 0x007A36,
                    new Item.Properties()));
    //链锁雷龙
    public static final RegistryObject<Item> THUNDER_REX_SPAWN_EGG = ITEMS.register("thunder_rex_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.THUNDER_REX, 0x0D001A, 0xB06BFF,
                    new Item.Properties()));
    //狩猎对象
    public static final RegistryObject<Item> HUNTER_KAMIYO_ORIMI_SPAWN_EGG = ITEMS.register("hunter_kamiyo_orimi_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.HUNTER_KAMIYO_ORIMI, 0x150000, 0xFFFA00,
                    new Item.Properties()));
    /**
     * Paired with the egg above. Both use base 0x150000, and only the spot color tells them apart:
     * 0xEBEBEB here versus 0xFFFA00 there.
     */
    public static final RegistryObject<Item> HUNTER_KAMISHIRO_ORIGA_SPAWN_EGG = ITEMS.register("hunter_kamishiro_origa_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegister.HUNTER_KAMISHIRO_ORIGA, 0x150000, 0xEBEBEB,
                    new Item.Properties()));
    //无聊主会话召唤
    public static final RegistryObject<Item> MASTERLESS_PLEA = ITEMS.register("masterless_plea",
            MasterlessPleaItem::new);
    //扩散型金色心脏
    public static final RegistryObject<Item> SPREAD_GOLDEN_HEART = ITEMS.register("spread_golden_heart",
            SpreadGoldenHeartItem::new);
    //蜻蜓队反串
    public static final RegistryObject<Item> NEON_TOTEM = ITEMS.register("neon_totem",
            NeonTotemItem::new);
    /**
     * NeonOederItem::new is called with no arguments, so stack size, rarity and any other
     * properties come from that class's own constructor rather than from this file.
     */
    public static final RegistryObject<Item> NEON_OEDER = ITEMS.register("neon_oeder",
            NeonOederItem::new);
    //一些饰品
    public static final RegistryObject<Item> BLEAK_RING = ITEMS.register("bleak_ring", BleakRingItem::new);
    /**
     * The accessory entries here each register a no-argument constructor reference, so each item's
     * properties live in its own class.
     */
    public static final RegistryObject<Item> BLEAK_BRACELET = ITEMS.register("bleak_bracelet", BleakBraceletItem::new);
    public static final RegistryObject<Item> TWISTED_SURROUND = ITEMS.register("twisted_surround", TwistedSurroundItem::new);
    public static final RegistryObject<Item> FALLEN_THUNDER_SUMMON = ITEMS.register("fallen_thunder_summon", FallenThunderSummonItem::new);
    //邪恶契约
    public static final RegistryObject<Item> CHYMERIC_CONTRACT = ITEMS.register("chimeric_contract",
            () -> new ChimericContractItem((new Item.Properties()).m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    //方块
    public static final RegistryObject<Item> RED_PORTAL_BLOCK_ITEM = ITEMS.register("red_portal", () -> new BlockItem(BlockInit.RED_PORTAL_BLOCK.get(), new Item.Properties()));
    /**
     * The BlockItem is subclassed anonymously inside the supplier so the fuel override applies
     * only to this one item; every other block item here uses BlockItem unchanged.
     */
    public static final RegistryObject<Item> G_GRASS_BLOCK_ITEM = ITEMS.register("g_grass_block", () -> new BlockItem(BlockInit.G_GRASS_BLOCK.get(), new Item.Properties()) {
        @Override
        public int getBurnTime(ItemStack itemStack, @Nullable RecipeType<?> recipeType) {
            // The value ignores both the stack and the recipe type, so any furnace-type block that
            // asks Forge for this item's burn time gets 1600. At the standard 200 ticks per smelt,
            // one block cooks 8 items, the same as coal.
            return 1600; // 设置燃烧时间为1600 tick（80秒）
        }
    });
    /**
     * Plain BlockItem with default properties and no fuel override, unlike the grass block item
     * above.
     */
    public static final RegistryObject<Item> G_STONE_BLOCK_ITEM = ITEMS.register("g_stone_block", () -> new BlockItem(BlockInit.G_STONE_BLOCK.get(), new Item.Properties()));

    /**
     * A plain Item with default properties. The shown code gives it no behavior, so it exists only
     * as an id other code or data files can refer to.
     */
    public static final RegistryObject<Item> ILLUSORY_CRYSTAL = ITEMS.register("illusory_crystal", () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> NEON_DECEPTION_BLOCK_ITEM = ITEMS.register("neon_deception", () -> new BlockItem(BlockInit.NEON_DECEPTION_BLOCK.get(), new Item.Properties()));
    /**
     * The deception, base and crime block items are plain BlockItems. Their ids drop the _BLOCK
     * suffix of the BlockInit fields they wrap.
     */
    public static final RegistryObject<Item> NEON_BASE_BLOCK_ITEM = ITEMS.register("neon_base", () -> new BlockItem(BlockInit.NEON_BASE_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> NEON_CRIME_BLOCK_ITEM = ITEMS.register("neon_crime", () -> new BlockItem(BlockInit.NEON_CRIME_BLOCK.get(), new Item.Properties()));

    /**
     * FantasyAltarItem receives the altar block and properties the same way a BlockItem does. The
     * altar block must therefore be registered before this supplier runs.
     */
    public static final RegistryObject<Item> FANTASY_ALTAR_ITEM = ITEMS.register("fantasy_altar", () -> new FantasyAltarItem(BlockInit.FANTASY_ALTAR.get(), new Item.Properties()));

    public static final RegistryObject<Item> SOUL_ALTAR_ITEM = ITEMS.register("soul_altar", () -> new SoulAltarItem(BlockInit.SOUL_ALTAR.get(), new Item.Properties()));

    public static final RegistryObject<Item> MAGIC_INFUSION_TABLE_ITEM = ITEMS.register("magic_infusion_table", () -> new MagicInfusionTableItem(BlockInit.MAGIC_INFUSION_TABLE.get(), new Item.Properties()));
    /**
     * Same pattern as the altar items: the vending machine block is read inside the supplier and
     * handed to NeonVendingMachineItem with default properties.
     */
    public static final RegistryObject<Item> NEON_VENDING_MACHINE_ITEM = ITEMS.register("neon_vending_machine", () -> new NeonVendingMachineItem(BlockInit.NEON_VENDING_MACHINE.get(), new Item.Properties()));

    /**
     * The wind crystal block is wrapped in FantasyAltarItem rather than a plain BlockItem, so
     * whatever that class adds for the altar also applies to this item.
     */
    public static final RegistryObject<Item> WIND_CRYSTAL_BLOCK_ITEM = ITEMS.register("wind_crystal", () -> new FantasyAltarItem(BlockInit.WIND_CRYSTAL_BLOCK.get(), new Item.Properties()));

    /**
     * The four memory block items are plain BlockItems, each bound to the BlockInit entry of the
     * matching name.
     */
    public static final RegistryObject<Item> CORRUPTED_MEMORY_BLOCK_ITEM = ITEMS.register("corrupted_memory_block", () -> new BlockItem(BlockInit.CORRUPTED_MEMORY_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> DEEP_CORRUPTED_MEMORY_BLOCK_ITEM = ITEMS.register("deep_corrupted_memory_block", () -> new BlockItem(BlockInit.DEEP_CORRUPTED_MEMORY_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ESCAPED_MEMORY_BLOCK_ITEM = ITEMS.register("escaped_memory_block", () -> new BlockItem(BlockInit.ESCAPED_MEMORY_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> GLOWING_MEMORY_BLOCK_ITEM = ITEMS.register("glowing_memory_block", () -> new BlockItem(BlockInit.GLOWING_MEMORY_BLOCK.get(), new Item.Properties()));

    /**
     * Another plain default Item whose only role in this file is its id.
     */
    public static final RegistryObject<Item> FICTITIOUS_FILLER = ITEMS.register("fictitious_filler", () -> new Item(new Item.Properties()));

    /**
     * MagicFlowerItem is bound to BlockInit.MAGIC_FLOWER through its constructor, so the flower
     * block must exist before this supplier runs.
     */
    public static final RegistryObject<Item> MAGIC_FLOWER_ITEM = ITEMS.register("magic_flower", () -> new MagicFlowerItem(BlockInit.MAGIC_FLOWER.get(), new Item.Properties()));

    public static final RegistryObject<Item> WHITE_SEAGRASS_ITEM = ITEMS.register("white_seagrass", () -> new BlockItem(BlockInit.WHITE_SEAGRASS.get(),new Item.Properties()));

    /**
     * Registered as "cloth" and wrapping BlockInit.CLOTH_BLOCK with default properties.
     */
    public static final RegistryObject<Item> CLOTH_BLOCK_ITEM=ITEMS.register("cloth",()->new BlockItem(BlockInit.CLOTH_BLOCK.get(),new Item.Properties()));


    //物品
    public static final RegistryObject<Item> UNFINISHED_DREAM_ITEM = ITEMS.register("unfinished_dream",
            () -> new UnfinishedDreamItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * NeonBiscuitItem::new fits the Supplier shape because it builds a new item on each call. The
     * register calls it once during registration.
     */
    public static final RegistryObject<Item> NEON_BISCUIT = ITEMS.register("neon_biscuit", NeonBiscuitItem::new);

    /**
     * NeonEggItem gets Rarity.UNCOMMON through m_41497_ and 1 through m_41487_, both set here
     * rather than inside the item class.
     */
    public static final RegistryObject<Item> NEON_EGG=ITEMS.register("neon_egg", () -> new NeonEggItem(new Item.Properties().m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    public static final RegistryObject<Item> CARD_BEARD_CAT = ITEMS.register("card_beard_cat", CardBeardCatItem::new);

    /**
     * Registered under "spear_block", separately from the spear item below, and passes
     * Rarity.COMMON explicitly through m_41497_.
     */
    public static final RegistryObject<Item> SPEAR_BLOCK_ITEM =  ITEMS.register("spear_block",() -> new BlockItem(BlockInit.SPEAR_BLOCK.get(), new Item.Properties().m_41497_(Rarity.COMMON)));

    /**
     * Registered as "spear_item" and built by SpearItem's own no-argument constructor; it is a
     * distinct id from the spear_block item above.
     */
    public static final RegistryObject<Item> SPEAR_ITEM = ITEMS.register("spear_item", SpearItem::new);

    public static final RegistryObject<Item> CARD_SLUH_CAT = ITEMS.register("card_sluhcat", CardSluhCatItem::new);

    public static final RegistryObject<Item> BEDROCK_DUST = ITEMS.register("bedrock_dust", BedrockDustItem::new);

    public static final RegistryObject<Item> BROKEN_LOG = ITEMS.register("broken_log", BrokenLogItem::new);

    public static final RegistryObject<Item> VOID_PICKAXE = ITEMS.register("void_pickaxe", VoidPickaxeItem::new);

    public static final RegistryObject<Item> VOID_INGOT = ITEMS.register("void_ingot", VoidIngotItem::new);

    /**
     * Plain BlockItem for the void ingot block, kept apart from the VoidIngotItem registered just
     * above.
     */
    public static final RegistryObject<Item> VOID_INGOT_BLOCK_ITEM = ITEMS.register("void_ingot_block", () -> new BlockItem(BlockInit.VOID_INGOT_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> RESIN_BUD = ITEMS.register("resin_bud", ResinBudItem::new);

    /**
     * A plain Item whose only customization is Rarity.UNCOMMON passed to m_41497_.
     */
    public static final RegistryObject<Item> NIGHTMARE_STONE = ITEMS.register("nightmare_stone", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * MagicCrystalItem is bound to BlockInit.MAGIC_CRYSTAL_FLORA, so the item id magic_crystal and
     * the block it carries have different names.
     */
    public static final RegistryObject<Item> MAGIC_CRYSTAL = ITEMS.register("magic_crystal", () -> new MagicCrystalItem(BlockInit.MAGIC_CRYSTAL_FLORA.get(), new Item.Properties()));

    /**
     * Unlike the other items here that pass 1 or 64 to m_41487_, this one passes 16.
     */
    public static final RegistryObject<Item> ADVANCED_MAGIC_CRYSTAL = ITEMS.register("advanced_magic_crystal", () -> new AdvancedMagicCrystalItem(new Item.Properties().m_41487_(16)));

    /**
     * The cloak, petals, insomniac, amulet and armor binding from the anti_neon package take no
     * arguments, so their properties come from their own classes.
     */
    public static final RegistryObject<Item> DARK_CLOAK = ITEMS.register("dark_cloak", DarkCloakItem::new);

    public static final RegistryObject<Item> PURPLE_PETALS = ITEMS.register("purple_petals", PurplePetalsItem::new);

    public static final RegistryObject<Item> INSOMNIAC = ITEMS.register("insomniac", InsomniacItem::new);

    public static final RegistryObject<Item> NIGHTMARE_AMULET = ITEMS.register("nightmare_amulet", NightmareAmuletItem::new);
    public static final RegistryObject<Item>NIGHTMARE_ARMOR_BINDING =ITEMS.register("nightmare_armor_binding",NightmareArmorBindingItem::new);

    public static final RegistryObject<Item> TWISTED_CLOTH = ITEMS.register("twisted_cloth", TwistedClothItem::new);

    public static final RegistryObject<Item> DISTORTED_MEMORY = ITEMS.register("distorted_memory", DistortedMemoryItem::new);

    /**
     * The special distorted memory is a separate id and class, not a variant stored on
     * distorted_memory stacks.
     */
    public static final RegistryObject<Item> DISTORTED_MEMORY_SPECIAL = ITEMS.register("distorted_memory_special", DistortedMemorySpecialItem::new);

    public static final RegistryObject<Item> NIGHTMARE_EDGE_WOODEN_BLADE = ITEMS.register("nightmare_edge_wooden_blade", NightmareEdgeWoodenBladeItem::new);

    public static final RegistryObject<Item> NIGHTMARE_EDGE_BROKEN_BLADE = ITEMS.register("nightmare_edge_broken_blade", NightmareEdgeBrokenBladeItem::new);

    /**
     * A plain default Item registered next to the blades; the shown code gives it no behavior.
     */
    public static final RegistryObject<Item> NIGHTMARE_EDGE_WOODEN_BLADE_PARTICLE = ITEMS.register("nightmare_edge_wooden_blade_particle", () -> new Item(new Item.Properties()));

    /**
     * Declared as RegistryObject<MobBucketItem> so callers get the bucket type without a cast. The
     * entity type, Fluids.f_76193_ and SoundEvents.f_11782_ are each wrapped as suppliers because
     * that constructor takes suppliers.
     */
    public static final RegistryObject<MobBucketItem> WIND_WARM_CURRENT_BUCKET = ITEMS.register(
            "wind_warm_current_bucket",
            () -> new MobBucketItem(EntityRegister.WIND_WARM_CURRENT, () -> Fluids.f_76193_, () -> SoundEvents.f_11782_, new Item.Properties().m_41487_(1)));


    /**
     * The neon diamond and the two keys below are plain Items built with the same chain,
     * m_41487_(1) then m_41497_(Rarity.UNCOMMON); they differ only by id.
     */
    public static final RegistryObject<Item> NEON_DIAMOND = ITEMS.register("neon_diamond", () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> FANTASY_ALTAR_KEY = ITEMS.register("fantasy_altar_key", () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> SOUL_KEY = ITEMS.register("soul_key", () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * Typed RegistryObject<BucketItem>. FluidInit.SOURCE_VOID_WATER is passed as the fluid
     * supplier, so the source fluid must be registered by the time the bucket resolves it.
     */
    public static final RegistryObject<BucketItem> VOID_WATER_BUCKET = ITEMS.register("void_water_bucket", () -> new BucketItem(FluidInit.SOURCE_VOID_WATER, new Item.Properties().m_41487_(1)));

    /**
     * The neon life steel block items, including the processed and albino variants below, are
     * plain BlockItems. Each id matches the BlockInit field it wraps minus the _BLOCK suffix.
     */
    public static final RegistryObject<Item> NEON_LIFE_STEEL_ITEM = ITEMS.register("neon_life_steel", () -> new BlockItem(BlockInit.NEON_LIFE_STEEL_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> PROCESSED_NEON_LIFE_STEEL_ITEM = ITEMS.register("processed_neon_life_steel", () -> new BlockItem(BlockInit.PROCESSED_NEON_LIFE_STEEL_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> ALBINO_NEON_LIFE_STEEL_ITEM = ITEMS.register("albino_neon_life_steel", () -> new BlockItem(BlockInit.ALBINO_NEON_LIFE_STEEL_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> ALBINO_STRIPED_NEON_LIFE_STEEL_ITEM = ITEMS.register("albino_striped_neon_life_steel", () -> new BlockItem(BlockInit.ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK.get(), new Item.Properties()));

    /**
     * The blue, red and yellow striped variants are three separate block ids, not one block with a
     * color state.
     */
    public static final RegistryObject<Item> BLUE_ALBINO_STRIPED_NEON_LIFE_STEEL_ITEM = ITEMS.register("blue_albino_striped_neon_life_steel", () -> new BlockItem(BlockInit.BLUE_ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> RED_ALBINO_STRIPED_NEON_LIFE_STEEL_ITEM = ITEMS.register("red_albino_striped_neon_life_steel", () -> new BlockItem(BlockInit.RED_ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> YELLOW_ALBINO_STRIPED_NEON_LIFE_STEEL_ITEM = ITEMS.register("yellow_albino_striped_neon_life_steel", () -> new BlockItem(BlockInit.YELLOW_ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK.get(), new Item.Properties()));

    /**
     * Piece and cluster are plain Items whose builders get 64 through m_41487_.
     */
    public static final RegistryObject<Item> NEON_LIFE_STEEL_PIECE = ITEMS.register("neon_life_steel_piece", () -> new Item(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> NEON_LIFE_STEEL_CLUSTER = ITEMS.register("neon_life_steel_cluster", () -> new Item(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> NEON_BADGE = ITEMS.register("neon_badge", NeonBadgeItem::new);

    public static final RegistryObject<Item> NEON_DATA_DISPLAY = ITEMS.register("neon_data_display", NeonDataDisplayItem::new);

    public static final RegistryObject<Item> FORBIDDEN_FRUIT = ITEMS.register("forbidden_fruit", ForbiddenFruitItem::new);

    public static final RegistryObject<Item>FORBIDDEN_FRUIT_DULL=ITEMS.register("forbidden_fruit_dull", ForbiddenFruitDullItem::new);

    /**
     * NeonPackageItem takes its properties from here, with 1 passed to m_41487_, unlike the neon
     * items built by no-argument constructors.
     */
    public static final RegistryObject<Item> NEON_PACKAGE = ITEMS.register("neon_package", () -> new NeonPackageItem(new Item.Properties().m_41487_(1)));

    //霓光token
    public static final RegistryObject<Item> NEON_TOKEN_INJUSTICE = ITEMS.register("neon_token_injustice", NeonTokenInjusticeItem::new);
    /**
     * The five token ids each map to their own class, all built with no-argument constructors.
     */
    public static final RegistryObject<Item> NEON_TOKEN_MEMORY = ITEMS.register("neon_token_memory", NeonTokenMemoryItem::new);
    public static final RegistryObject<Item> NEON_TOKEN_HEART = ITEMS.register("neon_token_heart", NeonTokenHeartItem::new);
    public static final RegistryObject<Item> NEON_TOKEN_TIME = ITEMS.register("neon_token_time", NeonTokenTimeItem::new);
    public static final RegistryObject<Item> NEON_TOKEN_OBSESSION = ITEMS.register("neon_token_obsession", NeonTokenObsessionItem::new);

    public static final RegistryObject<Item> LUCID_DREAM = ITEMS.register("lucid_dream", LucidDreamItem::new);

    /**
     * An EnumMap keyed by DyeColor iterates in the enum's declaration order. It must be declared
     * above the static block because static initializers run top to bottom and that block writes
     * into it.
     */
    public static final Map<DyeColor, RegistryObject<Item>> NEON_LAMP_ITEMS = new EnumMap<>(DyeColor.class);

    static {
        // One lamp item per DyeColor constant; vanilla defines 16, so this loop adds 16 ids.
        for (DyeColor color : DyeColor.values()) {
            // The string from color.m_41065_() becomes the id suffix, so each lamp id is
            // "neon_lamp_" followed by that string. Two colors returning the same string would
            // collide and throw on register.
            String colorName = color.m_41065_();
            // This lookup runs now, while the class initializes, unlike the BlockInit reads inside
            // the other suppliers. If NEON_LAMPS has no entry for a color, block is null, and the
            // failure only shows when the supplier calls block.get() during registration.
            RegistryObject<Block> block = BlockInit.NEON_LAMPS.get(color);
            // block is a new local on each pass, so every lambda captures its own color's
            // RegistryObject rather than the one from the final pass.
            RegistryObject<Item> item = ITEMS.register(
                    "neon_lamp_" + colorName,
                    () -> new BlockItem(block.get(), new Item.Properties())
            );
            // Storing the RegistryObject rather than the item lets the map be filled before
            // registration; callers still need get() after the registry event.
            NEON_LAMP_ITEMS.put(color, item);
        }
    }
    /**
     * RecordItem takes the comparator output first, 15 here, the strongest redstone signal. Then
     * come the SoundInit supplier, the properties, and the length in ticks: 6660 ticks is 333
     * seconds, or 5 minutes 33 seconds at 20 ticks per second. This field comes after the static
     * block, so it registers after all the lamps.
     */
    public static final RegistryObject<Item> MUSIC_DISC_IN_THE_NIGHT_OF_ENDLESS_RETURN = ITEMS.register("music_disc_in_the_night_of_endless_return", () -> new RecordItem(
            15, SoundInit.MUSIC_DISC_IN_THE_NIGHT_OF_ENDLESS_RETURN,
            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 6660));

    /**
     * Built the same way as the disc above, with comparator output 15. Its length of 3880 ticks is
     * 194 seconds, or 3 minutes 14 seconds.
     */
    public static final RegistryObject<Item> MUSIC_DISC_THE_MACHINE_DEITY = ITEMS.register("music_disc_the_machine_deity", () -> new RecordItem(
            15, SoundInit.MUSIC_DISC_THE_MACHINE_DEITY,
            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 3880));
}
