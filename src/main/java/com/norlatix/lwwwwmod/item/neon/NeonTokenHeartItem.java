/*
 * Curios item that heals a Player wearer more often and by more per heal the more copies they
 * wear, and adds 8 neon affinity per modifier. Each instance registers itself on the Forge event
 * bus in its constructor, so onLivingTick runs for every living entity's tick. The handler counts
 * worn copies through the Curios inventory and heals when the player's tick counter hits the
 * scaled interval.
 */
package com.norlatix.lwwwwmod.item.neon;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.util.SecretCache;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 处决者的神性：每 20 tick 回复 2 生命值，可同时佩戴多个叠加回复效果，提供 8 新霓乱亲和力加成
 */
public class NeonTokenHeartItem extends Item implements ICurioItem
{
    /**
     * Interval for a single copy; onLivingTick divides it by the number of copies worn.
     */
    private static final int HEAL_INTERVAL_PER_PIECE = 20;
    private static final float HEAL_AMOUNT_PER_PIECE = 2.0F;

    public NeonTokenHeartItem()
    {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
        // Registering here means the handler sees every entity tick, not only wearers, so the
        // cheap checks come first.
        MinecraftForge.EVENT_BUS.register(this);
    }

    // ========== 事件处理 ==========

    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event)
    {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof Player player)) return;

        int count = getWearingCount(player);
        if (count <= 0) return;

        if (player.m_21223_() >= player.m_21233_()) return;

        // Worked numbers: 1 copy heals 2.0 every 20 ticks; 2 copies heal 4.0 every 10; 3 copies
        // give 20/3 = 6 by integer division and heal 6.0 every 6. From 21 copies on 20/count is 0,
        // and Math.max keeps the modulus at 1, so healing runs every tick instead of dividing by
        // zero.
        if (player.f_19797_ % Math.max(1, HEAL_INTERVAL_PER_PIECE / count) == 0)
        {
            player.m_5634_(HEAL_AMOUNT_PER_PIECE * count);
        }
    }

    // ========== 工具方法 ==========

    private int getWearingCount(Player player)
    {
        // AtomicInteger is used only as a counter the lambda can change; each slot result from
        // findCurios(this) adds one, and an absent inventory leaves it at 0.
        AtomicInteger count = new AtomicInteger(0);
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
        {
            inv.findCurios(this).forEach(slotResult -> count.incrementAndGet());
        });
        return count.get();
    }

    private boolean isWearingCharm(Player player)
    {
        return getWearingCount(player) > 0;
    }

    // ========== Curios 接口 ==========

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack)
    {
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
        // Fixed 8 added with ADDITION and keyed by the uuid argument.
        modifiers.put(NeonAffinityAttribute.NEON_AFFINITY.get(),
                new AttributeModifier(uuid, "NeonTokenHeartNeonAffinity", 8, AttributeModifier.Operation.ADDITION));
        return modifiers;
    }

    @Override
    public boolean m_5812_(ItemStack stack)
    {
        return true;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack)
    {
        return SecretCache.canEquip(slotContext, stack);
    }

    // ========== UI & Tooltip ==========

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        // The description goes before the superclass lines and SecretCache's lines go after them.
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_token_heart.desc"));
        super.m_7373_(stack, level, tooltip, flag);
        SecretCache.appendTooltip(tooltip);
    }
}
