/*
 * A stationary card mob holds one of three types, opens when a living entity comes close or when
 * it is hit, fires a type-specific effect after a short opening phase, and then removes itself.
 * onAddedToWorld rolls the type on the server unless loading already restored one, and the synced
 * CARD_TYPE and IS_OPENED values feed both the save data and the animation controller. Each
 * m_8119_ call scans nearby entities; setOpened starts a counter that runs to OPEN_DURATION, then
 * triggerCardEffect dispatches to one of the three execute methods. The counter then restarts and
 * runs to DESPAWN_DELAY before m_146870_ is called.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.entity.projectile.BloodBubbleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITag;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 记忆牌实体
 * - 随机生成3种类型的卡牌（概率：类型3 15%、类型1 42.5%、类型2 42.5%）
 * - 当感受到玩家/生物靠近时，自动打开并释放效果（播放打开动画后执行效果）
 * - 受到攻击时：若未打开则打开并释放效果（播放打开动画后执行效果）
 * - 打开动画结束后60tick（3秒）移除（注意：效果在打开动画播放完毕后才触发，而非立即触发）
 */
public class MemoryCardEntity extends PathfinderMob implements GeoAnimatable {

    // 卡牌类型（1, 2, 3）
    private static final EntityDataAccessor<Integer> CARD_TYPE = SynchedEntityData.defineId(MemoryCardEntity.class, EntityDataSerializers.INT);
    
    // 是否已打开（服务器端和客户端同步）
    private static final EntityDataAccessor<Boolean> IS_OPENED = SynchedEntityData.defineId(MemoryCardEntity.class, EntityDataSerializers.BOOLEAN);
    
    /**
     * Returned unchanged by getAnimatableInstanceCache, so every controller registered below
     * shares this one cache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    // 打开后经过的tick数
    private int openTickCount = 0;
    // 是否正在播放打开动画
    private boolean isOpening = false;
    // 是否已经触发过效果（确保只触发一次）
    private boolean effectTriggered = false;
    // 卡牌类型是否已确定（随机生成或从存档读取）
    private boolean typeAssigned = false;

    
    // 打开动画时长：5tick（0.25秒）
    private static final int OPEN_DURATION = 5;
    // 移除延迟：60tick（3秒）
    private static final int DESPAWN_DELAY = 60;

    public MemoryCardEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.m_21557_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the PathfinderMob base builder and overrides two attribute values; the zero
        // speed matches the overrides below that drop travel and jump input.
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22279_, 0.0D) // 移动速度为0
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // These defaults stand until onAddedToWorld or m_7378_ replaces them, so an unassigned
        // card reads as type 1.
        this.f_19804_.m_135372_(CARD_TYPE, 1); // 默认类型1
        this.f_19804_.m_135372_(IS_OPENED, false);
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (!this.m_9236_().f_46443_) {
            // 服务器端：如果卡牌尚未打开，随机生成类型
            if (!this.f_19804_.m_135370_(IS_OPENED) && !this.typeAssigned) {
                // 基于预定义概率随机生成（15%、42.5%、42.5%）
                double rand = new Random().nextDouble();
                int randomType;
                // The thresholds cut one draw into three bands: 0.10 gives type 3, 0.40 gives type
                // 1 (below 0.575), and 0.80 gives type 2.
                if (rand < 0.15) {
                    randomType = 3; // 15%
                } else if (rand < 0.15 + 0.425) {
                    randomType = 1; // 42.5%
                } else {
                    randomType = 2; // 42.5%
                }
                this.f_19804_.m_135381_(CARD_TYPE, randomType);
                this.typeAssigned = true;
            }
        }
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Every key is optional and a missing key leaves the current value. isOpening and
        // openTickCount are not stored, so a card saved while open reloads with isOpening false
        // and a count of zero, skips the opening phase and goes straight to the 60-step removal
        // countdown.
        if (compound.m_128441_("CardType")) {
            this.f_19804_.m_135381_(CARD_TYPE, compound.m_128451_("CardType"));
            this.typeAssigned = true;
        }
        if (compound.m_128441_("IsOpened")) {
            this.f_19804_.m_135381_(IS_OPENED, compound.m_128471_("IsOpened"));
        }
        if (compound.m_128441_("EffectTriggered")) {
            this.effectTriggered = compound.m_128471_("EffectTriggered");
        }
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128405_("CardType", this.getCardType());
        compound.m_128379_("IsOpened", this.isOpened());
        compound.m_128379_("EffectTriggered", this.effectTriggered);
    }

    public int getCardType() {
        // Any stored value outside 1..3 is written back as 1 before it is returned, so a saved
        // CardType of 7 becomes type 1 in the synced data too.
        int type = this.f_19804_.m_135370_(CARD_TYPE);
        // 确保类型在有效范围内
        if (type < 1 || type > 3) {
            type = 1;
            this.f_19804_.m_135381_(CARD_TYPE, type);
        }
        return type;
    }

    public boolean isOpened() {
        return this.f_19804_.m_135370_(IS_OPENED);
    }

    public void setOpened(boolean opened) {
        // The early return means proximity and damage can both call this in the same step without
        // restarting the phase. Every caller here passes true; the counter and effectTriggered
        // reset so the effect fires once, when the opening phase ends.
        if (this.isOpened()) return; // 已经打开过了，不再重复打开
        this.f_19804_.m_135381_(IS_OPENED, opened);
        this.isOpening = true;
        this.openTickCount = 0;
        this.effectTriggered = false; // 重置效果触发标志
    }

    /**
     * 检查实体是否是会触发的实体（玩家、生物等）
     */
    private boolean shouldTriggerByEntity(Entity entity) {
        // Only living entities count. Players are excluded when m_7500_ or m_5833_ is true
        // (creative or spectator per the comments), and every other living entity qualifies,
        // including another MemoryCardEntity, so cards placed side by side can open each other.
        if (!(entity instanceof LivingEntity)) {
            return false;
        }
        // 玩家（生存模式或冒险模式）可以触发
        if (entity instanceof Player player) {
            // 创造模式和旁观模式的玩家不会触发
            if (player.m_7500_() || player.m_5833_()) {
                return false;
            }
            return true;
        }
        // 其他生物可以触发
        return true;
    }

