/*
 * Lets endermen follow a per-instance IronGolem leader by adding a NeonFollowLeaderGoal when goals
 * are registered. When the entity's NEON_AFFINITY value is at least 1.0, the water check is forced
 * to false and teleports are limited. A target more than 20 blocks from a living leader, measured
 * horizontally, is swapped for a random point within 10 blocks of the leader at the leader's
 * height. With no leader, a dead leader or lower affinity, teleport runs unchanged.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.ai.goal.NeonFollowLeaderGoal;
import com.norlatix.lwwwwmod.api.INeonLeader;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnderMan.class)
public abstract class EnderManMixin extends Monster implements INeonLeader {

    /**
     * This stays null until lwmod$setNeonLeader is called; every read goes through
     * lwmod$getNeonLeader.
     */
    @Unique
    private IronGolem lwmod$neonLeader;

    @Unique
    private static final double MAX_TELEPORT_DISTANCE_FROM_LEADER = 20.0D;

    @Unique
    private static final double TELEPORT_AROUND_LEADER_RADIUS = 10.0D;

    @Override
    @org.spongepowered.asm.mixin.Unique
    public IronGolem lwmod$getNeonLeader() {
        return this.lwmod$neonLeader;
    }

    @Override
    @org.spongepowered.asm.mixin.Unique
    public void lwmod$setNeonLeader(IronGolem leader) {
        this.lwmod$neonLeader = leader;
    }

    // 注册 AI Goal，让 Enderman 跟随 IronGolem 首领
    @Inject(method = "registerGoals", at = @At("RETURN"))
    private void registerGoals(CallbackInfo ci) {
        // 添加 Enderman 的跟随 Goal，优先级设为 10
        this.f_21345_.m_25352_(10, new NeonFollowLeaderGoal((EnderMan) (Object) this));
    }

    // 使 Enderman 不再被水伤害（仅在拥有 NEON_AFFINITY >= 1.0 时）
    @Inject(method = "isSensitiveToWater", at = @At("RETURN"), cancellable = true)
    private void onIsSensitiveToWater(CallbackInfoReturnable<Boolean> cir) {
        if (this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()) >= 1.0D) {
            // At RETURN the original result is already computed; this overrides it only for high
            // affinity.
            cir.setReturnValue(false);
        }
    }

    // 拦截 teleport 方法，限制传送范围
    @Inject(method = "teleport(DDD)Z", at = @At("HEAD"), cancellable = true)
    private void onTeleport(double x, double y, double z, CallbackInfoReturnable<Boolean> cir) {
        EnderMan self = (EnderMan) (Object) this;
        if (self.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()) < 1.0D) {
            return; // 不受限制
        }

        // 获取自定义首领
        IronGolem leader = this.lwmod$getNeonLeader();
        if (leader == null || !leader.m_6084_()) {
            return;
        }

        // 计算目标位置到首领的距离
        double dx = x - leader.m_20185_();
        double dz = z - leader.m_20189_();
        // Only X and Z count, so height differences never trigger the redirect. Example: with the
        // leader at x=0, z=0, a target at (15, 15) gives 450 > 400 and is redirected, while (14,
        // 14) gives 392 and is kept.
        double distanceSq = dx * dx + dz * dz;

        // 如果目标位置距离首领超过 MAX_TELEPORT_DISTANCE_FROM_LEADER 方块，改为传送到首领附近
        if (distanceSq > MAX_TELEPORT_DISTANCE_FROM_LEADER * MAX_TELEPORT_DISTANCE_FROM_LEADER) {
            // 生成一个在首领周围 TELEPORT_AROUND_LEADER_RADIUS 半径内的随机位置
            double angle = self.m_217043_().m_188500_() * 2.0D * Math.PI;
            // The radius is drawn directly rather than from a square root, so redirected points
            // cluster toward the leader.
            double radius = self.m_217043_().m_188500_() * TELEPORT_AROUND_LEADER_RADIUS;
            double newX = leader.m_20185_() + Math.cos(angle) * radius;
            double newZ = leader.m_20189_() + Math.sin(angle) * radius;
            double newY = leader.m_20186_(); // 保持与首领同一高度

            // 使用调整后的位置进行传送
            boolean success = self.m_20984_(newX, newY, newZ, true);
            // Setting the return value cancels the original teleport, so the requested coordinates
            // are never used and the caller sees the result of m_20984_.
            cir.setReturnValue(success);
        }
    }

    // 构造函数
    protected EnderManMixin() {
        super(null, null); // 真正的构造在原版代码里完成，这里仅为避免报错
    }
}
