/*
 * Changes WitherBoss behaviour while its NeonAffinity attribute value is at least 1.0: the side
 * heads copy the main target, the ServerBossEvent field is passed false through m_8321_, the first
 * destroyBlock call in customServerAiStep is skipped, and the 7.0 MOB blast loses block
 * interaction when m_21223_ equals m_21233_. Each injection calls lwmod$hasNeonAffinity at the
 * moment it runs, so a change to the attribute takes effect on the next server AI step, whose HEAD
 * injection either syncs targets and passes false or passes true again.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WitherBoss.class)
public abstract class WitherMixin extends Monster {

    @Shadow @Final private ServerBossEvent f_31430_;

    /**
     * Required only because the class extends Monster; it just forwards to the Monster
     * constructor.
     */
    protected WitherMixin(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void lwmod$onInit(EntityType<? extends WitherBoss> entityType, Level level, CallbackInfo ci) {
        // The field is checked for null before use, and the attribute decides at construction
        // whether m_8321_ gets false.
        if (this.f_31430_ != null && lwmod$hasNeonAffinity()) {
            this.f_31430_.m_8321_(false);
        }
    }

    @Inject(method = "customServerAiStep", at = @At("HEAD"))
    private void onCustomServerAiStep(CallbackInfo ci) {
        // Runs at the head of every server AI step, so targets are re-synced each step rather than
        // only when they change.
        if (lwmod$hasNeonAffinity()) {
            lwmod$synchronizeWitherTargets();
            lwmod$updateBossBarVisibility();
        } else {
            // 确保BossBar在移除NeonAffinity后恢复显示
            lwmod$ensureBossBarVisible();
        }
    }

    // 保持仇恨同步
    @ModifyVariable(
            method = "setAlternativeTarget",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 1
    )
    private int modifyAlternativeTargetId(int originalEntityId, int headIndex) {
        // Head 0 always keeps its requested id; for other heads with affinity, the id becomes the
        // m_19879_ of the m_5448_ result, or 0 when that is null.
        if (lwmod$hasNeonAffinity() && headIndex != 0) {
            LivingEntity mainTarget = this.m_5448_();
            return mainTarget != null ? mainTarget.m_19879_() : 0;
        }
        return originalEntityId;
    }

    // 修改初始召唤生成的爆炸逻辑
    @Redirect(
            method = "customServerAiStep",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;explode(Lnet/minecraft/world/entity/Entity;DDDFZLnet/minecraft/world/level/Level$ExplosionInteraction;)Lnet/minecraft/world/level/Explosion;"
            )
    )
    private Explosion lwmod$redirectInitialExplosion(
            Level level, Entity entity, double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction explosionInteraction) {

        // Only a call with this entity as source, radius exactly 7.0F and MOB interaction
        // qualifies; any other explode call in the step passes through unchanged.
        if (entity == this && radius == 7.0F && explosionInteraction == Level.ExplosionInteraction.MOB) {
            if (this.m_21223_() == this.m_21233_() && lwmod$hasNeonAffinity()) {
                explosionInteraction = Level.ExplosionInteraction.NONE;
            }
        }

        // The original arguments are forwarded, with only the interaction possibly replaced by
        // NONE.
        return level.m_255391_(entity, x, y, z, radius, fire, explosionInteraction);
    }

    // 方块破坏的阻止由 customServerAiStep 中的重定向处理
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = false)
    private void lwmod$preventBlockBreakOnHurt(CallbackInfoReturnable<Boolean> cir) {
        if (lwmod$hasNeonAffinity()) {
        }
    }

    // 重定向方块破坏调用
    @Redirect(
            method = "customServerAiStep",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;destroyBlock(Lnet/minecraft/core/BlockPos;ZLnet/minecraft/world/entity/Entity;)Z",
                    ordinal = 0 // 第一个destroyBlock调用
            )
    )
    private boolean lwmod$redirectBlockDestruction(Level level, BlockPos pos, boolean dropBlock, Entity entity) {
        // Returning false without calling m_46953_ means nothing is destroyed or dropped for that
        // first call site.
        if (lwmod$hasNeonAffinity()) {
            // 阻止方块破坏，不调用原方法
            return false;
        }

        // 调用原始方法
        return level.m_46953_(pos, dropBlock, entity);
    }

    @Unique
    private void lwmod$synchronizeWitherTargets() {
        if (!lwmod$hasNeonAffinity()) {
            return;
        }
        WitherBoss wither = (WitherBoss)(Object)this;
        LivingEntity mainTarget = this.m_5448_();
        if (mainTarget != null) {
            // 两个副头跟随主目标
            for (int i = 1; i <= 2; i++) {
                // Each of heads 1 and 2 is written through m_31454_ only when its m_31512_ value
                // differs, e.g. 57 versus 42 becomes 42, while 42 versus 42 is left alone.
                int currentTargetId = wither.m_31512_(i);
                if (currentTargetId != mainTarget.m_19879_()) {
                    wither.m_31454_(i, mainTarget.m_19879_());
                }
            }
        } else {
            // With no main target, both side heads are reset to id 0.
            for (int i = 1; i <= 2; i++) {
                wither.m_31454_(i, 0);
            }
        }
    }

    // 阻止主动攻击时选择新目标
    @Inject(method = "customServerAiStep", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/boss/wither/WitherBoss;performRangedAttack(IDDDZ)V", ordinal = 0), cancellable = true)
    private void onRandomRangedAttack(CallbackInfo ci) {
        // Runs just before the first performRangedAttack call in the step, and only when m_5448_
        // returns null.
        if (lwmod$hasNeonAffinity() && this.m_5448_() == null) {
            WitherBoss wither = (WitherBoss)(Object)this;
            // 确保它不会尝试随机攻击其他实体
            try {
                // 尝试重置启动攻击标志
                Field idleHeadField = WitherBoss.class.getDeclaredField("idleHeadUpdates");
                // Every entry of the reflected idleHeadUpdates array is set to 0; any exception
                // from the lookup or access is swallowed, and the step is cancelled either way.
                idleHeadField.setAccessible(true);
                int[] idleHeadUpdates = (int[]) idleHeadField.get(wither);
                for (int i = 0; i < idleHeadUpdates.length; i++) {
                    idleHeadUpdates[i] = 0;
                }
            } catch (Exception e) {
                // 忽略反射异常
            }

            // 取消 AI 步骤的剩余部分
            ci.cancel();
        }
    }

    @Unique
    private void lwmod$updateBossBarVisibility() {
        // Passes false while affinity holds and true otherwise; the field is checked for null
        // first.
        if (this.f_31430_ != null) {
            if (lwmod$hasNeonAffinity()) {
                this.f_31430_.m_8321_(false);
            } else {
                this.f_31430_.m_8321_(true);
            }
        }
    }

    @Unique
    private void lwmod$ensureBossBarVisible() {
        // Passes true on every step without affinity, so m_8321_ gets true again once the
        // attribute value drops below 1.0.
        if (this.f_31430_ != null) {
            this.f_31430_.m_8321_(true);
        }
    }

    @Unique
    private boolean lwmod$hasNeonAffinity() {
        // 确保使用者有 NeonAffinity 属性
        if (!m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
            // Returns false before reading the value when the m_22171_ check on the attribute map
            // fails.
            return false;
        }

        // 检查 NeonAffinity 属性值
        double neonAffinity = m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // The threshold is inclusive: a value of 1.0 enables the behaviour, while 0.99 does not.
        return neonAffinity >= 1.0;
    }
}