    /**
     * 执行1类型效果：向上方随机方向发射5个血泡
     */
    private void executeType1Effect() {
        if (this.m_9236_().f_46443_) return; // 仅服务器端执行
        
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        Random random = new Random();
        
        // 生成5个血泡
        int bubbleCount = 5;
        // yaw is in radians over the full circle, while pitch is in degrees and is negated into an
        // elevation of 60 to 80 degrees.
        for (int i = 0; i < bubbleCount; i++) {
            // 随机生成方向
            float yaw = random.nextFloat() * (float) Math.PI * 2.0F;
            float pitch = -(random.nextFloat() * 20.0F + 60.0F); // -60到-80度
            
            // 计算方向向量
            double speed = 1.8 + random.nextDouble() * 0.8;
            // The vector is already unit length before m_82541_, so only the speed of 1.8 to 2.6
            // sets its size. Example: an elevation of 70° gives y ≈ 0.94 and a horizontal reach of
            // ≈ 0.34; at speed 2.0 the upward velocity is ≈ 1.88.
            Vec3 direction = new Vec3(
                    Math.sin(yaw) * Math.cos(Math.toRadians(-pitch)),
                    Math.sin(Math.toRadians(-pitch)),
                    Math.cos(yaw) * Math.cos(Math.toRadians(-pitch))
            ).m_82541_().m_82490_(speed);
            
            // 创建血泡
            BloodBubbleEntity bubble = new BloodBubbleEntity(
                    serverLevel,
                    this,
                    6.0F + random.nextFloat() * 4.0F,
                    2.0F + random.nextFloat() * 1.5F
            );
            // 在卡牌位置生成
            bubble.m_6034_(
                    this.m_20185_() + direction.f_82479_ * 0.5,
                    this.m_20186_() + 1.0,
                    this.m_20189_() + direction.f_82481_ * 0.5
            );
            bubble.m_20256_(direction);
            serverLevel.m_7967_(bubble);
        }
    }

