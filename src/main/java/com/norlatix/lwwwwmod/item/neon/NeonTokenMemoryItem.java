/*
 * Wearable curio that gives its wearer a flat luck bonus and puts the mod's void-erosion effect on
 * anything a wearing player hurts. The constructor subscribes the item instance to the Forge event
 * bus. onAttack then sees every LivingHurtEvent in the game and keeps only player attackers who
 * have this exact item in a Curios slot. SecretCache decides whether it can be equipped. The
 * tooltip shows the item's description first, then SecretCache's lines.
 */
package com.norlatix.lwwwwmod.item.neon;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 逐梦者的凭证
 *
 * 核心效果：
 * 1. 提高运气属性（+5）
 * 2. 攻击时使目标获得"虚蚀"状态（60秒）
 */
public class NeonTokenMemoryItem extends Item implements ICurioItem {

    // 配置参数
    private static final double LUCK_BONUS = 5.0;
    private static final int VOID_EROSION_DURATION_SECONDS = 60; // 60秒
    /**
     * Effect durations are counted in ticks at 20 per second, so 60 seconds becomes 60 * 20 = 1200
     * ticks.
     */
    private static final int VOID_EROSION_DURATION_TICKS = VOID_EROSION_DURATION_SECONDS * 20; // 1200 ticks
    /**
     * Amplifier 0 is the effect's first level, and each +1 adds one level.
     */
    private static final int VOID_EROSION_AMPLIFIER = 0; // 虚蚀等级

    /**
     * The bus registration in this constructor is the only thing that connects onAttack to the
     * game. Apart from that handler, the item works only through its attribute modifiers.
     */
    public NeonTokenMemoryItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC)
                .m_41486_());

        // 注册事件监听（只注册本类事件）
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /**
     * Returning true lets Curios equip the item straight from a use action in hand.
     */
    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquip(top.theillusivec4.curios.api.SlotContext slotContext, ItemStack stack) {
        // SecretCache alone decides whether it can be equipped. This item adds no check that only
        // one copy is worn.
        return com.norlatix.lwwwwmod.util.SecretCache.canEquip(slotContext, stack);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        // A new map is built on every call and holds only the luck modifier. The modifier is keyed
        // by the uuid the caller passes in, so the caller can identify it by that id.
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();

        // 提高运气属性 +5
        modifiers.put(Attributes.f_22286_,
                new AttributeModifier(uuid, "NeonTokenMemoryLuckBonus", LUCK_BONUS, AttributeModifier.Operation.ADDITION));

        return modifiers;
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // 饰品穿戴时不需要额外逻辑
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // 饰品卸下时不需要额外逻辑
    }

    @SubscribeEvent
    public void onAttack(LivingHurtEvent event) {
        // 玩家攻击时施加虚蚀状态
        if (event.getSource().m_7639_() instanceof Player attacker) {
            // Targets whose m_21224_ check is true are skipped, before the Curios lookup runs.
            if (event.getEntity().m_21224_()) return;

            // 检查玩家是否佩戴此物品
            if (!isWearingToken(attacker)) return;

            // 给被攻击的目标施加虚蚀状态
            LivingEntity target = event.getEntity();
            // Every qualifying hit applies the effect with the full 1200 ticks. The two flags
            // follow the order SpreadGoldenHeartItem labels as ambient off and particles on.
            target.m_7292_(new MobEffectInstance(
                    EffectInit.VOID_EROSION.get(),
                    VOID_EROSION_DURATION_TICKS,
                    VOID_EROSION_AMPLIFIER,
                    false,
                    true
            ));
        }
    }

    private boolean isWearingToken(Player player) {
        // An empty Optional means the player has no Curios inventory, which counts as not wearing
        // the item. findFirstCurio matches on this item instance.
        return CuriosApi.getCuriosInventory(player).map(handler -> {
            return handler.findFirstCurio(this).isPresent();
        }).orElse(false);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The order here sets the tooltip layout: this description first, then whatever the base
        // item adds, then SecretCache's lines.
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_token_memory.desc"));
        super.m_7373_(stack, level, tooltip, flag);
        // 追加秘境匹配显示
        com.norlatix.lwwwwmod.util.SecretCache.appendTooltip(tooltip);
    }
}
