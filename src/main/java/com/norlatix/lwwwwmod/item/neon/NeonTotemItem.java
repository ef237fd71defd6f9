/*
 * Curio with two modes stored in the stack's NBT; right-clicking flips between them, and its
 * effects depend on the mode. Mode 0 adds 20 neon affinity, and on each curio tick it turns any
 * positive total affinity into an equal luck modifier under a fixed UUID. Mode 1 subtracts 20
 * affinity and, through NeonAffinityHandler, adds damage reduction on equip and takes it back on
 * unequip. On the client, the mode also drives a model property so each mode can show its own
 * texture. It can be equipped only if no identical curio is already worn and SecretCache allows
 * it.
 */
package com.norlatix.lwwwwmod.item.neon;

import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.events.NeonAffinityHandler;
import com.norlatix.lwwwwmod.util.CurioEquipRules;
import com.norlatix.lwwwwmod.util.SecretCache;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 注能图腾
 * 
 * 双模式机制（右键切换）：
 * - 模式0"拥抱星辰"：默认模式，霓虹亲和度+20，亲和度为正时获得等量幸运
 * - 模式1"跌落深渊"：霓虹亲和度-20，提高伤害减免并移除负面幸运惩罚
 */
public class NeonTotemItem extends Item implements ICurioItem {
    
    // 幸运属性 UUID
    private static final UUID LUCK_MODIFIER_UUID = UUID.fromString("a1b2c3d4-0001-0721-abcd-ef1234567890");
    
    // NBT 标签
    private static final String TAG_MODE = "NeonTotemMode";
    
    // 伤害减免值
    private static final int DAMAGE_REDUCTION = 20;
    
    public NeonTotemItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
        
