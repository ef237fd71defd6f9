/*
 * Turns a block state into a hovering entity that rises to a goal height, waits out a countdown
 * and then launches itself as a BlockProjectileEntity that carries the same block state. State
 * reaches clients through synched data keys. The branch where m_9236_().f_46443_ is false (marked
 * server-side by the code's own comments) moves the entity, runs the countdown and does the
 * firing. The other branch copies the synced flags, eases its Y toward the synced height and
 * spawns block particles. The entity only rises after setTargetY and setRising(true) are called or
 * loaded from saved tags. Each launch path (countdown end, downward fallback, being hit) discards
 * the entity once the projectile is added.
 */
package com.norlatix.lwwwwmod.entity.block;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.api.ICopiedBlockProperties;
import com.norlatix.lwwwwmod.client.model.tools.BlockModelProvider;
import com.norlatix.lwwwwmod.client.model.tools.BlockModelRenderer;
import com.norlatix.lwwwwmod.util.BlockUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 方块组合实体基类
 * 用于将现有方块组合成新方块的实体
 * 重要：set_on_fire功能始终禁用，不受效果时长影响
 */
public class BlockComposedEntity extends Entity implements GeoEntity, BlockModelProvider {

    // 数据同步键
    private static final EntityDataAccessor<String> DATA_BLOCK_ID = 
        SynchedEntityData.m_135353_(BlockComposedEntity.class, EntityDataSerializers.f_135030_);
    
    // 上升状态
    private static final EntityDataAccessor<Boolean> DATA_RISING = 
        SynchedEntityData.m_135353_(BlockComposedEntity.class, EntityDataSerializers.f_135035_);
    
    // 目标Y坐标
    private static final EntityDataAccessor<Float> DATA_TARGET_Y = 
        SynchedEntityData.m_135353_(BlockComposedEntity.class, EntityDataSerializers.f_135029_);
    
    // 上升速度
    public static final EntityDataAccessor<Float> DATA_RISE_SPEED = 
        SynchedEntityData.m_135353_(BlockComposedEntity.class, EntityDataSerializers.f_135029_);
    
    // 悬停高度
    public static final EntityDataAccessor<Float> DATA_HOVER_HEIGHT = 
        SynchedEntityData.m_135353_(BlockComposedEntity.class, EntityDataSerializers.f_135029_);
    
    // 召唤者UUID
    private static final EntityDataAccessor<Optional<UUID>> DATA_SUMMONER_UUID = 
        SynchedEntityData.m_135353_(BlockComposedEntity.class, EntityDataSerializers.f_135041_);
    
    // 悬停等待倒计时（60 tick）
    private static final EntityDataAccessor<Integer> DATA_HOVER_WAIT_TIMER = 
        SynchedEntityData.m_135353_(BlockComposedEntity.class, EntityDataSerializers.f_135028_);

    // 方块属性
    protected BlockState storedBlockState;
    /**
     * Only setBlockProperties assigns this; getBaseBlock returns null unless it holds an
     * ICopiedBlockProperties.
     */
    protected BlockBehaviour.Properties blockProperties;

    // 动画缓存
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 方块组件列表
    protected final List<BlockModelRenderer> blockParts = new ArrayList<>();

    // 上升相关字段
    private boolean rising = false;
    /**
     * The goal height used only by the server branch. DATA_TARGET_Y is written with the entity's
     * current Y rather than this value, so clients never receive the goal itself.
     */
    private double targetY;
    /**
     * Upper bound on the upward step per tick; the actual step scales between half and all of it
     * depending on the remaining distance.
     */
    public double riseSpeed = 0.05;
    public double hoverHeight = 1.0;
    /**
     * Gates the hover countdown on the server and particle spawning on the client; setTargetY
     * clears it and reaching the goal sets it.
     */
    private boolean hasReachedTarget = false; // 标记是否已到达目标高度
    
    // 平滑移动相关
    private static final double SMOOTHING_FACTOR = 0.15;
    private double lastTargetY; // 上一次的目标Y坐标
    private double clientY; // 客户端平滑后的Y坐标

