/*
 * A GeckoLib-rendered spear that is charged by holding use and thrown as SpearFlyEntity
 * projectiles. On release, power is the held time divided by 20 ticks, capped at 1, and a release
 * under 0.1 does nothing. In the spawning branch it throws a main spear, plus two spears angled 15
 * degrees to each side with Multishot; each carries the stack's saved data, a projectile type and
 * the player's attack attribute. A thrower in the air is pushed along the look vector, harder with
 * Riptide, and the stack shrinks by one unless it has Infinity. The enchantment helpers feed these
 * checks and the sweep action.
 */
package com.norlatix.lwwwwmod.item;

import com.norlatix.lwwwwmod.client.renderer.item.SpearItemRenderer;
import com.norlatix.lwwwwmod.entity.projectile.SpearFlyEntity;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SpearItem extends SwordItem implements GeoItem {

    /**
     * GeckoLib cache returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    // 最大使用时长（tick）
    public static final int MAX_USE_DURATION = 72000;
    // 最小/最大速度
    public static final float BASE_VELOCITY = 1.5F;
    /**
     * Speed at full charge; power 0.5 gives 1.5 + 1.5 * 0.5 = 2.25.
     */
    public static final float MAX_VELOCITY = 3.0F;
    public static final float BASE_DAMAGE = 25.0F;
    public static final float MAX_DAMAGE = 15.0F;

    public SpearItem() {
        super(Tiers.NETHERITE,1, -2.8F,
                new Properties().m_41487_(1).m_41486_());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {

        return cache;
    }

    @Override
    public double getTick(Object itemStack) {

        return 0.0D;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is created on the first request and then reused.
        consumer.accept(new IClientItemExtensions() {
            private SpearItemRenderer renderer;

            @Override
            public SpearItemRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new SpearItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // The 72000-tick window means the charge ends on release rather than by running out; power
        // stops growing after 20 ticks anyway.
        return MAX_USE_DURATION;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        // Starts the charge that the release handler later measures; the held stack is returned as
        // the result.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(itemstack);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Non-player users get no throw, push or consumption.
        if (entity instanceof Player player) {
            // Example: released after 10 ticks, timeLeft is 71990, so useTime is 10 and power is
            // 0.5. After a single tick, power is 0.05 and the throw is cancelled, so at least 2
            // ticks are needed.
            int useTime = this.m_8105_(stack) - timeLeft;
            float power = Math.min(useTime / 20.0F, 1.0F); // 0-1之间的蓄力程度
            
            if (power < 0.1F) { // 至少要蓄力一点点
                return;
            }

            // Levels are read once and reused for every spear, the push and the consumption check.
            boolean hasInfinity = getInfinityEnchantmentLevel(stack) > 0;
            boolean hasMultishot = getMultishotEnchantmentLevel(stack) > 0;
            int riptideLevel = getRiptideEnchantmentLevel(stack);
            boolean hasRiptide = riptideLevel > 0;

            // Spears and sounds are created only in this branch; the push, stat and stack shrink
            // below run outside it.
            if (!level.f_46443_) {
                // 主矛（无偏移）
                SpearFlyEntity.ProjectileType mainType = hasInfinity ? SpearFlyEntity.ProjectileType.INFINITY_EXTRA
                        : SpearFlyEntity.ProjectileType.MAIN;
                createAndShootSpear(level, player, stack, power, mainType, 0);

                // 如果有多重射击，左右各追加一支角度偏移的矛
                if (hasMultishot) {
                    // Yaw offsets in degrees added to the player's yaw, one extra spear on each
                    // side of the main one.
                    float[] yawOffsets = {-15.0F, 15.0F};
                    for (int i = 0; i < 2; i++) {
                        createAndShootSpear(level, player, stack, power,
                                SpearFlyEntity.ProjectileType.MULTISHOT_EXTRA,
                                yawOffsets[i]);
                    }
                }

                // 投掷音效
                level.m_6263_(
                        null,
                        player.m_20185_(),
                        player.m_20186_(),
                        player.m_20189_(),
                        SoundEvents.f_12520_,
                        SoundSource.PLAYERS,
                        0.8F,
                        1.0F / (level.m_213780_().m_188501_() * 0.4F + 0.8F)
                );

                // 附加投掷音效
                level.m_6263_(
                        null,
                        player.m_20185_(),
                        player.m_20186_(),
                        player.m_20189_(),
                        SoundEvents.f_12516_,
                        SoundSource.PLAYERS,
                        0.5F,
                        1.0F
                );
            }

            // 空中投掷时沿视线方向推动玩家，激流附魔增强推进力
            if (!player.m_20096_()) {
                // Example: full power with Riptide 2 gives 0.5 * (1 + 2 * 1.5) = 2.0; without
                // Riptide it stays 0.5.
                float pushStrength = 0.5F * power;
                if (hasRiptide) {
                    pushStrength *= (1.0F + riptideLevel * 1.5F); // 每级增加150%推力
                }
                
                double pushX = player.m_20154_().f_82479_ * pushStrength;
                // A fixed 0.1 upward lift is added even when looking straight ahead.
                double pushY = player.m_20154_().f_82480_ * pushStrength + 0.1;
                double pushZ = player.m_20154_().f_82481_ * pushStrength;

                player.m_5997_(pushX, pushY, pushZ);
                player.f_19789_ = 0;
            }

            // The use stat is awarded once per throw, even when Multishot spawns three spears.
            player.m_36246_(Stats.f_12982_.m_12902_(this));

            if (!hasInfinity) {
                // One spear is consumed per throw rather than per projectile, so the Multishot
                // extras cost nothing.
                stack.m_41774_(1);
            }

            // 清除玩家的物品使用状态
            player.m_5810_();
        }
    }

    /**
     * Builds and spawns a single projectile; power and projectile type set its speed and spread,
     * and yawOffset turns it sideways.
     */
    private void createAndShootSpear(Level level, Player player, ItemStack stack, float power, 
                                      SpearFlyEntity.ProjectileType projectileType, float yawOffset) {
        SpearFlyEntity spearFly = new SpearFlyEntity(level, player);

        // 保存玩家使用的矛的原始item数据，并添加类型信息
        CompoundTag itemNBT = new CompoundTag();
        // The whole stack, enchantments included, is written into the tag; the two keys below then
        // overwrite the type and set the count to 1.
        stack.m_41739_(itemNBT);
        // Stores the enum ordinal, so the saved number depends on the declaration order of
        // ProjectileType.
        itemNBT.m_128405_("ProjectileType", projectileType.ordinal());
        itemNBT.m_128344_("Count", (byte) 1); // 飞行中的矛数量为1
        spearFly.setItemNBT(itemNBT);

        // 记录玩家有效攻击力
        float playerAttackDamage = (float) player.m_21051_(Attributes.f_22281_).m_22135_();
        spearFly.setPlayerDamageBonus(playerAttackDamage);

        // 基础速度 + 蓄力加成
        float velocity = BASE_VELOCITY + (MAX_VELOCITY - BASE_VELOCITY) * power;
        // Power 1 gives 0.3 and power 0.1 gives 0.93; a Multishot extra at full power gets 0.45
        // spread and 2.7 speed.
        float inaccuracy = 1.0F - (power * 0.7F); // 蓄力越满越准确
        
        // 多重射击的额外矛稍微减慢一点
        if (projectileType == SpearFlyEntity.ProjectileType.MULTISHOT_EXTRA) {
            velocity *= 0.9F;
            inaccuracy *= 1.5F; // 稍微不准确一点
        }

        // 初始位置略低于玩家眼睛高度
        spearFly.m_6034_(
                player.m_20185_(),
                player.m_20186_() + player.m_20192_() - 0.1,
                player.m_20189_()
        );

        // Direction comes from the player's current pitch and yaw, with the Multishot offset added
        // to the yaw.
        spearFly.m_37251_(
                player,
                player.m_146909_(),
                player.m_146908_() + yawOffset,
                0.0F,
                velocity,
                inaccuracy
        );

        level.m_7967_(spearFly);
    }

    /**
     * 获取横扫之刃（扫荡）附魔等级
     */
    public int getSweepingEnchantmentLevel(ItemStack stack) {
        // Each helper returns 0 when the first stack check fails, without looking up the
        // enchantment.
        if (stack.m_41793_()) {
            return stack.getEnchantmentLevel(Enchantments.f_44983_);
        }
        return 0;
    }

    /**
     * 获取火焰附加（火焰）附魔等级
     */
    public int getFireAspectEnchantmentLevel(ItemStack stack) {
        if (stack.m_41793_()) {
            return stack.getEnchantmentLevel(Enchantments.f_44981_);
        }
        return 0;
    }

    /**
     * 获取击退（击退）附魔等级
     */
    public int getKnockbackEnchantmentLevel(ItemStack stack) {
        if (stack.m_41793_()) {
            return stack.getEnchantmentLevel(Enchantments.f_44980_);
        }
        return 0;
    }

    /**
     * 获取抢夺（抢夺）附魔等级
     */
    public int getLootingEnchantmentLevel(ItemStack stack) {
        if (stack.m_41793_()) {
            return stack.getEnchantmentLevel(Enchantments.f_44982_);
        }
        return 0;
    }

    /**
     * 获取激流（激流）附魔等级
     */
    public int getRiptideEnchantmentLevel(ItemStack stack) {
        if (stack.m_41793_()) {
            return stack.getEnchantmentLevel(Enchantments.f_44957_);
        }
        return 0;
    }

    /**
     * 获取引雷（引雷）附魔等级
     */
    public int getChannelingEnchantmentLevel(ItemStack stack) {
        if (stack.m_41793_()) {
            return stack.getEnchantmentLevel(Enchantments.f_44958_);
        }
        return 0;
    }

    /**
     * 获取多重射击（多重射击）附魔等级
     */
    public int getMultishotEnchantmentLevel(ItemStack stack) {
        if (stack.m_41793_()) {
            return stack.getEnchantmentLevel(Enchantments.f_44959_);
        }
        return 0;
    }

    /**
     * 获取穿透（穿透）附魔等级
     */
    public int getPiercingEnchantmentLevel(ItemStack stack) {
        if (stack.m_41793_()) {
            return stack.getEnchantmentLevel(Enchantments.f_44961_);
        }
        return 0;
    }

    /**
     * 获取无限（无限）附魔等级
     */
    public int getInfinityEnchantmentLevel(ItemStack stack) {
        if (stack.m_41793_()) {
            return stack.getEnchantmentLevel(Enchantments.f_44952_);
        }
        return 0;
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        // 不消耗耐久
        return false;
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) {
        // 仅在有横扫之刃附魔时支持横扫
        if (toolAction == ToolActions.SWORD_SWEEP) {
            // Sweep is allowed only with Sweeping Edge; every other tool action falls back to
            // SwordItem.
            int sweepingLevel = getSweepingEnchantmentLevel(stack);
            return sweepingLevel > 0;
        }
        return super.canPerformAction(stack, toolAction);
    }

    /** 是否有附魔发光效果 */
    @Override
    public boolean m_5812_(ItemStack stack) {
        // The glint follows the stack's enchanted state.
        return stack.m_41793_();
    }

    /**
     * 检查物品是否可以通过附魔台附魔
     */
    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // 排除耐久、修补
        if (enchantment == Enchantments.f_44986_ || enchantment == Enchantments.f_44962_) {  // 耐久和修补
            return false;
        }
        
        // 检查附魔类别是否适用于本物品
        if (enchantment.f_44672_.m_7454_(stack.m_41720_())) {
            return true;
        }
        
        // 另外允许以下附魔
        if (enchantment == Enchantments.f_44957_ ||      // 激流
            enchantment == Enchantments.f_44958_ ||      // 引雷
            enchantment == Enchantments.f_44959_ ||      // 多重射击
            enchantment == Enchantments.f_44961_ ||      // 穿透
            enchantment == Enchantments.f_44952_) {      // 无限
            // Riptide, Channeling, Multishot, Piercing and Infinity are accepted regardless of
            // category; these levels are read by the release handler.
            return true;
        }
        
        // Anything that fails both checks is rejected.
        return false;
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        // 可附魔
        return true;
    }

    @Override
    public int m_6473_() {
        // 附魔能力
        return 50;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag flag) {
        // Two description lines are appended after the inherited tooltip lines.
        super.m_7373_(stack, level, tooltipComponents, flag);
        tooltipComponents.add(Component.m_237115_("item.lwwwwmod.spear.desc1"));
        tooltipComponents.add(Component.m_237115_("item.lwwwwmod.spear.desc2"));
    }

}
