/*
 * Stationary blocker mob tied to a summoner by UUID. On each server-side call of m_8119_ it looks
 * the summoner up and removes itself unless that summoner is a NeonCheckEntity in state 2 for
 * which m_6084_ holds. Otherwise, on the calls where pushTimer has run down, it runs
 * pushNearbyEntities and reports a successful push back to that summoner. pushNearbyEntities
 * shoves and damages living entities in a box around it, filtered by the summoner's neon affinity
 * and, for a NeonCheckEntity summoner, gated per target by markShieldBurn. Only summonerUUID is
 * written to NBT, so the summoner link survives a reload while pushTimer starts again at zero.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.api.IUndyingEntity;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlockingEntity extends Mob {
    
    /**
     * Only link to the summoner; no entity reference is cached, so getSummoner resolves it again
     * on every call.
     */
    private UUID summonerUUID;
    /**
     * Starts at 0, so the first server-side call of m_8119_ that passes the summoner check pushes
     * at once.
     */
    private int pushTimer = 0;
    private static final int PUSH_INTERVAL = 40; // 40tick推一次（2秒）
    
    public BlockingEntity(EntityType<? extends Mob> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = false; // 有碰撞，可阻挡玩家
        this.m_20331_(true);
        this.m_6842_(true);
        this.m_20242_(true);
        this.m_20225_(true);
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }
    
    public void setSummoner(LivingEntity summoner) {
        this.summonerUUID = summoner.m_20148_();
    }

    /**
     * Returns null when no summoner was set, when m_5776_ is true, or when the UUID does not
     * resolve to a LivingEntity; the cast to ServerLevel is only reached when m_5776_ is false.
     */
    private LivingEntity getSummoner() {
        if (summonerUUID == null || this.m_9236_().m_5776_()) {
            return null;
        }
        Entity entity = ((ServerLevel) this.m_9236_()).m_8791_(summonerUUID);
        if (entity instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    // 检查召唤者是否还在防御状态
    private boolean isSummonerInBlockingState() {
        // A summoner of any type other than NeonCheckEntity yields false, which makes m_8119_
        // remove this entity on its first server-side call.
        LivingEntity summoner = getSummoner();
        if (summoner instanceof NeonCheckEntity neontype) {
            return neontype.getState() == 2; // 只有在状态2时才继续推动
        }
        return false;
    }
    
    @Override
    protected void m_8097_() {
        super.m_8097_();
    }
    
    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // The UUID is read only when the key holds one; otherwise summonerUUID stays null and the
        // next server-side call of m_8119_ removes the entity.
        if (compound.m_128403_("SummonerUUID")) {
            this.summonerUUID = compound.m_128342_("SummonerUUID");
        }
    }
    
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        if (summonerUUID != null) {
            compound.m_128362_("SummonerUUID", summonerUUID);
        }
    }
    
    public boolean m_6087_() {
        return false;
    }
    
    public boolean m_6051_() {
        return false;
    }
    
    @Override
    public boolean m_5829_() {
        return true; // 可以碰撞，形成阻挡
    }
    
    @Override
    public boolean m_6094_() {
        return false;
    }
    
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // 完全固定在原地，不受外力影响
        this.m_20334_(0, 0, 0);
        // Re-applies the flag set in the constructor on every call, after super.m_8119_ has run.
        this.m_6842_(true);
        
        // 确保在server端
        if (!this.m_9236_().m_5776_()) {
            // 检查召唤者是否还在防御状态
            LivingEntity summoner = getSummoner();
            // Any of the three conditions removes the entity and returns before pushTimer is
            // touched, so no push happens once the summoner leaves state 2.
            if (summoner == null || !summoner.m_6084_() || !isSummonerInBlockingState()) {
                // 召唤者不存在、死亡或不在防御状态，立即消失
                this.m_146870_();
                return;
            }
            
            // 每40tick推动一次附近实体
            if (pushTimer > 0) {
                // The push runs on the call where the timer is 0, after which 40 calls count it
                // back down, so with PUSH_INTERVAL 40 pushes are 41 calls apart.
                pushTimer--;
            } else {
                pushTimer = PUSH_INTERVAL;
                // onShieldPushReported runs only when at least one entity passed every filter, and
                // only for a NeonCheckEntity summoner.
                if (pushNearbyEntities()) {
                    if (summoner instanceof NeonCheckEntity neon) {
                        neon.onShieldPushReported();
                    }
                }
            }
        }
    }
    
    // 推出附近实体并造成伤害，返回是否推动了任何实体
    public boolean pushNearbyEntities() {
        // The box spans 6 blocks on x and z and 4 on y, centred on this entity; the result is true
        // when any entity was pushed, whether or not damage landed.
        boolean pushedAny = false;
        // 检测范围：水平3格、垂直2格
        AABB area = new AABB(
                this.m_20185_() - 3.0,
                this.m_20186_() - 2.0,
                this.m_20189_() - 3.0,
                this.m_20185_() + 3.0,
                this.m_20186_() + 2.0,
                this.m_20189_() + 3.0
        );
        
        List<LivingEntity> nearbyEntities = this.m_9236_().m_45976_(
                LivingEntity.class,
                area
        );
        
        // 获取召唤者
        LivingEntity summoner = getSummoner();
        
        // 检查召唤者的霓虹亲和力
        double selfNeonAffinity = 0.0;
        if (summoner != null) {
            selfNeonAffinity = summoner.m_21133_(
                    NeonAffinityAttribute.NEON_AFFINITY.get()
            );
        }
        // With no summoner the affinity stays 0.0, so the affinity filter below is skipped and
        // every other qualifying entity is pushed.
        boolean hasAffinity = selfNeonAffinity >= 1.0;
        
        for (LivingEntity entity : nearbyEntities) {
            // 跳过自己、召唤者、其他阻挡实体、死亡、创造或旁观模式的玩家
            if (entity == this || 
                entity == summoner || 
                entity instanceof BlockingEntity || 
                !entity.m_6084_() ||
                (entity instanceof Player player && (player.m_7500_() || player.m_5833_()))) {
                continue;
            }
            
            // 霓虹亲和力规则：只能推动霓虹亲和力小于1的生物
            if (hasAffinity) {
                double targetNeonAffinity = entity.m_21133_(
                        NeonAffinityAttribute.NEON_AFFINITY.get()
                );
                // The threshold is inclusive: a summoner with exactly 1.0 affinity cannot push a
                // target that also has exactly 1.0.
                if (targetNeonAffinity >= 1.0) {
                    continue; // 跳过霓虹亲和力>=1的生物
                }
            }

            // 推出
            Vec3 pushDirection = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            double pushStrength = 1.5; // 推力
            
            // 应用推力
            entity.m_20256_(
                    entity.m_20184_().m_82549_(
                            pushDirection.m_82542_(pushStrength, pushStrength * 0.5, pushStrength)
                    )
            );
            entity.f_19864_ = true;
            pushedAny = true;
            
            // 按百分比扣血（每次推动5%最大生命值）
            DamageSource damageSource = summoner != null 
                    ? this.m_269291_().m_269333_(summoner)
                    : this.m_269291_().m_269333_(this);

            // The damage source names the summoner when one exists and this blocker otherwise;
            // without a NeonCheckEntity summoner the percentage step always runs, and with one,
            // markShieldBurn decides per target.
            boolean shouldBurn = !(summoner instanceof NeonCheckEntity neon)
                    || neon.markShieldBurn(entity);
            if (shouldBurn) {
                applyPercentageDamage(entity, damageSource);
            }
            
            // 每次推动再给一个小固定伤害
            if (!entity.m_21224_()) {
                // The flat 2.0 is applied whether or not the percentage step ran, and is skipped
                // when m_21224_ is true.
                entity.m_6469_(damageSource, 2.0F);
            }
        }

        return pushedAny;
    }
    
    // 百分比扣血方法 - 扣除5%最大生命值
    private void applyPercentageDamage(LivingEntity target, DamageSource source) {
        // Example: max health 20 gives 1.0, so health 15 becomes 14.0, while health 0.6 gives
        // newHealth -0.4, health is set to 0.0 and m_6667_ runs with the source unless the target
        // is an IUndyingEntity whose lwmod$isUndying returns true.
        float maxHealth = target.m_21233_();
        float percentageDamage = maxHealth * 0.05f; // 5%最大生命值
        
        // 直接设置生命值，绕过免疫保护以扣除百分比伤害
        float newHealth = target.m_21223_() - percentageDamage;
        
        if (newHealth <= 0) {
            // 血量会归零，需要处理不灭机制
            target.m_21153_(0.0f);
            boolean undying = target instanceof IUndyingEntity undyingEntity && undyingEntity.lwmod$isUndying();
            if (!undying) {
                target.m_6667_(source);
            }
        } else {
            // 血量不会归零，直接设置
            target.m_21153_(newHealth);
        }
    }
    
    public boolean m_20068_() {
        return true;
    }
    
    public boolean m_20067_() {
        return true;
    }
    
    @Override
    public boolean m_5801_() {
        return false;
    }
    
    @Override
    public boolean m_20145_() {
        return true; // 隐身
    }
}
