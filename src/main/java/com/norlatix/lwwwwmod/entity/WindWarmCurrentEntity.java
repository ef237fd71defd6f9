/*
 * Defines a bucketable fish that paths only through water. Its speed is 0.5 both in the attribute
 * builder and as the base value set in the constructor. When it moves itself in water, that speed
 * is its acceleration, followed by 10% drag per tick. One animation controller picks a swim, idle
 * or ashore loop from whether the fish is in water and moving. It may spawn only where its block
 * holds water.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.init.ItemInit;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class WindWarmCurrentEntity extends AbstractFish implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation SWIM = RawAnimation.begin().thenLoop("swim");
    private static final RawAnimation ASHORE = RawAnimation.begin().thenLoop("ashore");

    public WindWarmCurrentEntity(EntityType<? extends AbstractFish> type, Level level) {
        super(type, level);
        // Sets the base speed per instance, matching the 0.5 in the attribute builder.
        this.m_21051_(Attributes.f_22279_).m_22100_(0.5);
    }

    protected WaterBoundPathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    @Override
    public SoundEvent m_5699_() {
        return SoundEvents.f_11760_; // 可以替换为自定义音效
    }

    @Override
    public ItemStack m_28282_() {
        // The item handed back when the fish is scooped up with a bucket.
        return new ItemStack(ItemInit.WIND_WARM_CURRENT_BUCKET.get());
    }

    public static AttributeSupplier.Builder m_27495_() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 8.0D)
                .m_22268_(Attributes.f_22279_, 0.5D);
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        if (this.m_21515_() && this.m_20069_()) {
            // Unlike the turtle's fixed 0.1, the acceleration here is the current speed. Velocity
            // then keeps 90% per tick.
            this.m_19920_(this.m_6113_(), travelVector);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.9));
        } else {
            super.m_7023_(travelVector);
        }
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new RandomSwimmingGoal(this, 0.5D, 40));
        // Panic at priority 0 outranks random swimming at priority 1; both use a speed modifier of
        // 0.5.
        this.f_21345_.m_25352_(0, new PanicGoal(this, 0.5D));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "swimController", 5, this::swimPredicate));
    }

    private <T extends GeoAnimatable> PlayState swimPredicate(AnimationState<T> state) {
        if (this.m_20069_()) {
            // Squared horizontal speed above 1e-3, about 0.032 blocks per tick, counts as
            // swimming.
            if (this.m_20184_().m_165925_() > 1.0E-3) {
                return state.setAndContinue(SWIM);
            }
            return state.setAndContinue(IDLE);
        }
        // Out of water it plays the ashore loop whether or not it moves.
        return state.setAndContinue(ASHORE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public boolean m_5545_(LevelAccessor levelAccessor, MobSpawnType spawnType) {
        // Only the block at its own position is checked for water.
        return levelAccessor.m_6425_(this.m_20183_()).m_205070_(FluidTags.f_13131_);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // Routes navigation through the water-bound navigator created above.
        return this.createNavigation(level);
    }
}
