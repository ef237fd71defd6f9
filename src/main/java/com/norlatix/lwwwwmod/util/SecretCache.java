/*
 * Limits how many items tagged lwwwwmod:secret_cache an entity may wear in Curios slots at once.
 * The limit is stored in the SECRET_CACHE_LIMIT attribute. getMax reads it, rounded and clamped.
 * setMax, addMax and increaseMax write it through m_22100_. canEquip combines the tag test, a
 * check of the target slot and countEquipped, which sums tagged stacks over all Curios slots.
 */
package com.norlatix.lwwwwmod.util;

import com.norlatix.lwwwwmod.attributes.SecretCacheAttribute;
import com.norlatix.lwwwwmod.client.SecretCacheTooltip;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * 秘密缓存（secret_cache）相关共通工具。
 *
 * 规则：
 * - 带 secret_cache 标签的饰品同时装备的数量受上限限制。
 * - 上限来自 SECRET_CACHE_LIMIT 属性，限制在 DEFAULT_MAX..ABSOLUTE_MAX 之间。
 * <p>
 * 本类典型用法：
 * <ul>
 *   <li>装备许可判定：{@link #canEquip(SlotContext, ItemStack)}</li>
 *   <li>装备计数：{@link #countEquipped(LivingEntity, SlotContext)}</li>
 *   <li>tooltip：{@link #appendTooltip(List)}</li>
 * </ul>
 */
public final class SecretCache {

    /** 默认上限。 */
    public static final int DEFAULT_MAX = 1;
    /** 上限的最大值。 */
    public static final int ABSOLUTE_MAX = 100;
    /** {@link #increaseMax(ServerPlayer)} 能提升到的最大值。 */
    public static final int FRUIT_MAX = 5;

    /**
     * Membership in this item tag alone decides what counts as a secret_cache.
     */
    private static final TagKey<Item> SECRET_CACHE_TAG =
            ItemTags.create(new ResourceLocation("lwwwwmod", "secret_cache"));

    private SecretCache() {}

    // ==================== 标签判定 ====================

    /**
     * 此物品是否有 secret_cache 标签。
     */
    public static boolean isSecretCache(ItemStack stack) {
        // A null stack is rejected before any call is made on it, so callers can pass raw slot
        // contents.
        return stack != null && !stack.m_41619_() && stack.m_204117_(SECRET_CACHE_TAG);
    }

    // ==================== 数值来源 ====================

    /**
     * 可同时装备的 secret_cache 数量上限。
     * 读取 SECRET_CACHE_LIMIT 属性值，四舍五入后限制在 DEFAULT_MAX..ABSOLUTE_MAX；
     * 没有实体或属性时返回 DEFAULT_MAX。
     */
    public static int getMax(LivingEntity wearer) {
        if (wearer == null) return DEFAULT_MAX;
        AttributeInstance attr = wearer.m_21051_(SecretCacheAttribute.SECRET_CACHE_LIMIT.get());
        if (attr == null) return DEFAULT_MAX;
        // Round, then clamp: an attribute value of 2.6 gives 3, and 0.4 or any negative value
        // still gives DEFAULT_MAX, 1.
        return Mth.m_14045_((int) Math.round(attr.m_22135_()), DEFAULT_MAX, ABSOLUTE_MAX);
    }

    /** 设置玩家的 secret_cache 上限属性（server 端用）。 */
    public static void setMax(ServerPlayer player, int max) {
        AttributeInstance attr = player.m_21051_(SecretCacheAttribute.SECRET_CACHE_LIMIT.get());
        if (attr != null) {
            // The requested value is clamped to 1..100 before it is written, so setMax(player, 0)
            // stores 1.
            attr.m_22100_(Mth.m_14045_(max, DEFAULT_MAX, ABSOLUTE_MAX));
        }
    }

    /** 在当前上限上增加 delta（负数按 0 处理），返回新上限。 */
    public static int addMax(ServerPlayer player, int delta) {
        AttributeInstance attr = player.m_21051_(SecretCacheAttribute.SECRET_CACHE_LIMIT.get());
        // With no attribute, nothing is written and getMax reports DEFAULT_MAX.
        if (attr == null) return getMax(player);
        int cur = Mth.m_14045_((int) Math.round(attr.m_22135_()), DEFAULT_MAX, ABSOLUTE_MAX);
        // A negative delta adds nothing, and the sum is clamped again: cur 99 with delta 5 gives
        // 100, and delta -3 keeps 99.
        int newMax = Mth.m_14045_(cur + Math.max(0, delta), DEFAULT_MAX, ABSOLUTE_MAX);
        attr.m_22100_(newMax);
        return newMax;
    }

    /** 上限 +1，已达到 FRUIT_MAX 时不变并返回 false。 */
    public static boolean increaseMax(ServerPlayer player) {
        AttributeInstance attr = player.m_21051_(SecretCacheAttribute.SECRET_CACHE_LIMIT.get());
        if (attr == null) return false;
        int cur = Mth.m_14045_((int) Math.round(attr.m_22135_()), DEFAULT_MAX, ABSOLUTE_MAX);
        // The cap tests the clamped value, so a limit raised past FRUIT_MAX by addMax or setMax is
        // left alone. From 4 this writes 5; at 5 it returns false.
        if (cur >= FRUIT_MAX) return false;
        attr.m_22100_(cur + 1);
        return true;
    }

    // ==================== 装备判定 ====================

    /**
     * 是否能装备此 ItemStack。
     * <p>
     * 非 secret_cache 物品、没有实体或目标槽位已是 secret_cache 时直接允许；
     * 否则已装备数量需小于上限。
     */
    public static boolean canEquip(SlotContext slotContext, ItemStack stack) {
        if (!isSecretCache(stack)) return true;
        LivingEntity wearer = slotContext.entity();
        if (wearer == null) return true;
        // Replacing a secret_cache that already sits in the target slot keeps the total unchanged,
        // so it is allowed even at the limit.
        if (hasSecretCacheInSlot(slotContext)) return true;
        // The count leaves out the target slot and the moving stack. For example, with a limit of
        // 2 and one cache worn elsewhere, 1 < 2 allows equipping.
        int equipped = countEquipped(wearer, slotContext, stack);
        int max = getMax(wearer);
        return equipped < max;
    }

    /**
     * 数 wearer 已装备饰品中含的 secret_cache 数量。排除 exclude 所在槽。
     */
    public static int countEquipped(LivingEntity wearer, SlotContext exclude) {
        return countEquipped(wearer, exclude, null);
    }

    /**
     * When given, moving is skipped by reference so that a stack being moved between curio slots
     * is not counted as already worn. The public overload passes null.
     */
    private static int countEquipped(LivingEntity wearer, SlotContext exclude, ItemStack moving) {
        if (wearer == null) return 0;
        return CuriosApi.getCuriosInventory(wearer).map(handler -> {
            int count = 0;
            for (var e : handler.getCurios().entrySet()) {
                String identifier = e.getKey();
                ICurioStacksHandler stacks = e.getValue();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    if (exclude != null && identifier.equals(exclude.identifier()) && i == exclude.index()) continue;
                    ItemStack s = stacks.getStacks().getStackInSlot(i);
                    if (moving != null && s == moving) continue;
                    // Each tagged stack adds its m_41613_ value rather than 1 per slot.
                    if (isSecretCache(s)) count += s.m_41613_();
                }
            }
            return count;
        }).orElse(0);
    }

    private static boolean hasSecretCacheInSlot(SlotContext slotContext) {
        LivingEntity wearer = slotContext.entity();
        if (wearer == null) return false;
        return CuriosApi.getCuriosInventory(wearer).map(handler -> {
            ICurioStacksHandler stacks = handler.getCurios().get(slotContext.identifier());
            if (stacks == null) return false;
            int index = slotContext.index();
            // An unknown slot identifier or an out-of-range index counts as no secret_cache, so
            // canEquip goes on to counting.
            if (index < 0 || index >= stacks.getSlots()) return false;
            return isSecretCache(stacks.getStacks().getStackInSlot(index));
        }).orElse(false);
    }

    // ==================== tooltip (client-only) ====================

    /**
     * 追加 secret_cache 相关 tooltip，只在客户端执行。
     */
    public static void appendTooltip(List<Component> tooltip) {
        // The nested supplier defers touching SecretCacheTooltip until the client side is
        // confirmed, so a dedicated server never loads that class.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SecretCacheTooltip.append(tooltip));
    }
}
