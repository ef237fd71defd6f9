package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.api.IGlowColor;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.monster.Monster;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class QueenPhase2Entity extends Monster implements GeoEntity, IGlowColor {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The idle state loops the "dive_3" animation.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("dive_3");
    private static final RawAnimation MOVE_ANIMATION = RawAnimation.begin().thenLoop("move_3");
    /**
     * Attacks and skills use thenPlay, so they run once, while idle and move loop.
     */
    private static final RawAnimation ATTACK_3_1 = RawAnimation.begin().thenPlay("attack_3_1");
    private static final RawAnimation ATTACK_3_2 = RawAnimation.begin().thenPlay("attack_3_2");
    private static final RawAnimation ATTACK_3_3 = RawAnimation.begin().thenPlay("attack_3_3");
    private static final RawAnimation ATTACK_3_4 = RawAnimation.begin().thenPlay("attack_3_4");
    private static final RawAnimation ATTACK_3_5 = RawAnimation.begin().thenPlay("attack_3_5");
    private static final RawAnimation ATTACK_3_6 = RawAnimation.begin().thenPlay("attack_3_6");
    private static final RawAnimation ATTACK_3_16=RawAnimation.begin().thenPlay("attack_3_16");
    private static final RawAnimation ATTACK_3_24=RawAnimation.begin().thenPlay("attack_3_24");
    private static final RawAnimation ATTACK_3_35=RawAnimation.begin().thenPlay("attack_3_35");
    private static final RawAnimation ATTACK_3_123=RawAnimation.begin().thenPlay("attack_3_123");
    private static final RawAnimation ATTACK_3_456=RawAnimation.begin().thenPlay("attack_3_456");
    private static final RawAnimation ATTACK_3_154=RawAnimation.begin().thenPlay("attack_3_154");
    private static final RawAnimation ATTACK_3_234=RawAnimation.begin().thenPlay("attack_3_234");

    private static final RawAnimation ATTACK_3_ALL=RawAnimation.begin().thenPlay("attack_3_all");
    private static final RawAnimation SKILL_3_1 = RawAnimation.begin().thenPlay("skill_3_1");
    private static final RawAnimation SKILL_3_2 = RawAnimation.begin().thenPlay("skill_3_2");

    // 同步的攻击动画编号，-1 表示不播放攻击动画
    private static final EntityDataAccessor<Integer> ATTACK_STATE =
            SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);

    /**
     * Plain fields, not part of the synced entity data like ATTACK_STATE.
     */
    private boolean isUsingSkill = false;
    private boolean isUsingSkill2 = false;

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        // Both controllers use a 5-tick transition between animations.
        data.add(new AnimationController<>(this, "baseController", 5, this::predicate)
                .triggerableAnim("idle", IDLE_ANIMATION)
                .triggerableAnim("move", MOVE_ANIMATION)
                .triggerableAnim("skill_3_1",SKILL_3_1)
                .triggerableAnim("skill_3_2",SKILL_3_2)
        );

        // Runs alongside baseController, so an attack can play on top of the skill, move or idle
        // animation. The trigger names here repeat the animation names.
        data.add(new AnimationController<>(this, "attackController", 5, this::attackPredicate)
                .triggerableAnim("attack_3_1", ATTACK_3_1)
                .triggerableAnim("attack_3_2", ATTACK_3_2)
                .triggerableAnim("attack_3_3", ATTACK_3_3)
                .triggerableAnim("attack_3_4", ATTACK_3_4)
                .triggerableAnim("attack_3_5", ATTACK_3_5)
                .triggerableAnim("attack_3_6", ATTACK_3_6)
                .triggerableAnim("attack_3_16", ATTACK_3_16)
                .triggerableAnim("attack_3_24", ATTACK_3_24)
                .triggerableAnim("attack_3_35", ATTACK_3_35)
                .triggerableAnim("attack_3_123", ATTACK_3_123)
                .triggerableAnim("attack_3_456", ATTACK_3_456)
                .triggerableAnim("attack_3_154", ATTACK_3_154)
                .triggerableAnim("attack_3_234", ATTACK_3_234)
                .triggerableAnim("attack_3_all", ATTACK_3_ALL)

        );
    }

    // 攻击逻辑
    private <E extends QueenPhase2Entity> PlayState attackPredicate(AnimationState<E> event) {
        int attackState = this.f_19804_.m_135370_(ATTACK_STATE);

        // -1 is the only value that stops this controller, so that the base controller's skill,
        // move or idle animation plays alone.
        if (attackState == -1) {
            return PlayState.STOP;
        }

        // 切换不同的攻击动画
        switch (attackState) {
            case 0 -> event.getController().setAnimation(ATTACK_3_1);
            case 1 -> event.getController().setAnimation(ATTACK_3_2);
            case 2 -> event.getController().setAnimation(ATTACK_3_3);
            case 3 -> event.getController().setAnimation(ATTACK_3_4);
            case 4 -> event.getController().setAnimation(ATTACK_3_5);
            case 5 -> event.getController().setAnimation(ATTACK_3_6);
            case 6 -> event.getController().setAnimation(ATTACK_3_16);
            case 7 -> event.getController().setAnimation(ATTACK_3_24);
            case 8 -> event.getController().setAnimation(ATTACK_3_35);
            case 9 -> event.getController().setAnimation(ATTACK_3_123);
            case 10 -> event.getController().setAnimation(ATTACK_3_456);
            case 11 -> event.getController().setAnimation(ATTACK_3_154);
            case 12 -> event.getController().setAnimation(ATTACK_3_234);
            case 13 -> event.getController().setAnimation(ATTACK_3_ALL);

        }

        return PlayState.CONTINUE;
    }

    private <E extends QueenPhase2Entity> PlayState predicate(AnimationState<E> event) {
        // Priority order: skill 1 beats skill 2, and both beat moving and idle. If both flags are
        // true, only SKILL_3_1 plays.
        if(isUsingSkill==true){
            event.getController().setAnimation(SKILL_3_1);
            return PlayState.CONTINUE;
        }
        if(isUsingSkill2==true){
            event.getController().setAnimation(SKILL_3_2);
            return PlayState.CONTINUE;
        }
        if (event.isMoving()) {
            return event.setAndContinue(MOVE_ANIMATION);
        }

        // Fallback when no skill is active and the entity is not moving.
        event.getController().setAnimation(IDLE_ANIMATION);  // 设置待机动画

        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    public double getTick(Object entity) {
        return f_19797_;
    }

}
