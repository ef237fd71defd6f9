/*
 * Declares the blocks of the "lwwwwmod" namespace as named suppliers in one Forge
 * DeferredRegister. The actual Block objects are built later, when that register runs its
 * suppliers during registry events, not when this class loads. Each public RegistryObject field is
 * the handle other code uses to reach its block, and calling get on one before registration has
 * happened fails. Most entries build a BlockBehaviour.Properties chain inline, the four grid steel
 * blocks share a private helper, and a static block adds one lamp per DyeColor to an EnumMap.
 * Static initializers run top to bottom, so the map exists before the loop fills it.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.blocks.ClothBlock;
import com.norlatix.lwwwwmod.blocks.CorruptedMemoryBlock;
import com.norlatix.lwwwwmod.blocks.DeepCorruptedMemoryBlock;
import com.norlatix.lwwwwmod.blocks.EscapedMemoryBlock;
import com.norlatix.lwwwwmod.blocks.FantasyAltarBlock;
import com.norlatix.lwwwwmod.blocks.GGrassBlock;
import com.norlatix.lwwwwmod.blocks.GlowingMemoryBlock;
import com.norlatix.lwwwwmod.blocks.MagicCrystalFloraBlock;
import com.norlatix.lwwwwmod.blocks.MagicFlowerBlock;
import com.norlatix.lwwwwmod.blocks.MagicInfusionTableBlock;
import com.norlatix.lwwwwmod.blocks.NeonBaseBlock;
import com.norlatix.lwwwwmod.blocks.NeonCrimeBlock;
import com.norlatix.lwwwwmod.blocks.NeonDeceptionBlock;
import com.norlatix.lwwwwmod.blocks.NeonGridSteelBlock;
import com.norlatix.lwwwwmod.blocks.NeonLifeSteelBlock;
import com.norlatix.lwwwwmod.blocks.NeonVendingMachineBlock;
import com.norlatix.lwwwwmod.blocks.RedPortalBlock;
import com.norlatix.lwwwwmod.blocks.SoulAltarBlock;
import com.norlatix.lwwwwmod.blocks.SoulGlassBlock;
import com.norlatix.lwwwwmod.blocks.SoulGlassPaneBlock;
import com.norlatix.lwwwwmod.blocks.SpearBlock;
import com.norlatix.lwwwwmod.blocks.WhiteSeagrassBlock;
import com.norlatix.lwwwwmod.blocks.WindCrystalBlock;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every member is static and the class is used only through its fields. BLOCKS joins each name
 * passed to register with the namespace "lwwwwmod" to form the block id. DeferredRegister rejects
 * a name registered twice, so every string below must be unique, including the generated
 * neon_lamp_ names.
 */
public class BlockInit {

