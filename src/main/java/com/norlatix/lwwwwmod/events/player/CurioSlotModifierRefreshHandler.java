/*
 * Rebuilds the transient Curios slot modifiers for a server player from the curios the player is
 * actually wearing. refresh first gathers every UUID that a slot or one of this mod's items could
 * use. It then computes the SlotAttribute modifiers the equipped stacks should give, keyed by the
 * identifier of the slot type they change. Matching transient modifiers are removed, the expected
 * set is added back, and each slot type is recomputed. Permanent modifiers are never removed.
 */
package com.norlatix.lwwwwmod.events.player;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.item.anti_neon.UnmovingBeltItem;
import com.norlatix.lwwwwmod.item.neon.NeonDataDisplayItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotAttribute;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * 按真实装备状态重新对齐 Curios 饰品栏的槽位 modifier, 防止残留的非永久 modifier 一直保留。
 * <p>
 * 在死亡掉落（HIGH 优先级）、复活和登录时各刷新一次：
 * <ol>
 *   <li>收集各饰品栏类型下所有可能的槽位 UUID 以及本 mod 饰品使用的 UUID,
 *       移除对应的非永久 modifier。</li>
 *   <li>再按当前实际装备的饰品重新 {@code addTransientSlotModifiers}。</li>
 *   <li>清空缓存并调用 {@code update()}, 使属性与真实装备一致。</li>
 * </ol>
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class CurioSlotModifierRefreshHandler {

    /**
     * 为每种饰品栏类型预先生成槽位 UUID 时的 slot index 上限。
     */
    private static final int MAX_SLOT_INDEX = 256;

    /**
     * 以 HIGH 优先级在死亡掉落时刷新一次。
     *
     * @param event 死亡掉落事件
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDrops(LivingDropsEvent event) {
        // Deaths of non-player entities are ignored. HIGH priority runs this before listeners at
        // the default priority.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        refresh(player);
    }

    /**
     * 复活时刷新一次。
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refresh(player);
        }
    }

    /**
     * 登录时刷新一次。
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refresh(player);
        }
    }

    /**
     * 核心整理逻辑：按真实装备态重新写入瞬时 modifier，并触发 update。
     *
     * @param player 服务端玩家
     */
    private static void refresh(ServerPlayer player) {
        // A player without a Curios inventory is left unchanged.
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            Set<UUID> slotUuids = new HashSet<>();
            Multimap<String, AttributeModifier> expected = HashMultimap.create();

            for (String identifier : handler.getCurios().keySet()) {
                // Computes MAX_SLOT_INDEX UUIDs for every identifier; for example, 10 slot types
                // give 2,560 candidates on each refresh.
                for (int i = 0; i < MAX_SLOT_INDEX; i++) {
                    slotUuids.add(CuriosApi.getSlotUuid(new SlotContext(identifier, player, i, false, true)));
                }
            }

            for (Map.Entry<String, ICurioStacksHandler> entry : handler.getCurios().entrySet()) {
                String identifier = entry.getKey();
                ICurioStacksHandler stacksHandler = entry.getValue();
                IDynamicStackHandler stacks = stacksHandler.getStacks();
                NonNullList<Boolean> renders = stacksHandler.getRenders();

                // Empty slots give no modifiers, so a slot type fed only by empty stacks ends up
                // with no expected entry.
                for (int i = 0; i < stacks.getSlots(); i++) {
                    ItemStack stack = stacks.getStackInSlot(i);
                    if (!stack.m_41619_()) {
                        SlotContext slotContext = new SlotContext(identifier, player, i, false,
                                renders.size() > i && renders.get(i));
                        UUID uuid = CuriosApi.getSlotUuid(slotContext);
                        Multimap<Attribute, AttributeModifier> modifiers =
                                CuriosApi.getAttributeModifiers(slotContext, uuid, stack);

                        for (Attribute attribute : modifiers.keySet()) {
                            if (attribute instanceof SlotAttribute slotAttribute) {
                                // Only slot-count modifiers are kept, keyed by the slot type they
                                // target rather than the slot holding the item; HashMultimap
                                // merges identical pairs under one identifier.
                                expected.putAll(slotAttribute.getIdentifier(), modifiers.get(attribute));
                            }
                        }
                    }
                }
            }

            // This mod's own modifier UUIDs are added as candidates so that leftovers from these
            // items are cleared as well.
            slotUuids.add(NeonDataDisplayItem.HEAD_SLOT_MODIFIER_UUID);
            slotUuids.add(UnmovingBeltItem.HANDS_SLOT_MODIFIER_UUID);
            slotUuids.add(UnmovingBeltItem.RING_SLOT_MODIFIER_UUID);

            for (UUID uuid : slotUuids) {
                for (ICurioStacksHandler stacksHandler : handler.getCurios().values()) {
                    AttributeModifier modifier = stacksHandler.getModifiers().get(uuid);
                    // Checking against getPermanentModifiers keeps permanent modifiers; only
                    // transient ones with a matching UUID are removed.
                    if (modifier != null && !stacksHandler.getPermanentModifiers().contains(modifier)) {
                        stacksHandler.removeModifier(uuid);
                    }
                }
            }

            // Must come after the removal loop; otherwise the removal would delete the modifiers
            // just added.
            handler.addTransientSlotModifiers(expected);

            for (ICurioStacksHandler stacksHandler : handler.getCurios().values()) {
                // The cache is cleared before update() on every slot type, so slot counts are
                // recomputed from the current modifiers.
                stacksHandler.getCachedModifiers().clear();
                stacksHandler.update();
            }
        });
    }
}
