/*
 * A GeckoLib-animated sword made as the broken form of another blade. It uses a fixed anonymous
 * tier and the constants below, and can never be repaired through m_6832_. Hits on the server hand
 * off to NightmareEdgeMagicEffects.onBrokenBladeHit. createFrom turns a source stack into a broken
 * blade, carrying over its tag without three per-item keys and without two specific enchantments;
 * canApplyAtEnchantingTable refuses those same two. Animation is one looping idle controller, and
 * the renderer is built lazily on first request.
 */
package com.norlatix.lwwwwmod.item;

import com.norlatix.lwwwwmod.client.renderer.item.NightmareEdgeBrokenBladeRenderer;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.magic.NightmareEdgeMagicEffects;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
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

public class NightmareEdgeBrokenBladeItem extends SwordItem implements GeoItem {
    private static final int ATTACK_DAMAGE = 0;
    private static final float ATTACK_SPEED = -2.4f;

    /**
     * Fixed tier values shared by every broken blade. m_6601_ returns 15, the same number m_6473_
     * returns below.
     */
    private static final Tier BROKEN_TIER = new Tier() {
        @Override
        public int m_6609_() {
            return 0;
        }

        @Override
        public float m_6624_() {
            return 4.0F;
        }

        @Override
        public float m_6631_() {
            return 0.0F;
        }

        @Override
        public int m_6604_() {
            return 0;
        }

        @Override
        public int m_6601_() {
            return 15;
        }

        @Override
        public Ingredient m_6282_() {
            return Ingredient.f_43901_;
        }
    };

    /**
     * One cache for this item object, handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public NightmareEdgeBrokenBladeItem() {
        super(BROKEN_TIER, ATTACK_DAMAGE, ATTACK_SPEED, new Item.Properties().m_41487_(1));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("item.lwwwwmod.nightmare_edge_broken_blade.desc").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Effects run only where m_5776_ is false. The hit is reported as handled on either side.
        if (!attacker.m_9236_().m_5776_()) {
            NightmareEdgeMagicEffects.onBrokenBladeHit(stack, target, attacker);
        }
        return true;
    }

    /**
     * Removes Damage, NightmareFragmentHits and NightmareSoulHits from the tag obtained through
     * m_6426_, and attaches it only if anything is left. For example, a source whose tag holds
     * only Damage gives a broken blade with no tag at all.
     */
    public static ItemStack createFrom(ItemStack source) {
        ItemStack broken = new ItemStack(ItemInit.NIGHTMARE_EDGE_BROKEN_BLADE.get());
        if (source.m_41782_()) {
            CompoundTag tag = source.m_41783_().m_6426_();
            tag.m_128473_("Damage");
            tag.m_128473_("NightmareFragmentHits");
            tag.m_128473_("NightmareSoulHits");
            if (!tag.m_128456_()) {
                broken.m_41751_(tag);
            }
        }
        // This runs on the new stack after the tag is attached, so it strips what was carried over
        // from the source.
        removeForbiddenEnchantments(broken);
        return broken;
    }

    private static void removeForbiddenEnchantments(ItemStack stack) {
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);
        // The map is written back only when one of the two enchantments is present; otherwise the
        // stack is left untouched.
        if (enchantments.containsKey(Enchantments.f_44986_) || enchantments.containsKey(Enchantments.f_44962_)) {
            enchantments.remove(Enchantments.f_44986_);
            enchantments.remove(Enchantments.f_44962_);
            EnchantmentHelper.m_44865_(enchantments, stack);
        }
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repairCandidate) {
        return false;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // These are the same two enchantments removeForbiddenEnchantments strips, so they cannot
        // be added back at the table. All others are decided by super.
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
        // One controller with transition length 0, whose predicate picks the animation on every
        // evaluation.
        controllers.add(new AnimationController<>(this, "controller", 0, this::idlePredicate));
    }

    private PlayState idlePredicate(AnimationState<NightmareEdgeBrokenBladeItem> state) {
        // The looping idle is set on every call, and CONTINUE keeps it playing; there is no other
        // state.
        state.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object itemStack) {
        // The itemStack argument is ignored; every stack uses the global render tick.
        return RenderUtils.getCurrentTick();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private NightmareEdgeBrokenBladeRenderer renderer;

            @Override
            public NightmareEdgeBrokenBladeRenderer getCustomRenderer() {
                // The renderer is created on the first request and reused by this extension object
                // after that.
                if (renderer == null) {
                    renderer = new NightmareEdgeBrokenBladeRenderer();
                }
                return renderer;
            }
        });
    }
}