    // 粒子相关
    private int particleCooldown = 0; // 粒子冷却时间
    /**
     * Cooldown is reset to 2 after a spawn and counted down once per skipped call, so particles
     * appear on every third call: spawn, skip, skip, spawn.
     */
    private static final int PARTICLE_COOLDOWN_MAX = 2; // 每2 tick生成一次粒子

    // 悬停等待相关
    private int hoverWaitTimer = 0;
    /**
     * Number of countdown calls between reaching the goal and the automatic launch.
     */
    private static final int HOVER_WAIT_DURATION = 60;

    // 召唤者缓存
    private LivingEntity cachedSummoner;

    /**
     * Adds the default "body" part before any block state is known; that part looks its state up
     * lazily, so this order is harmless.
     */
    public BlockComposedEntity(EntityType<? extends BlockComposedEntity> entityType, Level level) {
        super(entityType, level);
        // 初始化方块组件列表
        initBlockParts();
        // 无重力
        this.m_20242_(true);
    }

    /**
     * 构造函数，用于创建带有方块属性的实体
     */
    public BlockComposedEntity(EntityType<? extends BlockComposedEntity> entityType, 
                              Level level, LivingEntity summoner, BlockState blockState, BlockPos pos) {
        // The chained constructor already added a part, which is why the list is cleared and
        // rebuilt below so that exactly one "body" part remains.
        this(entityType, level);
        // 直接存储原方块状态，保持特性
        this.storedBlockState = blockState;
        // A null state leaves DATA_BLOCK_ID empty, so getBlockState later falls back to the
        // f_50440_ default state.
        if (blockState != null) {
            this.f_19804_.m_135381_(DATA_BLOCK_ID, BuiltInRegistries.f_256975_.m_7981_(blockState.m_60734_()).toString());
        }
        // Centres the entity on the block column: pos (3, 64, -2) becomes (3.5, 64, -1.5).
        this.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        // Without a summoner no UUID is synced, getSummoner returns null, and both countdown
        // launch paths discard the entity without spawning a projectile.
        if (summoner != null) {
            this.f_19804_.m_135381_(DATA_SUMMONER_UUID, Optional.of(summoner.m_20148_()));
            this.cachedSummoner = summoner;
        }
        // 重新初始化方块组件列表
        clearBlockParts();
        initBlockParts();
    }
    
    /**
     * 初始化方块组件列表
     */
    private void initBlockParts() {
        // 默认添加一个主方块组件
        BlockModelRenderer mainPart = new BlockModelRenderer() {
            // Filled on the first read and then kept, so later changes to the entity's block state
            // reach this part only through setBlockState.
            private BlockState state;
            
            @Override
            public BlockState getBlockState() {
                if (state == null) {
                    state = BlockComposedEntity.this.getBlockState();
                }
                return state;
            }
            
            @Override
            public void setBlockState(BlockState state) {
                this.state = state;
            }
            
            @Override
            public String getBoneName() {
                // The part is matched to the model bone named "body".
                return "body";
            }
        };
        addBlockPart(mainPart);
    }

    @Override
    protected void m_8097_() {
        // Defaults for 0.05 and 1.0 match the field initializers, so an entity that is never
        // configured behaves the same on both sides.
        this.f_19804_.m_135372_(DATA_BLOCK_ID, "");
        this.f_19804_.m_135372_(DATA_RISING, false);
        this.f_19804_.m_135372_(DATA_TARGET_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_RISE_SPEED, 0.05F);
        this.f_19804_.m_135372_(DATA_HOVER_HEIGHT, 1.0F);
        this.f_19804_.m_135372_(DATA_SUMMONER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_HOVER_WAIT_TIMER, 0);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Only runs in the client branch. Since DATA_TARGET_Y carries the server's current Y, a
        // synced value more than 0.1 away from the local targetY clears hasReachedTarget here.
        if (m_9236_().f_46443_) {
            if (DATA_RISING.equals(key)) {
                this.rising = this.f_19804_.m_135370_(DATA_RISING);
            } else if (DATA_TARGET_Y.equals(key)) {
                double newTargetY = this.f_19804_.m_135370_(DATA_TARGET_Y).floatValue();
                // 当目标Y坐标改变时，重置到达标志
                if (Math.abs(newTargetY - this.targetY) > 0.1) {
                    this.hasReachedTarget = false;
                }
            }
        }
    }

