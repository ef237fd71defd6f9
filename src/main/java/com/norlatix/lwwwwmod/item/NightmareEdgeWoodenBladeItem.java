/*
 * A GeckoLib-animated wooden sword that starts nearly worn out and turns into a broken blade when
 * it hits. Without Soul Reforge, a hit on the server runs the break effects and swaps the stack
 * for a broken blade built by NightmareEdgeBrokenBladeItem.createFrom. With Soul Reforge, each hit
 * adds 2 damage from a floor of 34 until the cap of 40 is reached. The default instance, crafting,
 * tag loading and the inventory update all push a plain blade's damage back up to 38.
 * createFromBroken goes the other way, rebuilding a blade from a broken one at damage 34.
 */
package com.norlatix.lwwwwmod.item;

import com.norlatix.lwwwwmod.client.renderer.item.NightmareEdgeWoodenBladeRenderer;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.magic.MagicData;
import com.norlatix.lwwwwmod.magic.MagicRegistry;
import com.norlatix.lwwwwmod.magic.NightmareEdgeMagicEffects;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtils;

/**
 * 梦魇之刃木剑。
 *
 * <p>普通木剑攻击一次即破碎为破碎之刃；带灵魂重塑魔咒时，
 * 每次攻击增加损伤，达到耐久上限后才破碎。不可修复。
 */
public class NightmareEdgeWoodenBladeItem extends SwordItem implements GeoItem {

    /**
     * The damage cap compared against in the hit handler; starting damage of 38 or 34 leaves only
     * 2 or 6 points of headroom.
     */
    public static final int MAX_DURABILITY = 40;
    /**
     * The damage every blade without Soul Reforge is held at: 40 - 38 leaves room for a single
     * 2-point step.
     */
    public static final int INITIAL_DAMAGE = 38;
    public static final int SOUL_REFORGE_DURABILITY = 6;
    /**
     * 40 - 6 = 34, the floor for Soul Reforge blades, so three hits break one: 34→36, 36→38, then
     * 38→40 reaches the cap.
     */
    public static final int SOUL_INITIAL_DAMAGE = MAX_DURABILITY - SOUL_REFORGE_DURABILITY;

    public static final int ATTACK_DAMAGE = 10;
    public static final float ATTACK_SPEED = -2.4f;

