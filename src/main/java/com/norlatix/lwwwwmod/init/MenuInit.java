/*
 * Registers three menu types under the lwwwwmod namespace through one Forge DeferredRegister. Each
 * is built by IForgeMenuType.create from a menu constructor, which lets the client side rebuild
 * the menu from the extra data sent when it is opened.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.menu.MagicInfusionTableMenu;
import com.norlatix.lwwwwmod.menu.OrigaTradeMenu;
import com.norlatix.lwwwwmod.menu.OrimiTradeMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Each constructor reference passed to IForgeMenuType.create must accept a window id, the player
 * inventory and a FriendlyByteBuf. MENUS must be attached to the mod event bus before these
 * handles resolve.
 */
public class MenuInit {
    // 注册器（指定MenuType和modId）
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "lwwwwmod");


    //奥里嘉交易界面注册
    public static final RegistryObject<MenuType<OrigaTradeMenu>> ORIGA_TRADE_MENU =
            MENUS.register("origa_trade", () ->
                    IForgeMenuType.create(OrigaTradeMenu::new)
            );

    //奥里米交易界面注册
    public static final RegistryObject<MenuType<OrimiTradeMenu>> ORIMI_TRADE_MENU =
            MENUS.register("orimi_trade", () ->
                    IForgeMenuType.create(OrimiTradeMenu::new)
            );

    //魔力注入台GUI注册
    public static final RegistryObject<MenuType<MagicInfusionTableMenu>> MAGIC_INFUSION_TABLE_MENU =
            MENUS.register("magic_infusion_table", () ->
                    IForgeMenuType.create(MagicInfusionTableMenu::new)
            );
}