    /**
     * Each loaded value is written both to its field and to its synced key, so clients receive the
     * restored state and not the defaults.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        // Decodes the state through the BlockState codec; a tag that fails to parse yields the
        // f_50440_ default state rather than null.
        if (tag.m_128441_("BlockState")) {
            CompoundTag blockStateTag = tag.m_128469_("BlockState");
            NbtOps nbtOps = NbtOps.f_128958_;
            Optional<BlockState> optional = BlockState.f_61039_.parse(nbtOps, blockStateTag).result();
            this.storedBlockState = optional.orElse(Blocks.f_50440_.m_49966_());
        }
        
        // StoredBlockId is applied even without a BlockState tag, so getBlockState can still
        // rebuild the default state of that block from the registry.
        String blockId = tag.m_128461_("StoredBlockId");
        if (!blockId.isEmpty()) {
            this.f_19804_.m_135381_(DATA_BLOCK_ID, blockId);
        }
        
        if (tag.m_128441_("Rising")) {
            this.rising = tag.m_128471_("Rising");
            this.f_19804_.m_135381_(DATA_RISING, rising);
        }
        
        if (tag.m_128441_("TargetY")) {
            this.targetY = tag.m_128459_("TargetY");
            this.f_19804_.m_135381_(DATA_TARGET_Y, (float) targetY);
        }
        
        if (tag.m_128441_("RiseSpeed")) {
            this.riseSpeed = tag.m_128459_("RiseSpeed");
            this.f_19804_.m_135381_(DATA_RISE_SPEED, (float) riseSpeed);
        }
        
        if (tag.m_128441_("HoverHeight")) {
            this.hoverHeight = tag.m_128459_("HoverHeight");
            this.f_19804_.m_135381_(DATA_HOVER_HEIGHT, (float) hoverHeight);
        }
        
        // Uses the UUID-specific presence check, matching the m_128362_ write in m_7380_.
        if (tag.m_128403_("SummonerUUID")) {
            this.f_19804_.m_135381_(DATA_SUMMONER_UUID, Optional.of(tag.m_128342_("SummonerUUID")));
        }
        
        if (tag.m_128441_("HoverWaitTimer")) {
            this.hoverWaitTimer = tag.m_128451_("HoverWaitTimer");
            this.f_19804_.m_135381_(DATA_HOVER_WAIT_TIMER, hoverWaitTimer);
        }

        if (tag.m_128441_("HasAutoFired")) {
            this.hasAutoFired = tag.m_128471_("HasAutoFired");
        }

        // A running hover countdown only exists after the target height was reached.
        if (!this.rising && this.hoverWaitTimer > 0) {
            this.hasReachedTarget = true;
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // With no stored state neither BlockState nor StoredBlockId is written, and a reload then
        // falls back through getBlockState.
        if (this.storedBlockState != null) {
            NbtOps nbtOps = NbtOps.f_128958_;
            BlockState.f_61039_.encodeStart(nbtOps, this.storedBlockState).result().ifPresent(nbt -> {
                tag.m_128365_("BlockState", nbt);
            });
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this.storedBlockState.m_60734_());
            tag.m_128359_("StoredBlockId", id.toString());
        }
        
        tag.m_128379_("Rising", rising);
        tag.m_128347_("TargetY", targetY);
        tag.m_128347_("RiseSpeed", riseSpeed);
        tag.m_128347_("HoverHeight", hoverHeight);
        // Saved from the synced key rather than cachedSummoner, so the summoner id survives even
        // if the cached entity was never resolved.
        this.f_19804_.m_135370_(DATA_SUMMONER_UUID).ifPresent(uuid -> {
            tag.m_128362_("SummonerUUID", uuid);
        });
        tag.m_128405_("HoverWaitTimer", hoverWaitTimer);
        tag.m_128379_("HasAutoFired", hasAutoFired); // 保存自动开火状态
    }

    /**
     * 获取召唤者实体
     */
    @Nullable
    public LivingEntity getSummoner() {
        // The cache is only trusted while the cached entity does not report m_213877_(); otherwise
        // the UUID is looked up again.
        if (cachedSummoner != null && !cachedSummoner.m_213877_()) {
            return cachedSummoner;
        }
        
        Optional<UUID> uuidOpt = this.f_19804_.m_135370_(DATA_SUMMONER_UUID);
        // Lookup only happens in the server branch because it needs ServerLevel. On the client,
        // with no cache, this returns null. A non-living match is not cached and is looked up
        // again on each call.
        if (uuidOpt.isPresent() && !m_9236_().f_46443_) {
            Entity entity = ((ServerLevel) m_9236_()).m_8791_(uuidOpt.get());
            if (entity instanceof LivingEntity living) {
                cachedSummoner = living;
                return living;
            }
        }
        return null;
    }

