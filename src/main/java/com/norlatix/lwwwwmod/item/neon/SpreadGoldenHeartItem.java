/*
 * Curio that raises max health and neon affinity while worn and rewards fully charged attacks by
 * stacking the wearer's absorption effect. The constructor subscribes the instance to the Forge
 * bus, so onAttack sees every LivingHurtEvent. It keeps only player attackers who wear this item
 * and whose m_36403_ charge is full, and passes them to applyAbsorptionEffect. That method raises
 * the absorption amplifier by one per hit up to a cap and tops the duration back up to 30 seconds.
 * Only one copy may be equipped at a time.
 */
package com.norlatix.lwwwwmod.item.neon;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.util.CurioEquipRules;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
 * 金心护符
 *
 * 核心效果：
 * 1. 满蓄力攻击时给予一层伤害吸收
 * 2. 每级+2颗心，最多10级 = +20颗心
 * 3. 持续时间不足30s时刷新到30s
 * 4. 提高最大生命值 +20
 * 5. 提高霓虹亲和度属性 +1点
 */
public class SpreadGoldenHeartItem extends Item implements ICurioItem {
    
    // 配置参数
    private static final int MAX_AMPLIFIER = 9; // 伤害吸收最大等级（10级）
    private static final int DURATION_SECONDS = 30; // 标准持续时间（秒）
    /**
     * 30 seconds at 20 ticks per second gives 600 ticks, the minimum the duration is topped up to.
     */
    private static final int DURATION_TICKS = DURATION_SECONDS * 20; // 标准持续时间（ticks）

    // 饰品属性
    private static final double HEALTH_BONUS = 20.0; // 最大生命上限 +20
    /**
     * Adds 1 to the same affinity attribute that NeonTotemItem reads, so with a mode-0 totem worn,
     * the total affinity and the luck bonus both rise by 1.
     */
    private static final double NEON_AFFINITY_BONUS = 1.0; // 霓虹亲和度 +1

    public SpreadGoldenHeartItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.UNCOMMON));
        
        // 注册事件监听（只注册本类事件）
        MinecraftForge.EVENT_BUS.register(this);
    }
    
    /**
     * 佩戴者满蓄力攻击时叠加伤害吸收
     */
    @SubscribeEvent
    public void onAttack(LivingHurtEvent event) {
        // 玩家攻击时触发
        if (event.getSource().m_7639_() instanceof Player attacker) {
            // Targets whose m_21224_ check is true are skipped, before the Curios lookup and the
            // charge check run.
            if (event.getEntity().m_21224_()) return;

            // 检查玩家是否佩戴此饰品
            if (!isWearingCharm(attacker)) return;

            // 检查是否是满蓄力攻击
            float attackStrength = attacker.m_36403_(0.0f);
            // Using 0.999 rather than 1.0 leaves room for float rounding, so a full charge still
            // passes.
            if (attackStrength < 0.999f) return; // 未满蓄力，不触发

            // 给玩家添加伤害吸收效果
            applyAbsorptionEffect(attacker);
        }
    }

    private boolean isWearingCharm(Player player) {
        // An empty Curios Optional counts as not wearing the item.
        return CuriosApi.getCuriosInventory(player).map(handler -> {
            return handler.findFirstCurio(this).isPresent();
        }).orElse(false);
    }

    private void applyAbsorptionEffect(Player player) {
        // 获取当前吸收效果
        MobEffectInstance current = player.m_21124_(MobEffects.f_19617_);

        int newAmplifier;
        int newDuration;

        // Worked example: amplifier 3 with 400 ticks left becomes amplifier 4 with 600 ticks.
        // Amplifier 9 with 800 ticks stays at 9 with 800 ticks, because of the cap and the kept
        // remaining time.
        if (current != null) {
            // 提升一级（每级+2颗心），最多10级
            newAmplifier = Math.min(current.m_19564_() + 1, MAX_AMPLIFIER);
            // 不足标准持续时间时刷新，否则保留剩余时间
            if (current.m_19557_() < DURATION_TICKS) {
                newDuration = DURATION_TICKS;
            } else {
                newDuration = current.m_19557_();
            }
        } else {
            // 新获得，从0级开始
            newAmplifier = 0;
            // With no absorption active, the first fully charged hit starts at amplifier 0 for 600
            // ticks.
            newDuration = DURATION_TICKS;
        }

        // 添加/更新吸收效果（显示粒子和图标）
        MobEffectInstance newEffect = new MobEffectInstance(
                MobEffects.f_19617_,
                newDuration,
                newAmplifier,
                false, // ambient
                true,  // showParticles
                true   // showIcon
        );

        // Adding this instance is how the stack is raised; nothing else in this class touches
        // absorption.
        player.m_7292_(newEffect);
    }

    
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        // A new map with two ADDITION modifiers under the caller's uuid, worth 20 and 1.
        Multimap<Attribute, AttributeModifier> map = HashMultimap.create();

        // 提高最大生命上限 +20
        map.put(Attributes.f_22276_,
                new AttributeModifier(uuid, "SpreadGoldenHeartHealthBonus", HEALTH_BONUS, AttributeModifier.Operation.ADDITION));

        // 提高霓虹亲和度属性 +1
        map.put(NeonAffinityAttribute.NEON_AFFINITY.get(),
                new AttributeModifier(uuid, "SpreadGoldenHeartNeonAffinity", NEON_AFFINITY_BONUS, AttributeModifier.Operation.ADDITION));

        return map;
    }

    /**
     * Only the duplicate check applies; unlike the neon token items, this one does not consult
     * SecretCache.
     */
    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // 同款只能装备一个
        return !CurioEquipRules.hasSameCurioEquipped(slotContext, stack);
    }
    
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
    
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // 效果描述
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.spread_golden_heart.effect"));
        // The effect description comes first, then the base lines, then the uniqueness note; no
        // SecretCache lines are appended here.
        super.m_7373_(stack, level, tooltip, flag);
        
        // 规则标识：同款只能装备一个
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.unique"));
    }
}
