/*
 * Provides a GeckoLib-animated Curios accessory that supplies attribute modifiers while worn: -10
 * neon affinity, +20 max health, and 2 extra slots each for the hands and ring slot types.
 * getAttributeModifiers hands these modifiers to Curios for the worn slot. Where m_5776_() is
 * false, onUnequip removes the two attribute modifiers by their fixed UUIDs and caps current
 * health at the new maximum. The fixed UUIDs link what is added to what is removed, so changing
 * one breaks the removal.
 */
package com.norlatix.lwwwwmod.item.anti_neon;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class UnmovingBeltItem extends Item implements GeoItem, ICurioItem {
    /**
     * Built from this in the field initializer, so each UnmovingBeltItem object owns one cache,
     * which getAnimatableInstanceCache returns.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 属性修饰符UUID
    private static final UUID NEON_AFFINITY_MODIFIER_UUID = UUID.fromString("b2c3d4e5-0003-0721-bcde-f12345678901");
    /**
     * onUnequip looks up modifiers by this UUID and the neon affinity UUID above, so both must
     * equal the ones used in getAttributeModifiers and stay constant.
     */
    private static final UUID MAX_HEALTH_MODIFIER_UUID = UUID.fromString("c3d4e5f6-0004-0721-cdef-012345678902");
    // 槽位修改器UUID
    public static final UUID HANDS_SLOT_MODIFIER_UUID = UUID.fromString("d4e5f6a7-0005-0721-def0-123456789012");
    /**
     * Public, so other code can refer to the hands and ring slot modifiers that
     * getAttributeModifiers registers.
     */
    public static final UUID RING_SLOT_MODIFIER_UUID = UUID.fromString("e5f6a7b8-0006-0721-ef01-234567890123");

    public UnmovingBeltItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.RARE)
                .m_41486_()); // 防火
    }

    //CuriosAPI实现

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        // A fresh multimap is built on every call, and slotContext and uuid are ignored, so every
        // slot and stack gets the same modifiers with the same UUIDs. Example: with a base
        // affinity of 0 and no other modifiers, wearing the belt gives 0 + (-10) = -10, which
        // PurplePetalsItem.isAffinityValid accepts as a negative multiple of 5.
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();

        // 霓虹亲和属性：-10
        modifiers.put(NeonAffinityAttribute.NEON_AFFINITY.get(),
                new AttributeModifier(NEON_AFFINITY_MODIFIER_UUID, "Unmoving Belt Neon Affinity",
                        -10.0, AttributeModifier.Operation.ADDITION));

        // 血量上限：+20点
        modifiers.put(Attributes.f_22276_,
                new AttributeModifier(MAX_HEALTH_MODIFIER_UUID, "Unmoving Belt Max Health",
                        20.0, AttributeModifier.Operation.ADDITION));

        // 手部槽位+2个
        CuriosApi.addSlotModifier(modifiers, "hands", HANDS_SLOT_MODIFIER_UUID, 2.0, AttributeModifier.Operation.ADDITION);

        // 戒指槽位+2个
        CuriosApi.addSlotModifier(modifiers, "ring", RING_SLOT_MODIFIER_UUID, 2.0, AttributeModifier.Operation.ADDITION);

        return modifiers;
    }

    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        if (!entity.m_9236_().m_5776_()) {
            // 每100刻读取一次血量上限（结果未使用）
            if (entity.f_19797_ % 100 == 0) {
                double currentMaxHealth = entity.m_21233_();
            }
        }
    }

    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        if (!slotContext.entity().m_9236_().m_5776_()) {
            LivingEntity entity = slotContext.entity();
            entity.m_21153_(entity.m_21223_());
        }
    }

    /**
     * 卸下时移除属性修饰符
     */
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (!slotContext.entity().m_9236_().m_5776_()) {
            // Only the neon affinity and max health modifiers are removed here; the hands and ring
            // slot modifiers are not touched.
            LivingEntity entity = slotContext.entity();
            // 移除霓虹亲和属性修饰符
            entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22120_(NEON_AFFINITY_MODIFIER_UUID);
            // 移除血量上限修饰符
            entity.m_21051_(Attributes.f_22276_).m_22120_(MAX_HEALTH_MODIFIER_UUID);
            // 确保当前血量不超过新的血量上限
            if (entity.m_21223_() > entity.m_21233_()) {
                // Example: at 30 health with a max of 40, dropping the +20 modifier leaves a max
                // of 20, so health is cut to 20; at 15 health nothing changes.
                entity.m_21153_(entity.m_21233_());
            }
        }
    }

    //通用实现

    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 如需动画在此添加
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public static boolean isEquipped(LivingEntity entity) {
        // Uses the same Optional pattern as PurplePetalsItem.isEquipped: true if any equipped
        // curio is an UnmovingBeltItem, and false if the entity has no Curios inventory.
        return CuriosApi.getCuriosInventory(entity)
                .map(handler -> handler.findFirstCurio(itemStack -> itemStack.m_41720_() instanceof UnmovingBeltItem).isPresent())
                .orElse(false);
    }


    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Three fixed translation lines follow whatever super.m_7373_ added; unlike the petals
        // tooltip, none depends on the player's state.
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.unmoving_belt.describe_1"));
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.unmoving_belt.describe_2"));
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.unmoving_belt.describe_3"));
    }
}