    /**
     * 获取召唤者的攻击目标（如果召唤者是生物）
     */
    @Nullable
    private LivingEntity getSummonerTarget() {
        LivingEntity summoner = getSummoner();
        // Only Mob summoners supply a target; any other summoner, or none, leads to the downward
        // shot.
        if (summoner instanceof Mob mob) {
            return mob.m_5448_();
        }
        return null;
    }

    /**
     * 开始悬停倒计时
     */
    private void startHoverWait() {
        // Clearing hasAutoFired lets each new countdown fire once.
        this.hoverWaitTimer = HOVER_WAIT_DURATION;
        this.f_19804_.m_135381_(DATA_HOVER_WAIT_TIMER, hoverWaitTimer);
        hasAutoFired = false; // 重置自动开火标志
    }

    /**
     * 更新悬停倒计时
     */
    private void updateHoverWaitTimer() {
        // Decrements once per call and fires on the call that reaches 0: from 60, the launch
        // happens on the 60th call. If m_213877_() is true at that point, nothing fires and
        // hasAutoFired stays false.
        if (hoverWaitTimer > 0) {
            hoverWaitTimer--;
            this.f_19804_.m_135381_(DATA_HOVER_WAIT_TIMER, hoverWaitTimer);

            // 当倒计时结束时，尝试自动开火
            if (hoverWaitTimer <= 0 && !hasAutoFired) {
                if (!m_213877_()) {
                    boolean fired = attemptAutoFire();
                    if (!fired) {
                        // 如果没有目标，向下发射
                        shootDownwards();
                    }
                    // Guards against a second launch, although every launch path also discards the
                    // entity.
                    hasAutoFired = true;
                }
            }
        }
    }

    /**
     * 尝试自动开火（发射向召唤者的目标）
     * @return 是否成功发射
     */
    private boolean attemptAutoFire() {
        // Returns false in the client branch, but updateHoverWaitTimer is only reached from the
        // server branch.
        if (m_9236_().f_46443_) {
            return false;
        }

        LivingEntity target = getSummonerTarget();
        // A target that fails m_6084_() counts as no target, and the caller then shoots downward
        // instead.
        if (target != null && target.m_6084_()) {
            shootAsProjectileAtTarget(target);
            return true;
        }
        return false;
    }

    /**
     * 向下发射（当召唤者没有目标时）
     */
    private void shootDownwards() {
        Level level = this.m_9236_();
        BlockState blockState = this.getBlockState();
        LivingEntity summoner = getSummoner();
        
        // The projectile needs a LivingEntity owner; without one, the entity is simply discarded.
        if (summoner == null) {
            this.m_146870_();
            return;
        }

        BlockProjectileEntity projectile = new BlockProjectileEntity(
                EntityRegister.BLOCK_PROJECTILE.get(), level, summoner, blockState);

        // Projectile damage comes from BlockUtils' hardness level of the carried block.
        float hardnessLevel = BlockUtils.getBlockHardnessLevel(blockState);
        projectile.setDamage(hardnessLevel);

        // 从方块中心发射
        double centerY = this.m_20227_(0.0) + 0.5;
        projectile.m_6034_(this.m_20185_(), centerY, this.m_20189_());

        // 向下发射
        projectile.m_6686_(0, -1, 0, 1.5f, 1.0f);
        level.m_7967_(projectile);
        // Discarded right after the projectile is added, so the block appears to turn into the
        // projectile.
        this.m_146870_(); // 发射后立即销毁
    }