        // 客户端注册模型覆写
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The dist check keeps the client-only registerModelProperties from running on a
            // server.
            this.registerModelProperties();
        }
    }
    
    /**
     * 客户端注册模型覆写，用于显示不同模式的纹理
     */
    @OnlyIn(Dist.CLIENT)
    private void registerModelProperties() {
        // The property value is the raw mode number, 0 or 1 after normal toggling, which model
        // overrides can compare against to choose a texture.
        ItemProperties.register(this, 
            new ResourceLocation("lwwwwmod:mode"), 
            (stack, level, entity, seed) -> getMode(stack)
        );
    }
    
    // ==================== 交互机制 ====================
    
    /**
     * 右键切换模式（两种模式都可以使用）
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // 切换模式（两种模式都可以使用）
        int currentMode = getMode(stack);
        // Any mode other than 0 flips back to 0, including an unexpected stored value such as 2.
        int newMode = (currentMode == 0) ? 1 : 0;
        // setMode runs on both logical sides; only the message below is limited to the client.
        setMode(stack, newMode);

        // 客户端显示消息
        if (level.f_46443_) {
            String modeKey = (newMode == 0) ? 
                "message.lwwwwmod.neon_totem.mode_normal" : 
                "message.lwwwwmod.neon_totem.mode_reverse";
            player.m_5661_(Component.m_237115_(modeKey), true);
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
    
    // ==================== 属性修饰符 ====================
    
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        // Starts from the Curios default map for this slot and adds one affinity modifier whose
        // sign follows the mode: +20 in mode 0, -20 in mode 1.
        Multimap<Attribute, AttributeModifier> map = ICurioItem.super.getAttributeModifiers(slotContext, uuid, stack);
        
        // 添加霓虹亲和度属性
        int mode = getMode(stack);
        // 模式0给予+20亲和度，模式1给予-20亲和度
        double affinityValue = (mode == 0) ? 20.0 : -20.0;
        map.put(NeonAffinityAttribute.NEON_AFFINITY.get(), 
                new AttributeModifier(uuid, "Neon Totem Affinity", affinityValue, AttributeModifier.Operation.ADDITION));
        
        return map;
    }
    
    /**
     * Both checks must pass, so a second totem is refused even when SecretCache would allow it.
     */
    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // 同款只能装备一个
        return !CurioEquipRules.hasSameCurioEquipped(slotContext, stack) && SecretCache.canEquip(slotContext, stack);
    }
    
    // ==================== 饰品槽位 Tick ====================
    
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // The luck modifier is removed and re-added on every tick so its amount follows the
        // current affinity. Removing it first means the add never meets an existing modifier with
        // the same UUID. In mode 1, or when affinity is 0 or below, only the removal happens and
        // no luck bonus is left.
        LivingEntity entity = slotContext.entity();
        // This is the total affinity after all modifiers. It includes this totem's own +20 in mode
        // 0, so adding +1 from SpreadGoldenHeartItem gives 21, and 21 luck.
        double neonAffinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        
        // 移除旧的幸运属性修饰符
        entity.m_21051_(Attributes.f_22286_).m_22120_(LUCK_MODIFIER_UUID);

        // 获取模式
        int mode = getMode(stack);
        
        // 模式0：亲和度为正时获得等量幸运
        if (mode == 0 && neonAffinity > 0) {
            // 添加幸运属性修饰符
            addLuckModifier(entity, neonAffinity);
        }
        // 模式1：通过 onEquip 和 onUnequip 处理
    }
    
    /**
     * 添加幸运属性修饰符
     */
    private void addLuckModifier(LivingEntity entity, double amount) {
        // Because the UUID is fixed, the entity carries at most one of these luck modifiers, and
        // curioTick and onUnequip can find and remove it by that id.
        AttributeModifier newModifier = new AttributeModifier(
            LUCK_MODIFIER_UUID, 
            "Neon Totem Luck Bonus", 
            amount, 
            AttributeModifier.Operation.ADDITION
        );
        entity.m_21051_(Attributes.f_22286_).m_22118_(newModifier);
    }
    
    // ==================== 装备/卸下事件 ====================
    
    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        
        // A null entity and client-side calls exit early, so damage reduction is changed only on
        // the server.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        
        // 只有玩家才能使用伤害抵抗
        if (!(entity instanceof Player player)) {
            return;
        }
        
        // The mode at equip time decides what is applied. onUnequip reads the mode again, so both
        // must see the same value for the same 20 to be taken back.
        int mode = getMode(stack);
            
        // 模式1：移除负面幸运效果并提高伤害减免
        if (mode == 1) {
            // Raises damage reduction by DAMAGE_REDUCTION, which is 20; how that value is stored
            // and used is up to NeonAffinityHandler.
            NeonAffinityHandler.increaseDamageReduction(player, DAMAGE_REDUCTION);
            // 移除负面幸运效果（临时提升幸运）
            NeonAffinityHandler.removeNegativeLuckPenalty(player);
        }
    }
    
    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        
        // 只有服务端的玩家才处理伤害抵抗
        if (entity != null && !entity.m_9236_().m_5776_() && entity instanceof Player player) {
            int mode = getMode(stack);
            
            // 模式1：移除伤害减免并恢复负面幸运效果
            if (mode == 1) {
                // Mirrors onEquip: for mode 1 stacks, it removes the same 20 and restores the luck
                // penalty.
                NeonAffinityHandler.decreaseDamageReduction(player, DAMAGE_REDUCTION);
                // 恢复负面幸运效果
                NeonAffinityHandler.restoreNegativeLuckPenalty(player);
            }
        }
        
        // 移除幸运属性修饰符
        entity.m_21051_(Attributes.f_22286_).m_22120_(LUCK_MODIFIER_UUID);
    }
    
    // ==================== 工具提示 ====================
    
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flagIn) {
        // Unlike the token items, the base tooltip lines come first here. They are followed by two
        // lines for mode 0 or four for mode 1, then the uniqueness note, then SecretCache's lines.
        super.m_7373_(stack, level, tooltip, flagIn);
        
        int mode = getMode(stack);
        
        // 根据当前模式显示对应的描述（使用 i18n）
        if (mode == 0) {
            // 模式0：拥抱星辰
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_totem.describe_1"));
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_totem.describe_2"));
        } else {
            // 模式1：跌落深渊
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_totem.describe_reverse_1"));
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_totem.describe_reverse_2"));
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_totem.describe_reverse_3"));
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_totem.describe_reverse_4"));
        }
        
        // 添加规则提示信息
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.unique"));
        
        // 追加秘境种子匹配信息
        SecretCache.appendTooltip(tooltip);
    }
    
    // ==================== NBT 工具方法 ====================
    
    private int getMode(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A missing tag or a missing key reads as mode 0, so a fresh totem starts in mode 0.
        if (tag != null && tag.m_128441_(TAG_MODE)) {
            return tag.m_128451_(TAG_MODE);
        }
        return 0; // 默认模式0"拥抱星辰"
    }
    
    private void setMode(ItemStack stack, int mode) {
        // Stores the mode as an int under TAG_MODE, the key getMode reads.
        stack.m_41784_().m_128405_(TAG_MODE, mode);
    }
}
