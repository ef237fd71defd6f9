/*
 * Registers a red portal block and its block item under the mod id. init() attaches both registers
 * to the mod event bus and then runs ModDimensions.register().
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.blocks.RedPortalBlock;
import com.norlatix.lwwwwmod.dimension.ModDimensions;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSetup {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "lwwwwmod");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "lwwwwmod");

    // Blocks
    public static final RegistryObject<Block> RED_PORTAL_BLOCK = BLOCKS.register("red_portal", RedPortalBlock::new);

    // Items
    static {
        // The item is never stored in a field. Its supplier calls RED_PORTAL_BLOCK.get(), which
        // works because blocks are registered before items.
        ITEMS.register("red_portal", () -> new BlockItem(RED_PORTAL_BLOCK.get(), new Item.Properties()));
    }

    /**
     * This must run while the mod is being constructed, before registry events fire.
     */
    public static void init() {
        var bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);

        // 注册维度
        ModDimensions.register();
    }
}