    /**
     * 发射向特定目标（召唤者的攻击目标）
     */
    private void shootAsProjectileAtTarget(LivingEntity target) {
        Level level = this.m_9236_();
        BlockState blockState = this.getBlockState();
        LivingEntity summoner = getSummoner();
        
        if (summoner == null) {
            this.m_146870_();
            return;
        }

        BlockProjectileEntity projectile = new BlockProjectileEntity(
                EntityRegister.BLOCK_PROJECTILE.get(), level, summoner, blockState);

        float hardnessLevel = BlockUtils.getBlockHardnessLevel(blockState);
        projectile.setDamage(hardnessLevel);

        // 从方块中心发射
        double centerY = this.m_20227_(0.0) + 0.5;
        projectile.m_6034_(this.m_20185_(), centerY, this.m_20189_());

        // 计算指向目标的方向
        Vec3 direction = new Vec3(
                target.m_20185_() - this.m_20185_(),
                target.m_20227_(0.5) - centerY,
                target.m_20189_() - this.m_20189_()
        ).m_82541_();

        projectile.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 1.5f, 1.0f);
        level.m_7967_(projectile);
        this.m_146870_(); // 发射后立即销毁
    }

    /**
     * 设置方块属性
     * 直接存储原方块状态，保持所有特性
     */
    public void setBlockProperties(BlockBehaviour.Properties properties) {
        // Any properties object is stored, but only an ICopiedBlockProperties changes the block
        // state or the speed values.
        this.blockProperties = properties;
        
        // 如果是ICopiedBlockProperties实例，获取原方块状态
        if (properties instanceof ICopiedBlockProperties copiedProps) {
            Block baseBlock = copiedProps.lwmod$getBaseBlock();
            // A null or f_50016_ base block keeps the previous state and id. The main part may
            // also have cached its state already, so it does not see this change.
            if (baseBlock != null && baseBlock != Blocks.f_50016_) {
                // 直接存储原方块的默认状态，保持所有特性
                this.storedBlockState = baseBlock.m_49966_();
                ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(baseBlock);
                this.f_19804_.m_135381_(DATA_BLOCK_ID, id.toString());
            }
            
            // 获取其他属性
            this.riseSpeed = copiedProps.lwmod$getRiseSpeed();
            this.hoverHeight = copiedProps.lwmod$getHoverHeight();
            this.f_19804_.m_135381_(DATA_RISE_SPEED, (float) riseSpeed);
            this.f_19804_.m_135381_(DATA_HOVER_HEIGHT, (float) hoverHeight);
        }
    }

    /**
     * 获取当前方块状态
     * 直接返回存储的原方块状态，保持所有特性
     */
    public BlockState getBlockState() {
        // 如果已有缓存，直接返回
        if (this.storedBlockState != null) {
            return this.storedBlockState;
        }
        
        // 从ID获取方块状态
        String blockId = this.f_19804_.m_135370_(DATA_BLOCK_ID);
        if (!blockId.isEmpty()) {
            Optional<Block> optional = BuiltInRegistries.f_256975_.m_6612_(ResourceLocation.m_135820_(blockId));
            Block block = optional.orElse(Blocks.f_50016_);
            // An unknown id resolves to f_50016_, which is treated like a missing id and not
            // cached.
            if (block != Blocks.f_50016_) {
                this.storedBlockState = block.m_49966_();
            }
        }
        
        return this.storedBlockState != null ? this.storedBlockState : Blocks.f_50440_.m_49966_();
    }

    /**
     * 获取原方块
     */
    public Block getBaseBlock() {
        // Returns null for ordinary properties, or when none were set.
        if (blockProperties instanceof ICopiedBlockProperties copiedProps) {
            return copiedProps.lwmod$getBaseBlock();
        }
        return null;
    }

    /**
     * 添加方块组件
     */
    public void addBlockPart(BlockModelRenderer part) {
        // Parts keep insertion order. getBlockParts returns this same list, so callers that change
        // it change this entity's parts.
        blockParts.add(part);
    }

    /**
     * 添加多个方块组件
     */
    public void addBlockParts(BlockModelRenderer... parts) {
        for (BlockModelRenderer part : parts) {
            blockParts.add(part);
        }
    }

    /**
     * 清除所有方块组件
     */
    public void clearBlockParts() {
        blockParts.clear();
    }

    @Override
    public List<BlockModelRenderer> getBlockParts() {
        return blockParts;
    }

    /**
     * 创建复制的方块属性
     */
    public static BlockBehaviour.Properties createCopiedProperties(Block baseBlock) {
        return BlockBehaviour.Properties.m_60926_(baseBlock);
    }

    /**
     * 设置上升状态
     */
    public void setRising(boolean rising) {
        // Sets both the field and the synced key so the client branch, which rereads DATA_RISING
        // each tick, sees the change.
        this.rising = rising;
        this.f_19804_.m_135381_(DATA_RISING, rising);
    }

    /**
     * 设置目标Y坐标
     */
    public void setTargetY(double targetY) {
        // The synced key gets the current Y, not the goal, which matches what the tick writes
        // every time.
        this.targetY = targetY;
        this.f_19804_.m_135381_(DATA_TARGET_Y, (float) this.m_20186_());
        this.hasReachedTarget = false; // 重置到达标志
    }

    @Override
    public void m_8119_() {
        // Server branch: step upward, snap and start the countdown on arrival, publish the current
        // Y, then run the countdown.
        super.m_8119_();

        if (!m_9236_().f_46443_) {
            // 服务器端处理上升逻辑
            if (rising && !hasReachedTarget) {
                double currentY = this.m_20186_();
                
                if (currentY < targetY) {
                    // 计算剩余距离
                    double remaining = targetY - currentY;
                    
                    // 使用平滑函数计算移动量
                    // 距离越远速度越快，接近目标时减速
                    double distanceFactor = Math.min(1.0, remaining * 2.0);
                    double moveSpeed = riseSpeed * (0.5 + distanceFactor * 0.5);
                    
                    // 平滑移动到新高度
                    double newY = currentY + Math.min(moveSpeed, remaining);
                    this.m_6034_(this.m_20185_(), newY, this.m_20189_());
                    
                    // 记录上一次的目标高度
                    this.lastTargetY = newY;
                }
                
                // 检测是否到达目标高度
                if (Math.abs(this.m_20186_() - targetY) < 0.01) {
                    hasReachedTarget = true;
                    rising = false;
                    this.f_19804_.m_135381_(DATA_RISING, false);
                    
                    // 设置最终位置
                    this.m_6034_(this.m_20185_(), targetY, this.m_20189_());
                    
                    // 开始悬停倒计时
                    startHoverWait();
                }
            }
            
            // 定期同步位置到客户端
            this.f_19804_.m_135381_(DATA_TARGET_Y, (float) this.m_20186_());
            
            // 更新倒计时（如果不再上升了且已到达目标）
            if (!rising && hasReachedTarget) {
                updateHoverWaitTimer();
            }
            
            // 将同步数据读取到本地变量
            this.rising = this.f_19804_.m_135370_(DATA_RISING);
        } else {
            // 客户端平滑移动
            this.rising = this.f_19804_.m_135370_(DATA_RISING);
            this.hoverWaitTimer = this.f_19804_.m_135370_(DATA_HOVER_WAIT_TIMER);
            double serverY = this.f_19804_.m_135370_(DATA_TARGET_Y).floatValue();
            
            // 平滑插值到服务器位置
            if (Math.abs(serverY - this.m_20186_()) > 0.001) {
                double newY = this.m_20186_() + (serverY - this.m_20186_()) * SMOOTHING_FACTOR;
                this.m_6034_(this.m_20185_(), newY, this.m_20189_());
            }
            
            // 客户端粒子效果
            spawnRisingParticles();
        }
    }

    // 自动开火状态（performed flag）
    private boolean hasAutoFired = false;

    /**
     * 客户端生成上升粒子
     */
    private void spawnRisingParticles() {
        // On the client, hasReachedTarget is only set true from loaded data, so the synced rising
        // flag is what normally stops the particles.
        if (!rising || hasReachedTarget) {
            return; // 只在上升且未到达目标时生成粒子
        }
        
        BlockState blockState = getBlockState();
        // No particles are spawned for states where m_60795_() is true.
        if (blockState.m_60795_()) {
            return;
        }
        
        // 粒子冷却时间控制
        if (particleCooldown > 0) {
            particleCooldown--;
            return;
        }
        particleCooldown = PARTICLE_COOLDOWN_MAX;
        
        // 在实体周围生成粒子
        double x = this.m_20185_();
        double y = this.m_20186_() + this.m_20206_() * 0.5;
        double z = this.m_20189_();
        
        // 粒子范围控制在实体周围
        double particleRange = 0.2;
        
        // 计算实体所在方块的Y轴范围
        BlockPos blockPos = BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        double blockBottomY = blockPos.m_123342_();
        double blockTopY = blockPos.m_123342_() + 1.0;
        
        // 仅在实体Y坐标位于该方块范围内时生成粒子
        if (this.m_20186_() < blockBottomY || this.m_20186_() >= blockTopY) {
            return;
        }
        
        // 向四周散射粒子
        for (int i = 0; i < 2; i++) {
            // 生成球形粒子
            double angle1 = this.f_19796_.m_188500_() * Math.PI * 2;
            double angle2 = (this.f_19796_.m_188500_() - 0.5) * Math.PI;
            
            double dx = Math.cos(angle1) * Math.cos(angle2);
            double dy = Math.sin(angle2);
            double dz = Math.sin(angle1) * Math.cos(angle2);
            
            // 粒子生成位置在中心附近
            double offsetX = dx * particleRange;
            double offsetY = dy * particleRange;
            double offsetZ = dz * particleRange;
            
            // 粒子速度：沿散射方向，带轻微向上偏移
            double liftY = 0.02; // 向上偏移量
            double velocityX = dx * 0.15;
            double velocityY = dy * 0.15 + liftY;
            double velocityZ = dz * 0.15;
            
            this.m_9236_().m_7106_(
                new BlockParticleOption(ParticleTypes.f_123794_, blockState),
                x + offsetX, y + offsetY, z + offsetZ,
                velocityX, velocityY, velocityZ
            );
        }
        
        // 偶尔生成上升粒子
        if (this.f_19796_.m_188503_(3) == 0) {
            this.m_9236_().m_7106_(
                new BlockParticleOption(ParticleTypes.f_123794_, blockState),
                x, y, z,
                (this.f_19796_.m_188500_() - 0.5) * 0.1,
                0.2 + this.f_19796_.m_188500_() * 0.1, // 向上速度
                (this.f_19796_.m_188500_() - 0.5) * 0.1
            );
        }
    }

    /**
     * 不可被推动
     */
    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * 可被选中
     */
    public boolean m_6087_() {
        return true;
    }

    /**
     * 伤害免疫判定保持默认
     */
    @Override
    public boolean m_6673_(@NotNull DamageSource source) {
        return super.m_6673_(source);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return super.m_6096_(player, hand);
    }

    /**
     * 受到攻击时沿攻击方向发射
     */
    @Override
    public boolean m_6469_(DamageSource damageSource, float damageAmount) {
        // Any damage with a non-null m_7640_() source launches the block and reports the hit as
        // taken. A null source, or the client branch, returns false and leaves the entity in
        // place.
        if (!m_9236_().f_46443_) {
            // 获取攻击来源实体
            Entity sourceEntity = damageSource.m_7640_();
            if (sourceEntity != null) {
                // Set before launching so the countdown cannot fire a second time.
                hasAutoFired = true;
                shootAsProjectileInAttackDirection(sourceEntity);
                return true;
            }
        }
        return false;
    }

    /**
     * 沿攻击方向发射
     */
    private void shootAsProjectileInAttackDirection(Entity sourceEntity) {
        Level level = this.m_9236_();
        BlockState blockState = this.getBlockState();
        LivingEntity shooter;
        
        // 获取发射者
        if (sourceEntity instanceof LivingEntity living) {
            shooter = living;
        } else if (sourceEntity instanceof ThrowableProjectile projectile) {
            // 如果是投射物，获取发射者
            Entity owner = projectile.m_19749_();
            shooter = owner instanceof LivingEntity ? (LivingEntity) owner : null;
        } else {
            shooter = null;
        }
        
        if (shooter == null) {
            this.m_146870_();
            return;
        }

        BlockProjectileEntity projectile = new BlockProjectileEntity(
                EntityRegister.BLOCK_PROJECTILE.get(), level, shooter, blockState);

        float hardnessLevel = BlockUtils.getBlockHardnessLevel(blockState);
        projectile.setDamage(hardnessLevel);

        // 从方块中心发射
        double centerY = this.m_20227_(0.0) + 0.5;
        projectile.m_6034_(this.m_20185_(), centerY, this.m_20189_());

        // 计算攻击方向
        Vec3 attackDirection = getAttackDirection(sourceEntity);
        
        // 沿攻击方向发射
        projectile.m_6686_(attackDirection.f_82479_, attackDirection.f_82480_, attackDirection.f_82481_, 1.5f, 1.0f);
        level.m_7967_(projectile);
        this.m_146870_();
    }

    /**
     * 获取攻击方向
     */
    private Vec3 getAttackDirection(Entity sourceEntity) {
        // Direction choice: a living attacker's m_20154_() facing, a throwable's normalized
        // motion, and otherwise the line from the source to this entity's mid-height.
        if (sourceEntity instanceof LivingEntity living) {
            return living.m_20154_(); // 直接使用攻击者的朝向
        } else if (sourceEntity instanceof ThrowableProjectile projectile) {
            return projectile.m_20184_().m_82541_(); // 使用投射物的移动方向
        }
        // 默认方向：从攻击者指向自身中心
        return this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0).m_82546_(sourceEntity.m_20182_()).m_82541_();
    }

    /**
     * 注册动画控制器
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "controller" that always loops the "idle" animation.
        controllers.add(new AnimationController<>(this, "controller", 0, this::animationController));
    }

    /**
     * 动画控制器
     */
    protected <E extends BlockComposedEntity> PlayState animationController(final AnimationState<E> event) {
        event.getController().setAnimation(RawAnimation.begin().thenLoop("idle"));
        return PlayState.CONTINUE;
    }

    /**
     * 获取动画缓存
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * 忽略方块触发
     */
    public boolean m_6090_() {
        return true;
    }

    /**
     * 可被碰撞
     */
    public boolean m_5829_() {
        return true;
    }

    /**
     * 阻止燃烧逻辑：防止火焰方块点燃自己
     * BlockComposedEntity 不会被火焰方块点燃
     */
    public void m_20254_(int seconds) {
        // 防止被火焰方块点燃，完全禁止燃烧逻辑
        this.m_7311_(0);
    }

    /**
     * 重写 setRemainingFireTicks 完全禁止火焰
     */
    @Override
    public void m_7311_(int fireTicks) {
        // 防止被火焰方块点燃
        super.m_7311_(0);
    }

    /**
     * 始终不处于燃烧状态
     */
    public boolean m_6060_() {
        return false;
    }

    /**
     * 不显示燃烧效果
     */
    public boolean m_6051_() {
        return false;
    }

    /**
     * 清除火焰时同时将燃烧时间归零
     */
    @Override
    public void m_20095_() {
        // m_7311_(0) goes through this class's override, so the stored fire ticks end at 0
        // whatever the super call did.
        super.m_20095_();
        this.m_7311_(0);
    }

    /**
     * 剩余燃烧时间始终为0
     */
    public int m_20094_() {
        // Paired with the m_7311_ override so that fire ticks read as 0 here, whatever value is
        // stored.
        return 0;
    }

    /**
     * 不受流体推动
     */
    public boolean m_6063_() {
        return false;
    }
    
    @NotNull
    @Override
    public Component m_7755_() {
        // Shows the carried block's own name. Only a stored f_50016_ state falls through to the
        // default entity name, since getBlockState never resolves an id to f_50016_.
        BlockState state = this.getBlockState();
        Block block = state.m_60734_();
        if (block != Blocks.f_50016_) {
            // 返回原方块的名字（如"泥土"、"圆石"等）
            return block.m_49954_();
        }
        return super.m_7755_();
    }

    /**
     * 没有自定义名称
     */
    public boolean m_8077_() {
        return false;
    }

    /**
     * 不显示自定义名称
     */
    public boolean m_20151_() {
        return false;
    }

    /**
     * 获取悬停等待计时器
     */
    public int getHoverWaitTimer() {
        // Reads the synced key rather than the field, so both sides report the server's countdown.
        return this.f_19804_.m_135370_(DATA_HOVER_WAIT_TIMER);
    }
}