    /**
     * GeckoLib animation cache for this item, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public NightmareEdgeWoodenBladeItem() {
        super(Tiers.WOOD, ATTACK_DAMAGE, ATTACK_SPEED,
            new Item.Properties().m_41487_(1).m_41503_(MAX_DURABILITY));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The gray description line is added after the inherited tooltip lines.
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("item.lwwwwmod.nightmare_edge_wooden_blade.desc")
            .m_130940_(ChatFormatting.GRAY));
    }

    /**
     * 普通木剑攻击一次即破碎；带灵魂重塑魔咒时，每次攻击增加 2 点损伤，达到耐久上限时破碎。
     */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!attacker.m_9236_().m_5776_()) {
            if (NightmareEdgeMagicEffects.hasSoulReforge(stack)) {
                // Stored damage below 34 is lifted to 34 before adding, so damage lowered by other
                // means cannot extend the blade's life; for example, damage 0 is treated as 34 and
                // becomes 36.
                int currentDamage = Math.max(stack.m_41773_(), SOUL_INITIAL_DAMAGE);
                int nextDamage = currentDamage + 2;
                // At damage 38, next is 40, which is not below the cap, so that hit breaks the
                // blade instead of storing 40.
                if (nextDamage >= stack.m_41776_()) {
                    if (attacker.m_9236_() instanceof ServerLevel serverLevel) {
                        // The break effects receive the blade stack before it is swapped out, so
                        // they still see its enchantments and tags.
                        NightmareEdgeMagicEffects.onWoodenBladeBreak(serverLevel, attacker, target, stack);
                    }
                    replaceWithBrokenBlade(stack, attacker);
                } else {
                    // Below the cap only the new damage is stored, and the blade stays in hand.
                    stack.m_41721_(nextDamage);
                }
            } else {
                // Without Soul Reforge every hit in this branch breaks the blade, whatever its
                // current damage.
                if (attacker.m_9236_() instanceof ServerLevel serverLevel) {
                    NightmareEdgeMagicEffects.onWoodenBladeBreak(serverLevel, attacker, target, stack);
                }
                replaceWithBrokenBlade(stack, attacker);
            }
        }
        // Returns true in every branch, including the one that skips all stack changes.
        return true;
    }

    /**
     * Swaps the attacker's blade for a broken blade made from the old stack. Sound and particles
     * play only when NightmareEdgeMagicEffects.replaceStack reports that the swap happened.
     */
    private static void replaceWithBrokenBlade(ItemStack stack, LivingEntity attacker) {
        // Returns early if the first stack check fails or if the stack no longer holds this blade
        // type, so a stack is converted at most once.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof NightmareEdgeWoodenBladeItem)) {
            return;
        }

        ItemStack brokenStack = NightmareEdgeBrokenBladeItem.createFrom(stack);
        boolean replaced = NightmareEdgeMagicEffects.replaceStack(attacker, stack, brokenStack);
        if (replaced) {
            playBreakEffects(attacker);
        }
    }

    /**
     * Plays a break sound at the attacker with pitch 0.8 plus up to 0.4 of random, then sends 8
     * fragment-item particles spread 0.2 on each axis at speed 0.05.
     */
    private static void playBreakEffects(LivingEntity attacker) {
        // Both sound and particles go through ServerLevel; on any other level nothing plays.
        if (!(attacker.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        serverLevel.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
            SoundEvents.f_12018_, attacker.m_5720_(), 0.8f, 0.8f + serverLevel.f_46441_.m_188501_() * 0.4f);

        // 以木剑碎片物品粒子作为破碎反馈。
        ItemStack particleStack = new ItemStack((ItemLike) ItemInit.NIGHTMARE_EDGE_WOODEN_BLADE_PARTICLE.get());
        serverLevel.m_8767_(
            new ItemParticleOption(ParticleTypes.f_123752_, particleStack),
            attacker.m_20185_(),
            attacker.m_20188_(),
            attacker.m_20189_(),
            8,
            0.2,
            0.2,
            0.2,
            0.05);
    }

    /**
     * 由破碎之刃恢复木剑：复制其 NBT，移除损伤与梦魇命中计数，损伤设为 34。
     */
    public static ItemStack createFromBroken(ItemStack source) {
        // Works on a copy of the source tag, as the Javadoc says, so the broken stack keeps its
        // own data.
        ItemStack repaired = new ItemStack((ItemLike) ItemInit.NIGHTMARE_EDGE_WOODEN_BLADE.get());
        if (source.m_41782_()) {
            CompoundTag tag = source.m_41783_().m_6426_();
            // Damage is dropped here and set again below; the hit-counter keys are removed so a
            // restored blade starts with none.
            tag.m_128473_("Damage");
            tag.m_128473_("NightmareFragmentHits");
            tag.m_128473_("NightmareSoulHits");
            // A tag emptied by the removals is not attached, so a source that held only these keys
            // yields a blade with no copied tag.
            if (!tag.m_128456_()) {
                repaired.m_41751_(tag);
            }
        }
        // 34 is set whether or not Soul Reforge carried over; without it, tag loading and
        // inventory updates later raise this to 38.
        repaired.m_41721_(SOUL_INITIAL_DAMAGE);
        return repaired;
    }

    /**
     * 默认实例的损伤固定为 38。
     */
    @Override
    public ItemStack m_7968_() {
        ItemStack stack = super.m_7968_();
        stack.m_41721_(INITIAL_DAMAGE);
        return stack;
    }

    /**
     * 未带灵魂重塑魔咒时，NBT 中的损伤至少为 38。
     */
    @Override
    public void m_142312_(CompoundTag tag) {
        // After the inherited tag handling, a Soul Reforge blade keeps whatever damage is stored.
        // Any other blade's Damage is raised to 38: 34 becomes 38, while 39 stays 39.
        super.m_142312_(tag);
        if (MagicData.hasMagic(tag, MagicRegistry.SOUL_REFORGE)) {
            return;
        }
        if (tag.m_128451_("Damage") < INITIAL_DAMAGE) {
            tag.m_128405_("Damage", INITIAL_DAMAGE);
        }
    }

    /**
     * 合成后在服务端将损伤设为 38。
     */
    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        super.m_7836_(stack, level, player);
        // This path does not check for Soul Reforge, so a freshly crafted blade gets 38 even if
        // the enchantment is already present.
        if (!level.f_46443_) {
            stack.m_41721_(INITIAL_DAMAGE);
        }
    }

    /**
     * 未带灵魂重塑魔咒时，在服务端将损伤保持在至少 38。
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        // Runs on each inventory update. A Soul Reforge blade is skipped so that its 34 floor
        // survives; only values below 38 are touched.
        if (!level.f_46443_ && !NightmareEdgeMagicEffects.hasSoulReforge(stack) && stack.m_41773_() < INITIAL_DAMAGE) {
            stack.m_41721_(INITIAL_DAMAGE);
        }
    }

    /**
     * 本道具不可通过任何修复材料恢复。
     */
    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repairCandidate) {
        // Every repair candidate is rejected, whatever the stack.
        return false;
    }

    /**
     * 耐久与经验修补不可在附魔台上附加，其余按父类规则。
     */
    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        if (enchantment == Enchantments.f_44986_ || enchantment == Enchantments.f_44962_) {
            return false;
        }
        return super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public int m_6473_() {
        return 15;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single looping "idle" controller with a transition of 0; the predicate sets the same
        // animation on every call and keeps it playing.
        controllers.add(new AnimationController<>(this, "controller", 0, this::idlePredicate));
    }

    private PlayState idlePredicate(AnimationState<NightmareEdgeWoodenBladeItem> event) {
        event.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object itemStack) {
        // Uses the shared render tick rather than anything from the stack, so every blade animates
        // on the same clock.
        return RenderUtils.getCurrentTick();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is created on the first request and then reused for every later call.
        consumer.accept(new IClientItemExtensions() {
            private NightmareEdgeWoodenBladeRenderer renderer;

            @Override
            public NightmareEdgeWoodenBladeRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new NightmareEdgeWoodenBladeRenderer();
                }
                return renderer;
            }
        });
    }
}