    /**
     * 执行2类型效果：随机交换周围生物的位置（需要两个及以上）
     */
    private void executeType2Effect() {
        if (this.m_9236_().f_46443_) return; // 仅服务器端执行
        
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        
        // 搜索范围：16格
        AABB searchBox = this.m_20191_().m_82400_(16.0D);
        // The box grows by 16 blocks on every side. Cards, the serpent and worm types, and players
        // with m_7500_ or m_5833_ set are filtered out so they never take part in the swap.
        List<LivingEntity> entities = serverLevel.m_6443_(LivingEntity.class, searchBox,
                e -> e.m_6084_() && !(e instanceof MemoryCardEntity) && 
                     !(e instanceof NeonSerpentEntity) && 
                     !(e instanceof BloodMoonWormEntity) && 
                     !(e instanceof BloodMoonWormPartEntity) &&
                     (!(e instanceof Player) || (!((Player)e).m_7500_() && !((Player)e).m_5833_())));
        
        if (entities.size() < 2) return; // 至少需要2个生物
        
        // 最多取前20个生物
        int count = Math.min(entities.size(), 20);
        // The cap keeps the first 20 entities in the order the query returns them; the copy keeps
        // the shuffle and move loop off the query's list.
        List<LivingEntity> selectedEntities = new ArrayList<>(entities.subList(0, count));
        
        // 收集所有生物的位置
        List<Vec3> positions = selectedEntities.stream()
                .map(Entity::m_20182_)
                .collect(Collectors.toList());
        
        // 随机交换位置
        Random random = new Random();
        // Fisher–Yates shuffle. A slot can keep its own position, so with two entities (i=1, j in
        // {0,1}) there is a 50% chance nobody moves.
        for (int i = positions.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            Vec3 temp = positions.get(i);
            positions.set(i, positions.get(j));
            positions.set(j, temp);
        }
        
        // 应用新位置
        for (int i = 0; i < selectedEntities.size(); i++) {
            LivingEntity entity = selectedEntities.get(i);
            Vec3 newPos = positions.get(i);
            
            // 确保目标位置不在实心方块内
            BlockPos blockPos = new BlockPos((int)Math.floor(newPos.f_82479_), (int)Math.floor(newPos.f_82480_), (int)Math.floor(newPos.f_82481_));
            // If the target block passes neither m_60795_ nor m_247087_, the loop tries four
            // higher spots at +1.0, +1.5, +2.0 and +2.5. From y=64.2 those are 65.2, 65.7, 66.2
            // and 66.7; if none passes, the original position is used anyway.
            if (!serverLevel.m_8055_(blockPos).m_60795_() && !serverLevel.m_8055_(blockPos).m_247087_()) {
                // 位置不合法，向上寻找合法位置
                for (double y = newPos.f_82480_ + 1.0; y < newPos.f_82480_ + 3.0; y += 0.5) {
                    blockPos = new BlockPos((int)Math.floor(newPos.f_82479_), (int)Math.floor(y), (int)Math.floor(newPos.f_82481_));
                    if (serverLevel.m_8055_(blockPos).m_60795_() || serverLevel.m_8055_(blockPos).m_247087_()) {
                        newPos = new Vec3(newPos.f_82479_, y, newPos.f_82481_);
                        break;
                    }
                }
            }
            
            // Positions are all captured before this loop runs, so moving one entity never changes
            // the target taken by another.
            entity.m_6021_(newPos.f_82479_, newPos.f_82480_, newPos.f_82481_);
        }
    }

