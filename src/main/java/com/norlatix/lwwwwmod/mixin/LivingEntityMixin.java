/*
 * Keeps a second, synched health value for entities flagged undying and routes LivingEntity's
 * health reads, writes, healing, damage, death checks and death through it; it also stores a
 * custom glow color and a last-damage amount in the entity's synched data. ACTUAL_HEALTH holds the
 * true health and may fall below zero down to MIN_HEALTH. lwmod$syncToVanilla copies it into the
 * vanilla health field, and on the server it writes DECOY_HEALTH_VALUE instead when the value is
 * at or below EPSILON. The hurt HEAD hook saves the pre-hit health and sets flags that the RETURN
 * hook and the setHealth hook read, so these hooks rely on that order within one hurt call. A
 * separate hook cancels the wither rose for withers with enough neon affinity.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.api.IGlowColor;
import com.norlatix.lwwwwmod.api.IUndyingEntity;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to add glow color support to LivingEntity
 * Also implements IUndyingEntity for the Undying functionality
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin extends Entity implements IGlowColor, IUndyingEntity {

    /**
     * Tolerance used both as the cut-off for "above zero" actual health and as slack when
     * comparing actual health with MIN_HEALTH.
     */
    @Unique
    private static final float lwmod$EPSILON = 1e-5f;
    /**
     * Written into the vanilla health on the server whenever actual health is at or below EPSILON,
     * so that field stays positive while the true value is zero or negative.
     */
    @Unique
    private static final float DECOY_HEALTH_VALUE = 1.0f;  // DecoyDeath 的诱饵血量
    /**
     * True from hurt HEAD until hurt RETURN, or until HEAD cancels. While it is set, onSetHealth
     * does not treat a write of exactly 0 as a kill.
     */
    @Unique
    private boolean lwmod$isInHurtProcessing = false;  // 标记是否在 hurt 处理中
    /**
     * Synched amount of the latest zero-health hit, written by onHurtReturn and exposed through
     * the IUndyingEntity getter.
     */
    @Unique
    private static final EntityDataAccessor<Float> LAST_DAMAGE_AMOUNT = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Actual health captured at hurt HEAD for a hit that starts at or below EPSILON; it is read
     * only while lwmod$isInHurt is set.
     */
    @Unique
    private float lwmod$preHealthValue = 0.0f;
    /**
     * Set at HEAD only for such hits that pass the invulnerability and death checks, and cleared
     * at RETURN, so the zero-health damage path runs once per accepted hit.
     */
    @Unique
    private boolean lwmod$isInHurt = false;
    /**
     * lwmod$syncToVanilla writes this accessor directly through the data store, which bypasses the
     * setHealth hook.
     */
    @Shadow @Final private static EntityDataAccessor<Float> f_20961_;  // DATA_HEALTH_ID
    /**
     * The zero vector serves as the "no custom color" sentinel, so pure black cannot be kept as a
     * custom color.
     */
    @Unique
    private static final EntityDataAccessor<Vector3f> CUSTOM_GLOW_COLOR = 
        SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_268676_);
    /**
     * The health and death hooks check this flag first and leave vanilla behavior alone when it is
     * false.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> lwmod$UNDYING =
        SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Floor for actual health: damage and setHealth clamp to it, and actual health at or within
     * EPSILON above it counts as dead.
     */
    @Unique
    private static final EntityDataAccessor<Float> MIN_HEALTH =
        SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    /**
     * True health of an undying entity, kept apart from the vanilla value; the helpers fall back
     * to vanilla health whenever the undying flag is off.
     */
    @Unique
    private static final EntityDataAccessor<Float> ACTUAL_HEALTH =
        SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    @Shadow
    public abstract boolean m_21224_();

    @Shadow
    public abstract float m_21223_();

    @Shadow
    public abstract void m_21153_(float health);

    @Shadow
    public abstract void m_6667_(DamageSource source);

    public LivingEntityMixin(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Runs at the end of defineSynchedData so each accessor has a default before anything reads
     * it: no glow color, not undying, a floor of -Float.MAX_VALUE so practically nothing counts as
     * dead, no last damage, and 10 as actual health until setUndying seeds it.
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    protected void defineCustomData(CallbackInfo ci) {
        this.f_19804_.m_135372_(CUSTOM_GLOW_COLOR, new Vector3f(0.0F, 0.0F, 0.0F));
        this.f_19804_.m_135372_(lwmod$UNDYING, false);
        this.f_19804_.m_135372_(MIN_HEALTH, -Float.MAX_VALUE);
        this.f_19804_.m_135372_(LAST_DAMAGE_AMOUNT, 0f);
        this.f_19804_.m_135372_(ACTUAL_HEALTH, 10.0F);  // 默认实体生命值为10
    }

    @Override
    public void lwmod$setGlowColor(Vector3f color) {
        this.f_19804_.m_135381_(CUSTOM_GLOW_COLOR, color);
    }

    @Override
    public Vector3f lwmod$getGlowColor() {
        Vector3f color = this.f_19804_.m_135370_(CUSTOM_GLOW_COLOR);
        // 颜色是(0,0,0)时返回null，即没有自定义颜色
        return (color.x == 0.0F && color.y == 0.0F && color.z == 0.0F) ? null : color;
    }

    @Override
    public void lwmod$clearGlowColor() {
        this.f_19804_.m_135381_(CUSTOM_GLOW_COLOR, new Vector3f(0.0F, 0.0F, 0.0F));
    }

    @Override
    public boolean lwmod$hasCustomGlowColor() {
        Vector3f color = this.f_19804_.m_135370_(CUSTOM_GLOW_COLOR);
        // 如果颜色是(0,0,0)，则认为没有自定义颜色
        return !(color.x == 0.0F && color.y == 0.0F && color.z == 0.0F);
    }

    /**
     * Shorthand that seeds actual health from max health when undying is turned on.
     */
    @Override
    public void lwmod$setUndying(boolean undying) {
        lwmod$setUndying(undying, false);
    }
    
    @Override
    public void lwmod$setUndying(boolean undying, boolean preserveHealth) {
        // Both the old flag and the current vanilla health are read before the flag is written, so
        // they describe the state before the switch.
        boolean wasUndying = this.f_19804_.m_135370_(lwmod$UNDYING);
        float vanillaHealthBefore = this.m_21223_();
        this.f_19804_.m_135381_(lwmod$UNDYING, undying);

        // Only a false-to-true change seeds ACTUAL_HEALTH; setting the same value again leaves it
        // untouched. Example: max health 20 and current 7 seeds 20 when preserveHealth is false
        // and 7 when it is true.
        if (undying && !wasUndying) {
            if (!preserveHealth) {
                // 从普通实体变为不死实体
                // 将当前血量设为实体的设定血量（最大生命值）
                float maxHealth = ((LivingEntity)(Object)this).m_21233_();
                this.f_19804_.m_135381_(ACTUAL_HEALTH, maxHealth);
            } else {
                // 保持当前原版血量
                float currentVanillaHealth = vanillaHealthBefore;
                this.f_19804_.m_135381_(ACTUAL_HEALTH, currentVanillaHealth);
            }
            // 立即同步到原版
            lwmod$syncToVanilla();
        } else if (!undying && wasUndying) {
            // 从不死实体变为普通实体
            lwmod$syncToVanilla();
        }
    }

    @Override
    public boolean lwmod$isUndying() {
        return this.f_19804_.m_135370_(lwmod$UNDYING);
    }

    /**
     * With a floor of 0, actual health of 0.00001 or less already counts as dead; the default
     * floor lets it fall practically without limit.
     */
    @Override
    public void lwmod$setMinHealth(float minHealth) {
        this.f_19804_.m_135381_(MIN_HEALTH, minHealth);
    }

    @Override
    public float lwmod$getMinHealth() {
        return this.f_19804_.m_135370_(MIN_HEALTH);
    }

    @Override
    public float lwmod$getLastDamageAmount() {
        return this.f_19804_.m_135370_(LAST_DAMAGE_AMOUNT);
    }

    @Override
    public void lwmod$setLastDamageAmount(float amount) {
        this.f_19804_.m_135381_(LAST_DAMAGE_AMOUNT, amount);
    }

    /**
     * 获取 Undying 的真实血量（从 ACTUAL_HEALTH）
     * 在 Undying 状态下，内部逻辑应该调用此方法而不是 getHealth()
     */
    @Override
    public float lwmod$getTrueHealth() {
        return lwmod$getActualHealth();
    }

    /**
     * 获取 Undying 的真实血量（从 ACTUAL_HEALTH）
     */
    @Unique
    private float lwmod$getActualHealth() {
        if (!this.lwmod$isUndying()) {
            return this.m_21223_();  // 非Undying，返回原版血量
        }
        return this.f_19804_.m_135370_(ACTUAL_HEALTH);
    }

    /**
     * 设置 Undying 的真实血量（更新 ACTUAL_HEALTH）
     */
    @Unique
    private void lwmod$setActualHealth(float health) {
        if (!this.lwmod$isUndying()) {
            this.m_21153_(health);  // 非Undying，正常设置
            return;
        }
        
        // 更新真实血量
        this.f_19804_.m_135381_(ACTUAL_HEALTH, health);
        
        // 同步到原版血量
        lwmod$syncToVanilla();
    }

    /**
     * 同步 actualHealth 到原版 health
     * - 如果 actualHealth > epsilon：原版血量显示实际值
     * - 如果 actualHealth <= epsilon：原版血量显示诱饵值 DECOY_HEALTH_VALUE
     * 
     * 客户端：始终显示真实血量（不使用虚拟显示）
     * 服务端：根据 epsilon 判断是否使用虚拟显示
     */
    @Unique
    private void lwmod$syncToVanilla() {
        // Does nothing outside undying mode, so callers may invoke it without checking the flag.
        if (!this.lwmod$isUndying()) return;
        
        // 客户端：始终直接使用真实血量，不进行虚拟显示处理
        boolean isClient = this.m_9236_().f_46443_;
        float actualHealth = this.lwmod$getActualHealth();
        
        // Example: actual health -4 writes 1.0 on the server but -4 on the client; actual 6 writes
        // 6 on both.
        if (isClient) {
            // 客户端：直接同步真实血量到 DATA_HEALTH_ID
            this.f_19804_.m_135381_(f_20961_, actualHealth);
        } else {
            // 服务端：正常的虚拟显示逻辑
            if (actualHealth > lwmod$EPSILON) {
                // actualHealth > 0：原版血量显示实际值，远离原版死亡条件
                this.f_19804_.m_135381_(f_20961_, actualHealth);
            } else {
                // actualHealth <= 0：诱饵值保证原版血量 > 0，但仍然较低，明确这是诱饵状态
                this.f_19804_.m_135381_(f_20961_, DECOY_HEALTH_VALUE);
            }
        }
    }

    /**
     * 检查实体是否真正存活（基于 actualHealth）
     */
    @Unique
    public boolean lwmod$isActuallyAlive() {
        if (!this.lwmod$isUndying()) {
            return this.m_6084_();  // 非Undying，用原版检查
        }
        
        // 根据 actualHealth 直接判断存活状态
        float actualHealth = this.lwmod$getActualHealth();
        
        // 只有当 actualHealth > minHealth 时才算真正存活
        // 当 actualHealth = minHealth 时，表示实体已经"死亡"
        float minHealth = this.lwmod$getMinHealth();
        // This is the exact complement of lwmod$isActuallyDead. With floor -10, actual -9.9 is
        // alive and actual -10 is dead.
        return actualHealth > minHealth + lwmod$EPSILON;
    }

    /**
     * 检查实体是否真正死亡（基于 actualHealth）
     */
    @Unique
    public boolean lwmod$isActuallyDead() {
        if (!this.lwmod$isUndying()) {
            return this.m_21224_();  // 非Undying，用原版检查
        }
        
        // 根据 actualHealth 直接判断死亡状态
        // 死亡条件：actualHealth <= minHealth
        // minHealth 默认是 -Float.MAX_VALUE，几乎不可能达到
        float actualHealth = this.lwmod$getActualHealth();
        float minHealth = this.lwmod$getMinHealth();
        return actualHealth <= minHealth + lwmod$EPSILON;
    }

    /**
     * Hook point: at the beginning, save actualHealth when it is already at or below zero
     */
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void onHurtHead(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // For undying entities the processing flag is raised first, so a setHealth(0) issued while
        // vanilla handles the hit is not taken as a kill.
        if (this.lwmod$isUndying()) {
            // 标记进入 hurt 处理
            this.lwmod$isInHurtProcessing = true;
            
            // 真实血量（从ACTUAL_HEALTH读取）
            float currentHealth = this.lwmod$getActualHealth();
            
            // Positive actual health lets vanilla handle the hit unchanged; lwmod$isInHurt stays
            // false, so the RETURN hook only clears the processing flag.
            if (currentHealth > lwmod$EPSILON) {
                return;  // 执行原版逻辑
            } else {
                // 血量已为0：检查原版无敌时间和无敌状态
                // 通过检查 invulnerableTime > 10 来判断是否在原版无敌帧中
                // 排除 bypasses_invulnerability 类型的伤害
                int invulnerableTime = ((LivingEntity)(Object)this).f_19802_;
                // A hit is refused while invulnerableTime is above 10 unless its type carries the
                // tested tag. onHurtReturn sets the timer to 20, so further hits are blocked until
                // it falls back to 10.
                if (invulnerableTime > 10 && !source.m_269533_(DamageTypeTags.f_273918_)) {
                    // 在原版无敌帧中，取消伤害处理
                    this.lwmod$isInHurtProcessing = false;
                    // Returning a value here ends hurt at HEAD, so the RETURN hook does not run
                    // for this call; that is why the processing flag is cleared just before.
                    cir.setReturnValue(false);
                    return;
                }
                
                // 检查是否对该伤害源无敌
                if (((LivingEntity)(Object)this).m_6673_(source)) {
                    this.lwmod$isInHurtProcessing = false;
                    cir.setReturnValue(false);
                    return;
                }
                
                // An entity already at its floor takes no further hits.
                if (this.lwmod$isActuallyDead()) {
                    this.lwmod$isInHurtProcessing = false;
                    cir.setReturnValue(false);
                    return;
                }
                
                // 保存原始血量，在 RETURN 处走我们自己的处理
                this.lwmod$preHealthValue = currentHealth;
                // The hit is marked for the RETURN hook only at this point, with the pre-hit
                // actual health saved for its arithmetic; vanilla still runs in between.
                this.lwmod$isInHurt = true;
                // cir 不被取消，让后续逻辑处理
            }
        }
    }

    /**
     * Hook point: at the end, calculate actualDamage from the saved health
     */
    @Inject(method = "hurt", at = @At("RETURN"), cancellable = true)
    private void onHurtReturn(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // The flags are cleared after every hit so that later setHealth calls behave normally. The
        // rest acts only on hits that began at or below zero health and that vanilla did not refuse.
        this.lwmod$isInHurtProcessing = false;
        if (this.lwmod$isUndying() && this.lwmod$isInHurt) {
            // 清除标志
            this.lwmod$isInHurt = false;
            // If vanilla refused the hit, actual health is left as it was.
            if (!cir.getReturnValue()) {
                return;
            }
            
            float currentHealth = this.lwmod$getActualHealth();
            
            // Actual health can turn positive during vanilla's handling, because the setHealth
            // hook stores any positive value in ACTUAL_HEALTH.
            if (currentHealth > lwmod$EPSILON) {
                // 原版处理期间血量已恢复为正：仅在判定为死亡时扣血并检查死亡
                if (((LivingEntity)(Object)this).m_21224_()) {
                    float minHealth = this.lwmod$getMinHealth();
                    // Example: actual 3, amount 5 and floor -1 give max(-2, -1) = -1, which is at
                    // the floor, so the death call follows.
                    float newHealth = Math.max(currentHealth - amount, minHealth);
                    this.lwmod$setActualHealth(newHealth);
                    this.lwmod$syncToVanilla();
                    
                    // 触发原版死亡处理
                    if (this.lwmod$isActuallyDead()) {
                        ((LivingEntity)(Object)this).m_6667_(source);
                    }
                    
                    cir.setReturnValue(true);
                }
                return;  
            }
            
            // 血量已经归零，走alive && !dead分支
            float oldHealth = this.lwmod$preHealthValue;
            
            // 关键检查： minHealth 是免疫边界 
            float minHealth = this.lwmod$getMinHealth();
            // Hits on an entity already at or within EPSILON of its floor report failure.
            if (oldHealth <= minHealth + lwmod$EPSILON) {
                // 真实血量已经在或低于 minHealth，完全免疫
                cir.setReturnValue(false);
                return;
            }
            
            // Uses the raw amount passed to hurt. Example: saved health 0, floor -10 and amount 4
            // give -4 with actualDamage 4; saved -8 with the same hit gives -10 with actualDamage
            // 2.
            float newHealth = Math.max(oldHealth - amount, minHealth);
            
            // 实际造成的伤害（受 minHealth 限制）
            float actualDamage = oldHealth - newHealth;
            
            // actualDamage <= epsilon 视为完全免疫
            if (actualDamage <= lwmod$EPSILON) {
                cir.setReturnValue(false);
                return;
            }
            
            this.lwmod$setActualHealth(newHealth);
            // Records the clamped damage, not the incoming amount.
            this.f_19804_.m_135381_(LAST_DAMAGE_AMOUNT, actualDamage);
            
            // 设置原版无敌时间，防止瞬间多次伤害
            LivingEntity self = (LivingEntity)(Object)this;
            // The value 20 is what the HEAD check (above 10) later tests, so repeated zero-health
            // hits are spaced out.
            self.f_19802_ = 20;  // invulnerableTime
            self.f_20917_ = 10;  // hurtTime
            self.f_20916_ = 10;  // hurtDuration

            // 触发原版死亡处理
            if (this.lwmod$isActuallyDead()) {
                self.m_6667_(source);
            }
            
            // 覆盖返回值为true，表示伤害已生效
            cir.setReturnValue(true);
        }
    }

    /**
     * Hook point: setHealth() 在 Undying 状态下写入 ACTUAL_HEALTH
     * - 非 hurt 处理中设为 0：真实血量降到 minHealth，并在真正死亡时触发死亡处理
     * - health > epsilon：保存到 ACTUAL_HEALTH，原版逻辑继续
     * - 其余情况：clamp 到 minHealth 后保存，原版逻辑被取消
     */
    @Inject(method = "setHealth", at = @At("HEAD"), cancellable = true)
    private void onSetHealth(float health, CallbackInfo ci) {
        if (this.lwmod$isUndying()) {
            // Exactly 0 outside a hurt call is treated as a kill request, so actual health drops
            // straight to the floor instead of to 0.
            if (!this.lwmod$isInHurtProcessing && health == 0.0f) {
                // 原版想设为0：将 ACTUAL_HEALTH 设为 minHealth
                float minHealth = this.lwmod$getMinHealth();
                this.f_19804_.m_135381_(ACTUAL_HEALTH, minHealth);
                
                // 同步到原版血量
                lwmod$syncToVanilla();
                
                // 如果真正死亡（actualHealth == minHealth），触发原版死亡处理
                if (this.lwmod$isActuallyDead()) {
                    // 获取死亡原因，如果为null则使用通用伤害
                    LivingEntity self = (LivingEntity)(Object)this;
                    // Uses the last recorded damage source when there is one and falls back to the
                    // generic source otherwise.
                    DamageSource source = self.m_21225_();
                    if (source == null) {
                        // 如果没有记录的伤害源，使用通用死亡伤害
                        source = self.m_269291_().m_269264_();  // GENERIC
                    }
                    self.m_6667_(source);
                }
                
                ci.cancel();  // 阻止原版设置血量
                return;
            }
            
            // 血量为正时保存到 ACTUAL_HEALTH，让原版逻辑继续
            if (health > lwmod$EPSILON) {
                this.f_19804_.m_135381_(ACTUAL_HEALTH, health);
                return;
            }
            
            // health <= epsilon 且未被上面拦截（诱饵状态判定）
            {
                // 保存到ACTUAL_HEALTH，原版血量由 syncToVanilla 维持为诱饵值
                float minHealth = this.lwmod$getMinHealth();
                // 如果 health < minHealth，clamp到minHealth
                float newHealth = Math.max(health, minHealth);
                // Example with floor -10: setHealth(-3) stores -3, setHealth(-15) stores -10, and
                // setHealth(0) during a hurt call stores 0. In each case the vanilla write is
                // skipped and the sync keeps the decoy value.
                this.f_19804_.m_135381_(ACTUAL_HEALTH, newHealth);
                this.lwmod$syncToVanilla();
                ci.cancel();
            }
        }
    }

    /**
     * Hook point: getHealth() 返回基于 actualHealth 的血量
     * 客户端：返回真实血量
     * 服务端：直接根据 actualHealth 的状态返回相应的血量值
     */
    @Inject(method = "getHealth", at = @At("HEAD"), cancellable = true)
    private void onGetHealth(CallbackInfoReturnable<Float> cir) {
        if (this.lwmod$isUndying()) {
                // 客户端：直接返回真实血量（不使用虚拟显示）
                boolean isClient = this.m_9236_().f_46443_;
                // Example on the server with floor -10: actual 5 returns 5, actual -4 returns 1.0,
                // and actual -10 returns 0.
                float actualHealth = this.lwmod$getActualHealth();
                
                if (isClient) {
                    // 客户端：直接返回真实血量
                    cir.setReturnValue(actualHealth);
                } else {
                    // 服务端：正常的虚拟显示逻辑
                    if (actualHealth > lwmod$EPSILON) {
                        // Normal Undying: return actual health
                        cir.setReturnValue(actualHealth);
                    } else if (this.lwmod$isActuallyAlive()) {
                        // DecoyDeath wait state: return DECOY_HEALTH_VALUE
                        cir.setReturnValue(DECOY_HEALTH_VALUE);
                    } else {
                        // Actually dead: return 0
                        cir.setReturnValue(0f);
                    }
                }
        }
    }

    /**
     * Hook point: isDeadOrDying() 检查真实的死亡状态
     * 在 Undying 状态下，需要区分原版的临时死亡状态和真正的死亡
     */
    @Inject(method = "isDeadOrDying", at = @At("HEAD"), cancellable = true)
    private void onIsDeadOrDying(CallbackInfoReturnable<Boolean> cir) {
        if (this.lwmod$isUndying()) {
            // 根据 actualHealth 判断是否真正死亡，而不是依据原版健康值
            cir.setReturnValue(this.lwmod$isActuallyDead());
        }
    }

    @Inject(method = "isAlive", at = @At("HEAD"), cancellable = true)
    private void onIsAlive(CallbackInfoReturnable<Boolean> cir) {
        if (this.lwmod$isUndying()) {
            // 根据 actualHealth 判断是否真正存活，而不是依据原版健康值
            cir.setReturnValue(this.lwmod$isActuallyAlive());
        }
    }

    /**
     * Hook point: die() 在 Undying 实体死亡前检查是否真正死亡
     * 只有当 actualHealth <= minHealth 时，才允许死亡方法继续
     */
    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void onDie(DamageSource source, CallbackInfo ci) {
        // Cancelling here means a die call made while actual health is above the floor only
        // refreshes the vanilla value and does not kill the entity.
        if (this.lwmod$isUndying()) {
            // 检查是否真正死亡
            if (!this.lwmod$isActuallyDead()) {
                // 如果真实血量还在，取消死亡逻辑
                ci.cancel();
                
                // 同步虚拟血量显示
                this.lwmod$syncToVanilla();
            }
        }
    }

    /**
     * Hook point: heal() 在真实血量基础上加血
     * 不死实体应该能被治疗到实际设定血量，而不是原版显示值
     */
    @Inject(method = "heal", at = @At("HEAD"), cancellable = true)
    private void onHeal(float amount, CallbackInfo ci) {
        // Only positive amounts are intercepted; zero or negative heals fall through to vanilla.
        // Example: actual -4, heal 6 and max 20 give 2, while actual 18 with heal 6 gives 20.
        if (this.lwmod$isUndying() && amount > 0f) {
            // 获取当前真实血量
            float currentHealth = this.lwmod$getActualHealth();
            float maxHealth = ((LivingEntity)(Object)this).m_21233_();
            
            // 计算治疗后的新血量（不超过最大设定血量）
            float newHealth = Math.min(currentHealth + amount, maxHealth);
            
            // 使用 lwmod$setActualHealth 设置新血量（已包含同步）
            this.lwmod$setActualHealth(newHealth);
            
            // 取消原版 heal 逻辑
            ci.cancel();
        }
    }

    /**
     * Hook point: 在 tick 时同步真实血量到虚拟血量
     * 确保 DATA_HEALTH_ID 与 lwmod$getTrueHealth() 的值一致
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        // Resyncing at the start of each tick restores the vanilla value if anything wrote it
        // directly since the last tick.
        if (this.lwmod$isUndying()) {
            // 定期同步真实血量到虚拟血量
            this.lwmod$syncToVanilla();
        }
    }
    
    /**
     * Hook point: 当击杀者是 NeonAffinity >= 1.0 的凋灵时，阻止生成凋灵玫瑰
     */
    @Inject(method = "createWitherRose", at = @At("HEAD"), cancellable = true)
    private void lwmod$preventWitherRoseFromNeonAffinityWither(@Nullable LivingEntity entity, CallbackInfo ci) {
        // A null killer or one that is not a wither fails the instanceof test, so vanilla behavior
        // runs.
        if (entity instanceof WitherBoss witherBoss) {
            AttributeInstance neonAffInstance = witherBoss.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            // Requires the attribute instance to exist and m_22135_ to be at least 1.0.
            if (neonAffInstance != null && neonAffInstance.m_22135_() >= 1.0) {
                // NeonAffinity 凋灵，取消 Wither Rose
                ci.cancel();
            }
        }
    }
    
    /**
     * 调试：获取 Undying 状态的血量信息
     */
    @Unique
    public String lwmod$getUndyingDebugInfo() {
        // Formats the true health, the floor, the m_21223_ value and both death checks to two
        // decimals for logging.
        if (!this.lwmod$isUndying()) return "Not undying";
        
        float actual = this.lwmod$getActualHealth();
        float min = this.lwmod$getMinHealth();
        float vanilla = this.m_21223_();
        
        return String.format("Undying[actual=%.2f, min=%.2f, vanilla=%.2f, alive=%s, dead=%s]",
            actual, min, vanilla,
            this.lwmod$isActuallyAlive(),
            this.lwmod$isActuallyDead());
    }
}