    // 1. 注册表
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "lwwwwmod");

    // 2. 方块注册
    public static final RegistryObject<Block> SOUL_GLASS_BLOCK = BLOCKS.register("soul_glass",
            () -> new SoulGlassBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283748_)
                    .m_60913_(1.5F, 1200.0F)
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()
                    .m_60953_((state) -> 7)
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * Uses exactly the same properties chain as SOUL_GLASS_BLOCK above, including the constant 7
     * from m_60953_ and the four always-false predicates. Only the block class differs, so a
     * change to one chain has to be copied to the other to keep the glass and its pane matching.
     */
    public static final RegistryObject<Block> SOUL_GLASS_PANE = BLOCKS.register("soul_glass_pane",
            () -> new SoulGlassPaneBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283748_)
                    .m_60913_(1.5F, 1200.0F)
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()
                    .m_60953_((state) -> 7)
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * The constructor reference is the supplier, so RedPortalBlock's no-argument constructor
     * decides all of its settings and none are configured in this file.
     */
    public static final RegistryObject<Block> RED_PORTAL_BLOCK = BLOCKS.register("red_portal",
            RedPortalBlock::new);

    /**
     * This chain has no predicates or lambdas, and it passes the single value 0.6F to m_60978_
     * instead of a pair to m_60913_.
     */
    public static final RegistryObject<Block> G_GRASS_BLOCK = BLOCKS.register("g_grass_block",
            () -> new GGrassBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283824_)
                    .m_60977_()
                    .m_60978_(0.6F)
                    .m_60918_(SoundType.f_222469_)
                    .m_60999_()));

    /**
     * A bare Block with no subclass, so its behaviour comes entirely from this chain. Its pair
     * 50.0F, 1200.0F has the largest first value in the file.
     */
    public static final RegistryObject<Block> G_STONE_BLOCK = BLOCKS.register("g_stone_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60913_(50.0F, 1200.0F)
                    .m_60999_()
                    .m_60918_(SoundType.f_154660_)));

    /**
     * Carries the four always-false predicates used by soul glass, but it has no m_60953_ lambda,
     * so no value here depends on its state.
     */
    public static final RegistryObject<Block> NEON_DECEPTION_BLOCK = BLOCKS.register("neon_deception",
            () -> new NeonDeceptionBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283808_)
                    .m_60913_(30.0F, 1200.0F)
                    .m_60999_()
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)
                    .m_60955_()
                    .m_60918_(SoundType.f_56744_)));

    /**
     * The m_60953_ lambda reads ACTIVATED through m_61143_ and returns 7 when it is true and 0
     * when it is false, so the value changes only when NeonBaseBlock switches that property. The
     * combination of -1.0F, 3600000.0F with m_155954_(-1.0F) and m_222994_() is shared with both
     * altars.
     */
    public static final RegistryObject<Block> NEON_BASE_BLOCK = BLOCKS.register("neon_base",
            () -> new NeonBaseBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(-1.0F, 3600000.0F)
                    .m_155954_(-1.0F)
                    .m_222994_()
                    .m_60918_(SoundType.f_56743_)
                    .m_60953_((state) -> state.m_61143_(NeonBaseBlock.ACTIVATED) ? 7 : 0)
                    .m_60999_()));

    /**
     * The m_60953_ lambda maps AFFINITY_STORED to one of three levels, testing from the highest
     * threshold down so that the first match wins.
     */
    public static final RegistryObject<Block> NEON_CRIME_BLOCK = BLOCKS.register("neon_crime",
            () -> new NeonCrimeBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(2.0F, 1200.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60999_()
                    .m_60953_((state) -> {
                        // The property value is unboxed to an int. For example, 0 gives 5, 2 gives
                        // 7 and 4 gives 10.
                        int aff = state.m_61143_(NeonCrimeBlock.AFFINITY_STORED);
                        // This test comes first so that any value of 3 or more, such as 3 or 6,
                        // returns 10 before the weaker test below could match it.
                        if (aff >= 3) return 10;
                        // Reached only for positive values below 3, that is 1 and 2, and both of
                        // them give 7.
                        if (aff > 0) return 7;
                        // Zero and any negative value fall through to the base level of 5.
                        return 5;
                    })));

    /**
     * The first value is -1.0F like the altars, but the second is only 6.0F, and this block has
     * neither m_155954_ nor m_222994_.
     */
    public static final RegistryObject<Block> SPEAR_BLOCK = BLOCKS.register("spear_block",
            () -> new SpearBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(-1.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * Shares the -1.0F, 3600000.0F combination with SOUL_ALTAR but has no m_60953_ lambda. Beyond
     * that, only the map color and the sound differ between the two altars.
     */
    public static final RegistryObject<Block> FANTASY_ALTAR = BLOCKS.register("fantasy_altar",
            () -> new FantasyAltarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60913_(-1.0F, 3600000.0F)
                    .m_155954_(-1.0F)
                    .m_222994_()
                    .m_60918_(SoundType.f_56742_)
                    .m_60955_()
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * Returns 10 while the ACTIVE property is true and 0 otherwise, so the value follows
     * SoulAltarBlock toggling ACTIVE.
     */
    public static final RegistryObject<Block> SOUL_ALTAR = BLOCKS.register("soul_altar",
            () -> new SoulAltarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(-1.0F, 3600000.0F)
                    .m_155954_(-1.0F)
                    .m_222994_()
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()
                    .m_60953_((state) -> state.m_61143_(SoulAltarBlock.ACTIVE) ? 10 : 0)
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * This lambda never returns 0: WORKING true gives 10 and false gives 4, so the table keeps a
     * nonzero value even when idle.
     */
    public static final RegistryObject<Block> MAGIC_INFUSION_TABLE = BLOCKS.register("magic_infusion_table",
            () -> new MagicInfusionTableBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(3.5F, 6.0F)
                    .m_60999_()
                    .m_60918_(SoundType.f_56742_)
                    .m_60955_()
                    .m_60953_((state) -> state.m_61143_(MagicInfusionTableBlock.WORKING) ? 10 : 4)
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * Typed RegistryObject<LiquidBlock> so callers get a LiquidBlock without a cast.
     * FluidInit.SOURCE_VOID_WATER is read only inside the supplier, when the register runs. Only
     * two predicates are set here, m_60924_ and m_60971_, both false. PushReaction.DESTROY is also
     * used by the two flora blocks.
     */
    public static final RegistryObject<LiquidBlock> VOID_WATER_BLOCK = BLOCKS.register("void_water",
            () -> new LiquidBlock(FluidInit.SOURCE_VOID_WATER, BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_280170_()
                    .m_60910_()
                    .m_222994_()
                    .m_60953_((s) -> 6)
                    .m_60955_()
                    .m_60924_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)
                    .m_60977_()
                    .m_60918_(SoundType.f_279557_)
                    .m_278166_(PushReaction.DESTROY)));

    /**
     * Adds a constant 4 from m_60953_ to the chain it shares with the processed, albino and grid
     * steel blocks: 25.0F, 1800.0F, f_56724_ and m_60999_.
     */
    public static final RegistryObject<Block> NEON_LIFE_STEEL_BLOCK = BLOCKS.register("neon_life_steel",
            () -> new NeonLifeSteelBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(25.0F, 1800.0F)
                    .m_60918_(SoundType.f_56724_)
                    .m_60953_((state) -> 4)
                    .m_60999_()));

    /**
     * Same chain as NEON_LIFE_STEEL_BLOCK but without the m_60953_ lambda, built as a plain Block.
     */
    public static final RegistryObject<Block> PROCESSED_NEON_LIFE_STEEL_BLOCK = BLOCKS.register("processed_neon_life_steel",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(25.0F, 1800.0F)
                    .m_60918_(SoundType.f_56724_)
                    .m_60999_()));

    /**
     * Differs from the processed variant only in its map color f_283811_, which is also what
     * getMapColorForDye returns for WHITE.
     */
    public static final RegistryObject<Block> ALBINO_NEON_LIFE_STEEL_BLOCK = BLOCKS.register("albino_neon_life_steel",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60913_(25.0F, 1800.0F)
                    .m_60918_(SoundType.f_56724_)
                    .m_60999_()));

    /**
     * Tint NONE is paired with f_283811_, the map color of the plain albino block.
     * gridSteelProperties is called inside the supplier, so its Properties are built only at
     * registration.
     */
    public static final RegistryObject<Block> ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK = BLOCKS.register("albino_striped_neon_life_steel",
            () -> new NeonGridSteelBlock(NeonGridSteelBlock.Tint.NONE, gridSteelProperties(MapColor.f_283811_)));

    /**
     * Each tinted variant uses the map color that getMapColorForDye returns for the dye of the
     * same name: f_283743_ for BLUE, f_283913_ for RED and f_283832_ for YELLOW.
     */
    public static final RegistryObject<Block> BLUE_ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK = BLOCKS.register("blue_albino_striped_neon_life_steel",
            () -> new NeonGridSteelBlock(NeonGridSteelBlock.Tint.BLUE, gridSteelProperties(MapColor.f_283743_)));

    public static final RegistryObject<Block> RED_ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK = BLOCKS.register("red_albino_striped_neon_life_steel",
            () -> new NeonGridSteelBlock(NeonGridSteelBlock.Tint.RED, gridSteelProperties(MapColor.f_283913_)));

    public static final RegistryObject<Block> YELLOW_ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK = BLOCKS.register("yellow_albino_striped_neon_life_steel",
            () -> new NeonGridSteelBlock(NeonGridSteelBlock.Tint.YELLOW, gridSteelProperties(MapColor.f_283832_)));

    /**
     * Returns a fresh Properties chain on every call, so the four grid steel blocks never share
     * one builder. Only the map color varies. The rest repeats the processed steel chain, but that
     * chain is written inline, so editing values here leaves those other steel blocks unchanged.
     */
    private static BlockBehaviour.Properties gridSteelProperties(MapColor mapColor) {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(mapColor)
                .m_60913_(25.0F, 1800.0F)
                .m_60918_(SoundType.f_56724_)
                .m_60999_();
    }

    /**
     * No subclass and no lambdas, so everything about this block comes from its chain, including
     * the pair 5.0F, 6.0F.
     */
    public static final RegistryObject<Block> VOID_INGOT_BLOCK = BLOCKS.register("void_ingot_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(5.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60999_()));

    /**
     * Has the four always-false predicates but no m_60955_. DEEP_CORRUPTED_MEMORY_BLOCK and
     * GLOWING_MEMORY_BLOCK are the other blocks that carry those predicates without it.
     */
    public static final RegistryObject<Block> NEON_VENDING_MACHINE = BLOCKS.register("neon_vending_machine",
            () -> new NeonVendingMachineBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(4.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60999_()
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * Returns a constant 3. Its map color f_283916_ is the one getMapColorForDye gives LIME, and
     * its pair 0.8F, 3.0F is reused by CLOTH_BLOCK.
     */
    public static final RegistryObject<Block> WIND_CRYSTAL_BLOCK = BLOCKS.register("wind_crystal",
            () -> new WindCrystalBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283916_)
                    .m_60913_(0.8F, 3.0F)
                    .m_60918_(SoundType.f_154654_)
                    .m_60955_()
                    .m_60953_((state) -> 3)
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * The chain is identical to DEEP_CORRUPTED_MEMORY_BLOCK's except for the m_60955_ call, which
     * only this one has.
     */
    public static final RegistryObject<Block> CORRUPTED_MEMORY_BLOCK = BLOCKS.register("corrupted_memory_block",
            () -> new com.norlatix.lwwwwmod.blocks.CorruptedMemoryBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(3.0F, 1200.0F)
                    .m_60918_(SoundType.f_154654_)
                    .m_60999_()
                    .m_60955_()
                    .m_60953_((state) -> 1)
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * Besides the block class, the only difference from the corrupted variant is the missing
     * m_60955_.
     */
    public static final RegistryObject<Block> DEEP_CORRUPTED_MEMORY_BLOCK = BLOCKS.register("deep_corrupted_memory_block",
            () -> new DeepCorruptedMemoryBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(3.0F, 1200.0F)
                    .m_60918_(SoundType.f_154654_)
                    .m_60999_()
                    .m_60953_((state) -> 1)
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * The only memory block that calls m_222994_ instead of m_60999_. It returns a constant 3 and
     * uses map color f_283927_ rather than the f_283889_ of the other three memory blocks.
     */
    public static final RegistryObject<Block> ESCAPED_MEMORY_BLOCK = BLOCKS.register("escaped_memory_block",
            () -> new EscapedMemoryBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(2.0F, 1200.0F)
                    .m_60918_(SoundType.f_154654_)
                    .m_222994_()
                    .m_60955_()
                    .m_60953_((s) -> 3)
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * Its constant 10 is the highest fixed value among the memory blocks, which otherwise use 1 or
     * 3.
     */
    public static final RegistryObject<Block> GLOWING_MEMORY_BLOCK = BLOCKS.register("glowing_memory_block",
            () -> new GlowingMemoryBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(3.0F, 1200.0F)
                    .m_60918_(SoundType.f_154654_)
                    .m_60999_()
                    .m_60953_((state) -> 10)
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * Sets no strength pair, only m_60910_ and m_60966_, together with PushReaction.DESTROY.
     * OffsetType.XZ is shared only with WHITE_SEAGRASS.
     */
    public static final RegistryObject<Block> MAGIC_FLOWER = BLOCKS.register("magic_flower",
            () -> new MagicFlowerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283915_)
                    .m_60910_()
                    .m_60966_()
                    .m_60918_(SoundType.f_56740_)
                    .m_278166_(PushReaction.DESTROY)
                    .m_222979_(BlockBehaviour.OffsetType.XZ)));

    /**
     * Matches the flower's chain except that it adds m_60977_, uses a different sound and sets no
     * offset type.
     */
    public static final RegistryObject<Block> MAGIC_CRYSTAL_FLORA = BLOCKS.register("magic_crystal_flora",
            () -> new MagicCrystalFloraBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283915_)
                    .m_60910_()
                    .m_60977_()
                    .m_60966_()
                    .m_60918_(SoundType.f_56758_)
                    .m_278166_(PushReaction.DESTROY)));

    /**
     * Passes 0.0F explicitly to m_60978_ and, unlike the two flora blocks, sets no PushReaction.
     */
    public static final RegistryObject<Block> WHITE_SEAGRASS = BLOCKS.register("white_seagrass",
            () -> new WhiteSeagrassBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60978_(0.0F)
                    .m_60918_(SoundType.f_56745_)
                    .m_60910_()
                    .m_60955_()
                    .m_60977_()
                    .m_222979_(BlockBehaviour.OffsetType.XZ)));

    /**
     * Uses the same 0.8F, 3.0F pair as the wind crystal and the same sound as the seagrass, along
     * with the four always-false predicates.
     */
    public static final RegistryObject<Block> CLOTH_BLOCK = BLOCKS.register("cloth",
            () -> new ClothBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283930_)
                    .m_60913_(0.8F, 3.0F)
                    .m_60918_(SoundType.f_56745_)
                    .m_60955_()
                    .m_60922_((state, getter, pos, type) -> false)
                    .m_60924_((state, getter, pos) -> false)
                    .m_60960_((state, getter, pos) -> false)
                    .m_60971_((state, getter, pos) -> false)));

    /**
     * Keyed by DyeColor and filled only by the static block below. Because static initializers run
     * in textual order, this declaration must stay above that block, or the put calls would find
     * the field still null. Iteration follows DyeColor declaration order.
     */
    public static final Map<DyeColor, RegistryObject<Block>> NEON_LAMPS = new EnumMap<>(DyeColor.class);

    static {
        // Runs once when the class loads. values() yields every dye constant, so the register
        // receives exactly one lamp per dye.
        for (DyeColor color : DyeColor.values()) {
            // The string from m_41065_ becomes the suffix of the registry name, so two dyes giving
            // the same string would collide in BLOCKS.
            String colorName = color.m_41065_();
            // Resolved here, outside the supplier, so each iteration's lambda captures its own
            // fixed MapColor. The locals are effectively final, which is what makes that capture
            // legal.
            MapColor mapColor = getMapColorForDye(color);
            // Each lamp gets a constant 15 from m_60953_, the largest such value in the file, plus
            // the four always-false predicates. register returns the handle at once, while the
            // Block itself is built later.
            RegistryObject<Block> block = BLOCKS.register("neon_lamp_" + colorName,
                    () -> new Block(BlockBehaviour.Properties.m_284310_()
                            .m_284180_(mapColor)
                            .m_60978_(0.6F)
                            .m_60918_(SoundType.f_56744_)
                            .m_60953_((state) -> 15)
                            .m_60955_()
                            .m_60922_((state, getter, pos, type) -> false)
                            .m_60924_((state, getter, pos) -> false)
                            .m_60960_((state, getter, pos) -> false)
                            .m_60971_((state, getter, pos) -> false)));
            // Stores the handle rather than a Block, so callers look up a color here and call get
            // only after registration. For example, NEON_LAMPS.get(DyeColor.RED) returns the
            // object registered as "neon_lamp_" plus RED's m_41065_ string.
            NEON_LAMPS.put(color, block);
        }
    }

    /**
     * A pure lookup from dye to map color, called once per dye by the static loop at class load.
     */
    private static MapColor getMapColorForDye(DyeColor color) {
        // The switch has sixteen cases and no default, so it compiles only while they cover every
        // DyeColor constant. Several values are shared with blocks above; for instance, PURPLE's
        // f_283889_ is also the map color of the soul altar, the vending machine and three of the
        // memory blocks.
        return switch (color) {
            case WHITE -> MapColor.f_283811_;
            case ORANGE -> MapColor.f_283750_;
            case MAGENTA -> MapColor.f_283931_;
            case LIGHT_BLUE -> MapColor.f_283869_;
            case YELLOW -> MapColor.f_283832_;
            case LIME -> MapColor.f_283916_;
            case PINK -> MapColor.f_283765_;
            case GRAY -> MapColor.f_283818_;
            case LIGHT_GRAY -> MapColor.f_283779_;
            case CYAN -> MapColor.f_283772_;
            case PURPLE -> MapColor.f_283889_;
            case BLUE -> MapColor.f_283743_;
            case BROWN -> MapColor.f_283748_;
            case GREEN -> MapColor.f_283784_;
            case RED -> MapColor.f_283913_;
            // BLACK maps to f_283927_, the same value used by the life steel, processed steel,
            // void ingot and escaped memory blocks.
            case BLACK -> MapColor.f_283927_;
        };
    }
}