    /**
     * 执行3类型效果：随机在卡牌附近生成 neon_reinforcement 标签的实体
     */
    private void executeType3Effect() {
        if (this.m_9236_().f_46443_) return; // 仅服务器端执行
        
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        
        // 获取 neon_reinforcement 标签的实体列表
        TagKey<EntityType<?>> key = TagKey.m_203882_(
                ForgeRegistries.ENTITY_TYPES.getRegistryKey(),
                new ResourceLocation("lwwwwmod", "neon_reinforcement")
        );
        
        // A tag that is missing or empty ends the effect quietly, and so does a list left empty
        // after dropping nulls at 302.
        ITag<EntityType<?>> tag = 
                ForgeRegistries.ENTITY_TYPES.tags().getTag(key);
        
        if (tag == null || tag.isEmpty()) return;
        
        // 随机选择一个实体
        List<EntityType<?>> entityTypes = tag.stream()
                .filter(type -> type != null)
                .collect(Collectors.toList());
        
        if (entityTypes.isEmpty()) return;
        
        Random random = new Random();
        // Each entry in the tag has the same chance of being picked, whatever its order.
        EntityType<?> selectedType = entityTypes.get(random.nextInt(entityTypes.size()));
        
        // 随机位置（距离卡牌2-5格）
        double angle = random.nextDouble() * 2.0 * Math.PI;
        // A random point on a horizontal ring 2 to 5 blocks from the card, half a block above its
        // feet; for example, angle 0 at distance 3 is x+3, same z.
        double distance = 2.0 + random.nextDouble() * 3.0;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double z = this.m_20189_() + Math.sin(angle) * distance;
        double y = this.m_20186_() + 0.5;
        
        // 下方没有实心方块时，改用卡牌所在高度
        BlockPos groundPos = new BlockPos((int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(z));
        // The block under the chosen point is tested with m_280296_; when that fails, the spawn
        // drops to the card's own height instead of staying 0.5 higher.
        if (!serverLevel.m_8055_(groundPos.m_7495_()).m_280296_()) {
            y = this.m_20186_();
        }
        
        // 创建并生成实体
        Entity entity = selectedType.m_20615_(serverLevel);
        // m_20615_ can yield null for a type that cannot be built here, and then nothing spawns.
        if (entity != null) {
            entity.m_6034_(x, y, z);
            serverLevel.m_7967_(entity);
        }
    }

    /**
     * 触发卡牌效果（在打开动画播放完毕后调用）
     * 确保只在服务器端执行一次，保证多人联机时服务器端效果唯一性
     */
    private void triggerCardEffect() {
        // 如果效果已经触发过，直接返回
        if (this.effectTriggered) return;
        
        // 仅服务器端执行效果
        if (this.m_9236_().f_46443_) return;
        
        // 标记效果已触发，确保只触发一次
        this.effectTriggered = true;
        
        int cardType = this.getCardType();
        // getCardType clamps to 1..3 and writes the value back, so the default branch is reached
        // only if that rule changes.
        switch (cardType) {
            case 1:
                executeType1Effect();
                break;
            case 2:
                executeType2Effect();
                break;
            case 3:
                executeType3Effect();
                break;
            default:
                executeType1Effect(); // 默认执行1类型效果
                break;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // 禁止移动
        this.m_20334_(0.0D, 0.0D, 0.0D);
        // Motion is zeroed and the two stored rotation values are written back on every call, so
        // the card neither drifts nor turns.
        this.m_146922_(this.f_19859_);
        this.m_146926_(this.f_19860_);
        
        // 检测附近实体（未打开时）
        if (!this.isOpened() && !this.m_9236_().f_46443_) {
            // The search reaches 3 blocks past the card's box. The e != this test keeps the card
            // from triggering itself.
            List<Entity> nearbyEntities = this.m_9236_().m_45933_(this, 
                    this.m_20191_().m_82400_(3.0D));
            boolean shouldOpen = nearbyEntities.stream()
                    .anyMatch(e -> e != this && e.m_6084_() && shouldTriggerByEntity(e));
            if (shouldOpen) {
                this.setOpened(true);
            }
        }
        
        // 处理打开动画和效果（仅服务器端）
        if (this.isOpened() && !this.m_9236_().f_46443_) {
            // A two-phase counter: after opening, the fifth call fires the effect and resets the
            // count, and 60 more calls reach removal, so the card lasts 65 calls once opened.
            if (this.isOpening) {
                this.openTickCount++;
                if (this.openTickCount >= OPEN_DURATION) {
                    // 打开动画播放完毕，触发效果
                    // 注意：效果只在打开动画播放完毕后触发，而非立即触发
                    this.triggerCardEffect();
                    
                    // 标记动画结束
                    this.isOpening = false;
                    this.openTickCount = 0;
                }
            } else {
                // 打开后的计时，60tick后移除
                this.openTickCount++;
                if (this.openTickCount >= DESPAWN_DELAY) {
                    this.m_146870_();
                }
            }
        }
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        // 禁止移动
    }

    @Override
    public void m_6135_() {
        // 禁止跳跃
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 任何攻击都触发打开效果（不调用super以确保不受伤害）
        // 仅服务器端执行逻辑，客户端只显示动画
        if (this.m_9236_().f_46443_) {
            // 客户端：不执行任何逻辑，不调用super
            return false;
        }
        
        // 服务器端：如果未打开，设置为打开状态
        if (!this.isOpened()) {
            this.setOpened(true);
            // 服务器端：不调用super，确保不受伤害
            return false;
        }
        
        // 服务器端：即使已打开，也不调用super，确保不受伤害
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // 卡牌不会受到伤害
        return true;
    }

    @Override
    public boolean m_7301_(MobEffectInstance effectInstance) {
        // 卡牌不会受到药水效果影响
        return false;
    }

    @Override
    public boolean m_5825_() {
        // 卡牌免疫火焰
        return true;
    }

    @Override
    public void m_7334_(Entity target) {
        // 不会被其他实体推动
    }

    @Override
    public boolean m_6094_() {
        // 不可被推动
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }
    
    @Override
    protected void m_6138_() {
        // 不推动周围实体
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // setOpened is reached only in server paths, so on the client isOpening stays false. Once
        // IS_OPENED syncs, the client takes the play-and-hold branch; the plain play branch is
        // only ever chosen where isOpening can be true.
        controllers.add(
                new AnimationController<>(this, "idle", 0, state -> {
                    if (this.isOpened()) {
                        if (this.isOpening) {
                            // 播放打开动画
                            return state.setAndContinue(RawAnimation.begin().thenPlay("open"));
                        } else {
                            // 保持展开的卡牌模型
                            return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("open"));
                        }
                    } else {
                        // 默认状态 - 循环播放idle动画
                        return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
                    }
                })
        );
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // Animation time follows the entity's f_19797_ counter, not a separate clock.
        return this.f_19797_;
    }
}
