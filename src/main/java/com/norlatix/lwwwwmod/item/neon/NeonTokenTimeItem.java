/*
 * Curio that cancels its wearer's death once and then recharges over time, using the stack's
 * damage value as a charge meter where 0 means ready. onLivingDeath receives events through the
 * Forge bus registration made in the constructor. It looks for a ready token in the player's
 * Curios inventory, sets that token's damage to 99, cancels the death and partly restores the
 * player. curioTick then lowers the damage by 1 every 20 game ticks on the server until it is back
 * at 0.
 */
package com.norlatix.lwwwwmod.item.neon;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 时光的回忆
 *
 * 核心效果：
 * 1. 防止一次致死伤害
 * 2. 使用后伤害值设为99
 * 3. 之后以每1秒1点的速度恢复伤害值
 */
public class NeonTokenTimeItem extends Item implements ICurioItem {

    /**
     * This value is used both for the durability property and for getMaxDamage, so a spent token
     * sits at 99 out of 100.
     */
    private static final int MAX_DAMAGE = 100;
    private static final int REPAIR_AMOUNT_PER_TICK = 1;
    /**
     * Repair happens once per 20-tick interval, not every tick. A token at 99 needs 99 intervals,
     * about 99 seconds, before it is ready again.
     */
    private static final int REPAIR_INTERVAL_TICKS = 20; // 1秒 = 20 ticks

    public NeonTokenTimeItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC)
                .m_41486_()
                .m_41503_(MAX_DAMAGE));

        // 注册事件监听（只注册本类事件）
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return true;
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        return MAX_DAMAGE;
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // 如果事件已被取消，不再处理
        if (event.isCanceled()) return;

        LivingEntity entity = event.getEntity();

        // 检查是否是玩家死亡
        if (!(entity instanceof Player player)) return;

        Level level = player.m_9236_();
        if (level.m_5776_()) return; // 仅在服务端处理

        // 检查玩家是否佩戴可用的此物品（每个饰品栏最多使用一个）
        AtomicBoolean hasToken = new AtomicBoolean(false);
        // A player without a Curios inventory is skipped and hasToken stays false. AtomicBoolean
        // is used because code inside the lambdas cannot assign a local variable.
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            handler.getCurios().forEach((id, slotInventory) -> {
                for (int i = 0; i < slotInventory.getSlots(); i++) {
                    ItemStack stack = slotInventory.getStacks().getStackInSlot(i);
                    // 伤害值为0表示未使用状态
                    if (stack.m_41720_() instanceof NeonTokenTimeItem && stack.m_41773_() == 0) {
                        // 设置为使用状态
                        stack.m_41721_(MAX_DAMAGE - 1);
                        hasToken.set(true);
                        // This return leaves only the loop for the current slot type. The outer
                        // forEach still visits the other slot types, so each type can give up at
                        // most one ready token.
                        return;
                    }
                }
            });
        });

        // Without a ready token, the death goes ahead untouched.
        if (!hasToken.get()) return;

        // 取消死亡
        event.setCanceled(true);

        // 恢复一定生命值
        float healHealth = player.m_21233_() * 0.5f;
        // Health is set, not added: it becomes half of m_21233_, for example 10 when that returns
        // 20.
        player.m_21153_(healHealth);

        // 移除所有药水效果
        player.m_21219_();

        // 设置无敌时间，防止立即再次死亡
        player.f_19802_ = 60;

        // 粒子效果
        if (level instanceof ServerLevel serverLevel) {
            // Spawns 30 particles, spread 0.5 on each axis, centred 1 above the player's m_20186_
            // coordinate.
            serverLevel.m_8767_(ParticleTypes.f_123767_,
                    player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                    30, 0.5, 0.5, 0.5, 0.1);
        }

        // 音效
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12513_, player.m_5720_(), 1.0f, 1.0f);
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // 只在服务端处理
        if (slotContext.entity().m_9236_().m_5776_()) return;

        // 如果伤害值为0（满血），不需要恢复
        if (stack.m_41773_() == 0) return;

        // 每20 ticks（1秒）恢复1点伤害值
        long gameTime = slotContext.entity().m_9236_().m_46467_();
        // Game time belongs to the world, so every worn token repairs on the same ticks. For
        // example, at game time 40 a token at 99 drops to 98, and nothing changes from 41 to 59.
        if (gameTime % REPAIR_INTERVAL_TICKS == 0) {
            // Math.max keeps the damage from going below 0.
            int newDamage = Math.max(0, stack.m_41773_() - REPAIR_AMOUNT_PER_TICK);
            stack.m_41721_(newDamage);
        }
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return com.norlatix.lwwwwmod.util.SecretCache.canEquip(slotContext, stack);
    }

    /**
     * Unequipping is always allowed, even while the token is still recharging.
     */
    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_token_time.desc"));
        super.m_7373_(stack, level, tooltip, flag);
        // 追加秘境匹配显示
        com.norlatix.lwwwwmod.util.SecretCache.appendTooltip(tooltip);
    }
}
