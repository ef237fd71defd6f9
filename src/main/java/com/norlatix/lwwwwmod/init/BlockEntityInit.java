/*
 * Declares the mod's block entity types in a deferred register under the "lwwwwmod" namespace, one
 * RegistryObject per type. Each supplier builds its type from a constructor reference and the
 * array of blocks it may attach to. It then calls m_58966_ with null, which passes no data-fixer
 * type. Ten types each bind one block, and the neon grid steel type is shared by four coloured
 * steel blocks. Because BlockInit's get() calls sit inside the suppliers, they run only when the
 * register creates each entry, not when this class loads. The referenced blocks must therefore
 * already exist by then.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.blockentity.ClothBlockEntity;
import com.norlatix.lwwwwmod.blockentity.EscapedMemoryBlockEntity;
import com.norlatix.lwwwwmod.blockentity.FantasyAltarBlockEntity;
import com.norlatix.lwwwwmod.blockentity.GlowingMemoryBlockEntity;
import com.norlatix.lwwwwmod.blockentity.MagicFlowerBlockEntity;
import com.norlatix.lwwwwmod.blockentity.MagicInfusionTableBlockEntity;
import com.norlatix.lwwwwmod.blockentity.NeonDeceptionBlockEntity;
import com.norlatix.lwwwwmod.blockentity.NeonGridSteelBlockEntity;
import com.norlatix.lwwwwmod.blockentity.NeonVendingMachineBlockEntity;
import com.norlatix.lwwwwmod.blockentity.SoulAltarBlockEntity;
import com.norlatix.lwwwwmod.blockentity.SpearBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registry fields. Callers reach a type through its RegistryObject's get(),
 * which resolves only after the deferred register has created the entry. A block entity of a given
 * type is valid only on the blocks listed in its builder array, so adding a new block variant
 * means appending it there.
 */
public class BlockEntityInit {
    /**
     * Entries added here are created only after this register is attached to an event bus. The
     * string passed to each register call becomes the path of the registry name under "lwwwwmod",
     * so each must be unique within this register. Changing one changes the identifier saved with
     * placed block entities.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "lwwwwmod");

    // 霓虹欺诈体方块的方块实体类型
    public static final RegistryObject<BlockEntityType<NeonDeceptionBlockEntity>> NEON_DECEPTION_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("neon_deception_block_entity",
                    () -> BlockEntityType.Builder.m_155273_(NeonDeceptionBlockEntity::new, new Block[]{BlockInit.NEON_DECEPTION_BLOCK.get()})
                            .m_58966_(null));

    // 矛碰撞体的方块实体类型
    public static final RegistryObject<BlockEntityType<SpearBlockEntity>> SPEAR_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("spear_block_entity",
                    () -> BlockEntityType.Builder.m_155273_(SpearBlockEntity::new, new Block[]{BlockInit.SPEAR_BLOCK.get()})
                            .m_58966_(null));

    // 幻想祭坛方块实体类型
    public static final RegistryObject<BlockEntityType<FantasyAltarBlockEntity>> FANTASY_ALTAR_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("fantasy_altar_block_entity",
                    () -> BlockEntityType.Builder.m_155273_(FantasyAltarBlockEntity::new, new Block[]{BlockInit.FANTASY_ALTAR.get()})
                            .m_58966_(null));
    
    // 灵魂祭坛方块实体类型
    public static final RegistryObject<BlockEntityType<SoulAltarBlockEntity>> SOUL_ALTAR_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("soul_altar_block_entity",
                    () -> BlockEntityType.Builder.m_155273_(SoulAltarBlockEntity::new, new Block[]{BlockInit.SOUL_ALTAR.get()})
                            .m_58966_(null));
    
    // 布匹方块实体类型
    public static final RegistryObject<BlockEntityType<ClothBlockEntity>> CLOTH_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("cloth_block_entity",
                    () -> BlockEntityType.Builder.m_155273_(ClothBlockEntity::new, new Block[]{BlockInit.CLOTH_BLOCK.get()})
                            .m_58966_(null));
    
    // 逃逸记忆块方块实体类型
    public static final RegistryObject<BlockEntityType<EscapedMemoryBlockEntity>> ESCAPED_MEMORY_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("escaped_memory_block_entity",
                    () -> BlockEntityType.Builder.m_155273_(EscapedMemoryBlockEntity::new, new Block[]{BlockInit.ESCAPED_MEMORY_BLOCK.get()})
                            .m_58966_(null));
    
    // 魔法花方块实体类型
    public static final RegistryObject<BlockEntityType<MagicFlowerBlockEntity>> MAGIC_FLOWER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("magic_flower_block_entity",
                    () -> BlockEntityType.Builder.m_155273_(MagicFlowerBlockEntity::new, new Block[]{BlockInit.MAGIC_FLOWER.get()})
                            .m_58966_(null));
    
    // 魔法融入台方块实体类型
    public static final RegistryObject<BlockEntityType<MagicInfusionTableBlockEntity>> MAGIC_INFUSION_TABLE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("magic_infusion_table_block_entity",
                    () -> BlockEntityType.Builder.m_155273_(MagicInfusionTableBlockEntity::new, new Block[]{BlockInit.MAGIC_INFUSION_TABLE.get()})
                            .m_58966_(null));
    
    // 记忆流块方块实体类型
    public static final RegistryObject<BlockEntityType<GlowingMemoryBlockEntity>> GLOWING_MEMORY_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("glowing_memory_block_entity",
                    () -> BlockEntityType.Builder.m_155273_(GlowingMemoryBlockEntity::new, new Block[]{BlockInit.GLOWING_MEMORY_BLOCK.get()})
                            .m_58966_(null));
    
    // 霓虹贩卖机方块实体类型
    public static final RegistryObject<BlockEntityType<NeonVendingMachineBlockEntity>> NEON_VENDING_MACHINE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("neon_vending_machine_block_entity",
                    () -> BlockEntityType.Builder.m_155273_(NeonVendingMachineBlockEntity::new, new Block[]{BlockInit.NEON_VENDING_MACHINE.get()})
                            .m_58966_(null));
    
    // 霓虹网格钢板方块实体类型（所有钢板方块共享）
    public static final RegistryObject<BlockEntityType<NeonGridSteelBlockEntity>> NEON_GRID_STEEL_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("neon_grid_steel_block_entity",
                    () -> BlockEntityType.Builder.m_155273_(NeonGridSteelBlockEntity::new, new Block[]{
                            BlockInit.ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK.get(),
                            BlockInit.BLUE_ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK.get(),
                            BlockInit.RED_ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK.get(),
                            BlockInit.YELLOW_ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK.get()})
                            .m_58966_(null));
}
