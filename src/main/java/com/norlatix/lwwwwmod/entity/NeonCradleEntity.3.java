package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.animatable.GeoEntity;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonCradleEntity extends Monster implements GeoEntity {

    // 收集物品是否已满（同步到客户端）
    private static final EntityDataAccessor<Boolean> DATA_COLLECTION_FULL = SynchedEntityData.m_135353_(NeonCradleEntity.class,
            EntityDataSerializers.f_135035_);

    // 位置历史记录
    private List<Vec3> previousPositions = new ArrayList<>();

    private int responseCooldownTimer = 0;

    // 逃跑状态
    private boolean isFleeing = false;
    private Direction fleeDirection = null;
    private int fleeTimer = 0;
    private double originalMovementSpeed = 0.0;
    // 敌对实体列表
    private List<LivingEntity> hostileEntities = new ArrayList<>();
    private boolean fleeCooldown = false;
    private int fleeCooldownTimer = 0;

    // 收集的物品及其数量
    private final Map<ItemStack, Integer> collectedItems = new HashMap<>();

    // 静态随机数生成器
    private static final Random RANDOM = new Random();


    /**
     * Precondition: server side only, because the level is cast to ServerLevel. The scan box spans
     * 4 blocks each way from the block position.
     */
    private void pickupNearbyItems() {
        ServerLevel serverLevel = (ServerLevel) m_9236_();

        BlockPos pos = m_20183_();
        List<ItemEntity> items = serverLevel.m_6443_(ItemEntity.class,
                new AABB(
                        pos.m_123341_() - 4, pos.m_123342_() - 4, pos.m_123343_() - 4,
                        pos.m_123341_() + 4, pos.m_123342_() + 4, pos.m_123343_() + 4
                ),
                itemEntity -> {
                    if (!itemEntity.m_6084_()) return false;
                    ItemStack stack = itemEntity.m_32055_();
                    Item item = stack.m_41720_();

                    // 如果物品不在可拾取列表中，返回false
                    if (!getPickupItems().contains(item)) return false;

                    // 检查是否已经收集过相同类型的物品
                    for (ItemStack existingStack : collectedItems.keySet()) {
                        // Rejects item types already collected before this scan. Entities found in
                        // the same scan are not checked against each other.
                        if (existingStack.m_41720_() == item) {
                            // 已经收集过相同类型的物品，拒绝拾取
                            return false;
                        }
                    }
                    return true;
                }
        );

        for (ItemEntity item : items) {
            // A copy is stored because the source entity is discarded below.
            ItemStack stack = item.m_32055_().m_41777_();
            Item stackItem = stack.m_41720_();

            // 如果收集物品槽已满，停止拾取
            if (collectedItems.size() >= 5) {
                break;
            }

            // 添加到收集物品列表
            collectedItems.put(stack, stack.m_41613_());

            // 同步到客户端
            updateCollectionFullSync();

            // 播放拾取音效
            m_9236_().m_6263_(null, item.m_20185_(), item.m_20186_(), item.m_20189_(),
                    SoundEvents.f_12019_, m_5720_(), 0.5f, 1.0f);

            // 实体消失
            item.m_146870_();

            // 检查是否已满
            if (collectedItems.size() >= 5) {
                break;
            }
        }
    }


    public boolean isCollectionFull() {
        return this.f_19804_.m_135370_(DATA_COLLECTION_FULL);
    }

    // 更新客户端同步数据
    private void updateCollectionFullSync() {
        // The synced flag is recomputed from map size, so every change to collectedItems must call
        // this to stay in step.
        boolean full = collectedItems.size() >= 5;
        this.f_19804_.m_135381_(DATA_COLLECTION_FULL, full);
    }


    // 检查是否准备好重新拼接
    private boolean isReadyForRebuild() {
        return isCollectionFull() && getCurrentStage() == 3;
    }

    // ======== 收集物品相关方法 ========

    // 获取收集的物品NBT数据
    private List<CompoundTag> getCollectedItemsNBT() {
        List<CompoundTag> itemList = new ArrayList<>();
        for (Map.Entry<ItemStack, Integer> entry : collectedItems.entrySet()) {
            CompoundTag tag = new CompoundTag();
            ItemStack stack = entry.getKey();
            // Each tag holds the stack data plus an "ItemCount" entry. The loader skips tags
            // without it.
            stack.m_41739_(tag);
            tag.m_128405_("ItemCount", entry.getValue());
            itemList.add(tag);
        }
        return itemList;
    }

    // 从NBT数据加载收集的物品
    private void loadCollectedItemsFromNBT(List<CompoundTag> itemList) {
        // Cleared first so loading replaces rather than merges. Empty stacks and items no longer
        // in getPickupItems are dropped.
        collectedItems.clear();
        for (CompoundTag tag : itemList) {
            if (tag.m_128441_("ItemCount")) {
                ItemStack stack = ItemStack.m_41712_(tag);
                if (!stack.m_41619_() && getPickupItems().contains(stack.m_41720_())) {
                    collectedItems.put(stack, tag.m_128451_("ItemCount"));
                }
            }
        }
    }

    // 掉落收集的物品
    private void dropCollectedItems() {
        // 验证服务器端状态
        if (m_9236_().f_46443_) {
            return;
        }

        // 检查收集的物品列表是否为空
        if (collectedItems.isEmpty()) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) m_9236_();
        Vec3 pos = m_20182_();

        // 遍历收集的物品并掉落
        for (Map.Entry<ItemStack, Integer> entry : collectedItems.entrySet()) {
            ItemStack stack = entry.getKey().m_41777_();
            stack.m_41764_(entry.getValue()); // 设置物品数量

            // Drops scatter within ±0.25 on x and z and appear 0.5 above the entity's position.
            ItemEntity itemEntity = new ItemEntity(serverLevel, pos.f_82479_ + (RANDOM.nextDouble() - 0.5) * 0.5, pos.f_82480_ + 0.5, pos.f_82481_ + (RANDOM.nextDouble() - 0.5) * 0.5, stack);

            serverLevel.m_7967_(itemEntity);
        }

        // Clearing after spawning means a second call drops nothing, so items are not duplicated.
        collectedItems.clear();
        // 同步到客户端
        updateCollectionFullSync();
    }


    // 获取头部和身体偏航角
    public float getHeadYaw() {
        return this.f_20885_;
    }

    public float getBodyYaw() {
        return this.f_20883_;
    }


    // ======== 处理逃跑状态 ========
    private void handleFleeing() {
        if (!isFleeing) return;

        fleeTimer++;

        // 200 ticks (10 seconds) is the most a flee runs before checkStopFleeing is asked. This
        // check comes before threats are rescanned.
        if (fleeTimer >= 200) {
            checkStopFleeing();
            return;
        }

        // 更新敌对实体列表
        updateHostileEntities();

        // 检查是否仍在水中
        boolean isInWater = m_20069_() || isPartiallyInWater();

        // 无威胁时停止逃跑
        if (hostileEntities.isEmpty()) {
            checkStopFleeing();
            return;
        }

        if (isInWater) {
            // 水中逃跑 - 朝远离敌对实体的方向
            handleWaterFleeing();
            updateWaterFleeingLookDirection();

        } else {
            // 陆地逃跑
            continueFleeing();
        }
    }

    // ======== 水中逃跑 ========
    private void handleWaterFleeing() {
        // 水中禁用寻路算法，直接控制移动
        if (f_21344_ != null) {
            // Navigation is stopped so it does not override the velocity set directly below.
            f_21344_.m_26573_();
        }

        // 重新检查威胁
        updateHostileEntities();

        if (hostileEntities.isEmpty()) {
            checkStopFleeing();
            return;
        }

        // 计算远离所有敌对实体的方向
        Vec3 currentPos = m_20182_();
        Vec3 desiredDirection = new Vec3(0, 0, 0);
        int threatCount = 0;

        for (LivingEntity entity : hostileEntities) {
            if (!entity.m_6084_()) continue;

            Vec3 threatPos = entity.m_20182_();
            double distance = currentPos.m_82554_(threatPos);

            if (distance < 20.0) {
                // 使用反平方权重，距离越近影响越大
                double weight = 1.0 / (distance * distance);
                Vec3 toThreat = threatPos.m_82546_(currentPos);
                // Weight is the inverse square of distance: a threat 2 blocks away pulls with
                // 0.25, one at 10 blocks with only 0.01. Threats 20 or more blocks away are
                // ignored.
                desiredDirection = desiredDirection.m_82546_(toThreat.m_82541_().m_82490_(weight));
                threatCount++;
            }
        }

        // Away-vectors from threats on opposite sides can cancel out. A squared length under 0.001
        // then falls back to a random horizontal direction rather than normalizing a near-zero
        // vector.
        if (threatCount == 0 || desiredDirection.m_82556_() < 0.001) {
            // 没有威胁或方向无效，生成水平面上的随机方向
            desiredDirection = new Vec3(RANDOM.nextDouble() - 0.5, 0, RANDOM.nextDouble() - 0.5).m_82541_();
        } else {
            desiredDirection = desiredDirection.m_82541_();
        }

        // 获取当前运动方向（排除Y轴）
        Vec3 currentMotion = m_20184_();
        Vec3 currentHorizontalMotion = new Vec3(currentMotion.f_82479_, 0, currentMotion.f_82481_);
        double currentSpeed = currentHorizontalMotion.m_82553_();

        // 平滑转向：当前方向和期望方向的加权平均
        double inertiaFactor = 0.7;  // 惯性因子 (0-1)，越大越平滑
        double steeringFactor = 0.3; // 转向因子

        // 如果当前速度很慢，增加转向灵活性
        if (currentSpeed < 0.1) {
            inertiaFactor = 0.3;
            steeringFactor = 0.7;
        }

        Vec3 newMotionDirection;
        if (currentHorizontalMotion.m_82556_() > 0.001) {
            Vec3 normalizedCurrent = currentHorizontalMotion.m_82541_();
            // Blends the current heading with the desired one: 70/30 normally, 30/70 when slower
            // than 0.1, so a stalled entity turns quickly. The sum is normalized, so only the
            // direction carries over.
            newMotionDirection = normalizedCurrent.m_82490_(inertiaFactor)
                    .m_82549_(desiredDirection.m_82490_(steeringFactor))
                    .m_82541_();
        } else {
            newMotionDirection = desiredDirection;
        }

        // 每10个tick添加随机性
        if (fleeTimer % 10 == 0) {
            // Adds jitter of ±15 degrees (±π/12). Rebuilding from cos and sin keeps the direction
            // unit length and horizontal.
            double randomAngle = (RANDOM.nextDouble() - 0.5) * Math.PI / 6.0;
            double currentAngle = Math.atan2(newMotionDirection.f_82481_, newMotionDirection.f_82479_);
            double newAngle = currentAngle + randomAngle;

            newMotionDirection = new Vec3(Math.cos(newAngle), 0, Math.sin(newAngle));
        }

        // 速度控制
        double baseSpeed = 0.25;  // 基础游速

        // 检查是否有近距离威胁，增加速度
        double nearestDistance = getNearestThreatDistance();
        if (nearestDistance < 5.0) {
            baseSpeed = 0.35;  // 增加紧迫感
        } else if (nearestDistance < 10.0) {
            baseSpeed = 0.30;
        }

        // 应用平滑加速
        if (currentSpeed < baseSpeed * 0.5) {
            // 速度过低时逐渐加速，避免突然启动
            Vec3 acceleration = newMotionDirection.m_82490_(baseSpeed * 0.1);
            this.m_20256_(currentMotion.m_82549_(acceleration));
        }

        // 设置目标速度
        Vec3 newHorizontalMotion = newMotionDirection.m_82490_(baseSpeed);

        // 保持垂直运动作为平滑下沉
        this.m_20256_(new Vec3(
                newHorizontalMotion.f_82479_,
                currentMotion.f_82480_ * 0.95, // 轻微阻尼垂直速度
                newHorizontalMotion.f_82481_
        ));

        // 限制最大速度
        double newHorizontalSpeed = Math.sqrt(m_20184_().f_82479_ * m_20184_().f_82479_ + m_20184_().f_82481_ * m_20184_().f_82481_);
        // Caps horizontal speed at 0.5 by scaling x and z together. For example, 0.6 is scaled by
        // 0.833. Vertical speed is left unchanged.
        if (newHorizontalSpeed > 0.5) {
            double scaleFactor = 0.5 / newHorizontalSpeed;
            this.m_20256_(new Vec3(
                    m_20184_().f_82479_ * scaleFactor,
                    m_20184_().f_82480_,
                    m_20184_().f_82481_ * scaleFactor
            ));
        }

        // 防止下沉过快
        if (m_20184_().f_82480_ < -0.05) {
            // Sinking is clamped to at most 0.05 per tick. Every third tick a 0.02 upward push is
            // added on top.
            this.m_20256_(new Vec3(m_20184_().f_82479_, -0.05, m_20184_().f_82481_));
        }

        // 轻微上浮，防止卡在方块中
        if (fleeTimer % 3 == 0) {
            this.m_20256_(m_20184_().m_82520_(0, 0.02, 0));
        }

        // 检查前方是否有障碍物
        if (hasObstacleInWater(currentPos, newMotionDirection)) {
            // 发现障碍物，尝试垂直绕过
            this.m_20256_(m_20184_().m_82520_(0, 0.15, 0)); // 上浮

            // 添加随机水平方向
            Vec3 randomAdjust = new Vec3(
                    RANDOM.nextDouble() - 0.5,
                    0,
                    RANDOM.nextDouble() - 0.5
            ).m_82541_().m_82490_(0.2);

            // The obstacle lift of 0.15 and the 0.2 sideways nudge are added after the 0.5 cap, so
            // horizontal speed can reach about 0.7 on these ticks.
            this.m_20256_(m_20184_().m_82549_(randomAdjust));
        }

        // 更新逃跑方向
        this.fleeDirection = Direction.m_122366_(newMotionDirection.f_82479_, 0, newMotionDirection.f_82481_);

        updateEntityFacingBasedOnMotion();

        // 检查是否还在水中
        if (fleeTimer % 20 == 0) {
            // Checked every 20 ticks: once out of water, land fleeing takes over. Otherwise
            // threats are rescanned.
            if (!m_20069_() && !isPartiallyInWater()) {
                continueFleeing();
            } else {
                // 每20tick重新检查威胁
                updateHostileEntities();
                if (hostileEntities.isEmpty()) {
                    checkStopFleeing();
                }
            }
        }
    }

    private void updateEntityFacingBasedOnMotion() {
        Vec3 currentMotion = this.m_20184_();

        // 检查是否在移动
        if (Math.abs(currentMotion.f_82479_) < 0.001 && Math.abs(currentMotion.f_82481_) < 0.001) {
            return;
        }

        // 计算目标偏航角（Y轴旋转）
        double motionAngle = Math.atan2(currentMotion.f_82481_, currentMotion.f_82479_);
        // Subtracting 90 maps motion angle to yaw: motion toward +z gives atan2 = 90 degrees and
        // yaw 0.
        float targetYaw = (float) (motionAngle * (180.0 / Math.PI)) - 90.0f;

        // 标准化到 -180~180 度
        while (targetYaw < -180.0f) targetYaw += 360.0f;
        while (targetYaw > 180.0f) targetYaw -= 360.0f;

        // 获取当前偏航角
        float currentYaw = this.m_146908_();

        // 计算角度差
        float yawDifference = targetYaw - currentYaw;
        while (yawDifference < -180.0f) yawDifference += 360.0f;
        while (yawDifference > 180.0f) yawDifference -= 360.0f;

        // 根据移动速度确定最大转向速度
        double horizontalSpeed = Math.sqrt(currentMotion.f_82479_ * currentMotion.f_82479_ + currentMotion.f_82481_ * currentMotion.f_82481_);

        // 转向速度：水中移动时快速转向，但不立即
        float maxTurnSpeed;
        // Turn rate per call is limited by horizontal speed: 25 degrees above 0.3, 15 above 0.1, 8
        // otherwise.
        if (horizontalSpeed > 0.3) {
            maxTurnSpeed = 25.0f; // 快速移动时快速转向
        } else if (horizontalSpeed > 0.1) {
            maxTurnSpeed = 15.0f; // 中速移动时中等转向
        } else {
            maxTurnSpeed = 8.0f;  // 慢速移动时慢速转向
        }

        // 限制转向速度
        if (Math.abs(yawDifference) > maxTurnSpeed) {
            yawDifference = Math.copySign(maxTurnSpeed, yawDifference);
        }

        // 应用转向
        float newYaw = currentYaw + yawDifference;

        // 标准化新偏航角
        while (newYaw < -180.0f) newYaw += 360.0f;
        while (newYaw > 180.0f) newYaw -= 360.0f;

        // 设置偏航角和俯仰角
        this.m_146922_(newYaw);      // 水平旋转
        // Pitch is forced to 0 and head and body get the same yaw, so all three always match after
        // a turn.
        this.m_146926_(0.0f);        // 保持水平，不上下倾斜

        // 设置头部和身体旋转（使它们同步）
        this.f_20885_ = newYaw;      // 头部旋转
        this.f_20883_ = newYaw;      // 身体旋转
    }

    // 检查水中是否有障碍物的辅助方法
    private boolean hasObstacleInWater(Vec3 currentPos, Vec3 direction) {
        if (m_9236_().f_46443_) return false;

        ServerLevel serverLevel = (ServerLevel) m_9236_();

        // 检查前方是否有阻挡（1-2格处）
        for (int i = 1; i <= 2; i++) {
            Vec3 checkPos = currentPos.m_82549_(direction.m_82490_(i));
            BlockPos blockPos = new BlockPos(
                    (int) Math.floor(checkPos.f_82479_),
                    (int) Math.floor(checkPos.f_82480_),
                    (int) Math.floor(checkPos.f_82481_)
            );

            BlockState state = serverLevel.m_8055_(blockPos);
            // Only blocks whose fluid is not water count as obstacles. The probe samples 1 and 2
            // blocks ahead along the unit direction.
            if (state.m_280296_() && !state.m_60819_().m_192917_(Fluids.f_76193_)) {
                return true; // 发现实心方块阻挡
            }
        }

        return false;
    }

    // 辅助方法：获取最近威胁的距离
    private double getNearestThreatDistance() {
        // Stays Double.MAX_VALUE when no threat is alive, which leaves the swim speed at its 0.25
        // base.
        double nearestDistance = Double.MAX_VALUE;
        Vec3 currentPos = m_20182_();

        for (LivingEntity entity : hostileEntities) {
            if (!entity.m_6084_()) continue;

            double distance = currentPos.m_82554_(entity.m_20182_());
            if (distance < nearestDistance) {
                nearestDistance = distance;
            }
        }

        return nearestDistance;
    }

    private void updateWaterFleeingLookDirection() {
        if (isFleeing && !hostileEntities.isEmpty()) {
            // 只在水中才更新朝向
            boolean isInWater = m_20069_() || isPartiallyInWater();
            if (isInWater) {
                updateEntityFacingBasedOnMotion();
            }
        }
    }

    private boolean isPartiallyInWater() {
        AABB boundingBox = m_20191_();

        BlockPos minPos = new BlockPos(
                (int) Math.floor(boundingBox.f_82288_),
                (int) Math.floor(boundingBox.f_82289_),
                (int) Math.floor(boundingBox.f_82290_)
        );
        BlockPos maxPos = new BlockPos(
                (int) Math.floor(boundingBox.f_82291_),
                (int) Math.floor(boundingBox.f_82292_),
                (int) Math.floor(boundingBox.f_82293_)
        );

        // Bounds are inclusive and come from the floor of the box corners, so every block cell the
        // bounding box touches is checked. The scan stops at the first water fluid.
        for (int x = minPos.m_123341_(); x <= maxPos.m_123341_(); x++) {
            for (int y = minPos.m_123342_(); y <= maxPos.m_123342_(); y++) {
                for (int z = minPos.m_123343_(); z <= maxPos.m_123343_(); z++) {
                    BlockPos checkPos = new BlockPos(x, y, z);
                    if (m_9236_().m_6425_(checkPos).m_192917_(Fluids.f_76193_)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // 开始逃跑方法
    private void startFleeing() {
        // Re-entry while already fleeing, or during the cooldown set by stopFleeing, does nothing.
        if (isFleeing || fleeCooldown) return;

        isFleeing = true;
        setFleeing(true);
        fleeTimer = 0;


        // 清除位置历史
        previousPositions.clear();

        // 给予高速移动能力
        if (m_21051_(Attributes.f_22279_) != null) {
            // The speed is stored before it is doubled so stopFleeing can restore it. If the
            // attribute is missing, the stored value is left as it was.
            originalMovementSpeed = m_21051_(Attributes.f_22279_).m_22115_();
            m_21051_(Attributes.f_22279_).m_22100_(originalMovementSpeed * 2.0);
        }

        // 清理周围方块
        breakBlocksAround();

        // 清除现有路径
        if (f_21344_ != null) {
            f_21344_.m_26573_();
        }

        // 选择逃跑方向
        chooseFleeDirection();

        // 启动移动状态更新
        updateMovementState();

    }

    // 停止逃跑方法
    private void stopFleeing() {
        if (!isFleeing) return;

        // 设置逃跑状态
        isFleeing = false;
        setFleeing(false);

        // 设置逃跑冷却时间
        setFleeCooldown();

        // 恢复移动速度
        if (m_21051_(Attributes.f_22279_) != null) {
            m_21051_(Attributes.f_22279_).m_22100_(originalMovementSpeed);
        }

        // 清除寻路
        if (f_21344_ != null) {
            f_21344_.m_26573_();
        }

        // 清除速度
        this.m_20256_(Vec3.f_82478_);

        fleeDirection = null;
        fleeTimer = 0;

        // 清除敌对实体列表
        hostileEntities.clear();

        // 逃跑后生成信使
        spawnMessengersAfterFlee();

        // 重置响应冷却时间
        responseCooldownTimer = 0;

        // 逃跑后回血（恢复30%最大生命值）
        if (m_21223_() > 0) { // 确保实体还活着
            // Heals 30% of max health, for example 12 of 40. This is skipped when health is
            // already 0 or below.
            float healAmount = m_21233_() * 0.3f;
            this.m_5634_(healAmount);

            // 添加回血时的粒子效果
            if (!m_9236_().f_46443_) {
                ServerLevel serverLevel = (ServerLevel) m_9236_();
                for (int i = 0; i < 10; i++) {
                    // Ten particles are spread over x and z in [-1, 1) and y in [0, 2) around the
                    // entity.
                    double offsetX = (f_19796_.m_188500_() - 0.5) * 2.0;
                    double offsetY = f_19796_.m_188500_() * 2.0;
                    double offsetZ = (f_19796_.m_188500_() - 0.5) * 2.0;
                    serverLevel.m_8767_(
                            ParticleTypes.f_123750_, // 使用快乐粒子效果
                            m_20185_() + offsetX,
                            m_20186_() + offsetY,
                            m_20189_() + offsetZ,
                            1,
                            0, 0, 0, 0
                    );
                }
            }
        }

        // 逃离后立即进行初始替换
        if (!m_9236_().f_46443_) {
            performInitialReplacement();
        }

        previousPositions.clear();


        updateMovementState();

    }

    private void spawnMessengersAfterFlee() {
        if (m_9236_().f_46443_) return;

        ServerLevel serverLevel = (ServerLevel) m_9236_();
        BlockPos centerPos = m_20183_();

        // 生成2只使者
        for (int i = 0; i < 2; i++) {
            // 使者类型：NEON_LETTER_ENTITY
            spawnSingleEntityAtSafeLocation(serverLevel, centerPos, EntityRegister.NEON_LETTER_ENTITY.get());

        }
    }

    // 设置逃跑冷却
    private void setFleeCooldown() {
        fleeCooldown = true;
        // 400 ticks is 20 seconds at 20 ticks per second.
        fleeCooldownTimer = 400; // 400 tick（20秒）冷却
    }

    // 选择逃跑方向的方法
    private void chooseFleeDirection() {
        // 如果已经在逃跑且路径还有效，继续使用当前方向
        if (fleeDirection != null && f_21344_ != null && !f_21344_.m_26571_() && f_21344_.m_26570_() != null && f_21344_.m_26570_().m_77407_() < 5) {
            return;
        }

        // 默认逃跑方向
        if (hostileEntities.isEmpty()) {
            // With no known threats a random horizontal direction is taken without checking that a
            // path exists.
            Direction[] directions = Direction.Plane.HORIZONTAL.m_122557_().toArray(Direction[]::new);
            fleeDirection = directions[RANDOM.nextInt(directions.length)];
        } else {
            // 计算远离敌人的方向
            Vec3 awayVector = new Vec3(0, 0, 0);
            for (LivingEntity entity : hostileEntities) {
                Vec3 toEntity = entity.m_20182_().m_82546_(m_20182_());
                awayVector = awayVector.m_82546_(toEntity.m_82541_());
            }

            if (awayVector.m_82556_() > 0.001) {
                awayVector = awayVector.m_82541_();

                // 尝试计算出来的方向
                Direction[] preferredDirections = {
                        Direction.m_122366_(awayVector.f_82479_, 0, awayVector.f_82481_),
                        Direction.m_122366_(awayVector.f_82479_ + (RANDOM.nextDouble() - 0.5) * 0.5, 0,
                                awayVector.f_82481_ + (RANDOM.nextDouble() - 0.5) * 0.5),
                        Direction.m_122366_(-awayVector.f_82479_, 0, -awayVector.f_82481_),
                };

                for (Direction dir : preferredDirections) {
                    // Each attempt replaces the navigation path, so the path left active is the
                    // one from the first direction that succeeds.
                    if (tryMoveInDirection(dir)) {
                        fleeDirection = dir;
                        return;
                    }
                }

                // 如果都不行，尝试所有水平面方向
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    if (tryMoveInDirection(dir)) {
                        fleeDirection = dir;
                        return;
                    }
                }
            }
        }

        // 最后方法：依次尝试各水平方向，选第一个可用的方向
        if (fleeDirection == null) {
            Direction[] directions = Direction.Plane.HORIZONTAL.m_122557_().toArray(Direction[]::new);
            for (Direction dir : directions) {
                if (tryMoveInDirection(dir)) {
                    fleeDirection = dir;
                    return;
                }
            }
        }
    }

    // 尝试移动方向的方法
    private boolean tryMoveInDirection(Direction direction) {
        if (direction == null) return false;

        // 计算路径
        int distance = 15 + RANDOM.nextInt(10); // 15-24格距离
        Vec3 targetPos = m_20182_().m_82520_(direction.m_122429_() * distance, 0, direction.m_122431_() * distance);

        // Precondition: server side only, because the level is cast to ServerLevel.
        ServerLevel level = (ServerLevel) m_9236_();
        BlockPos groundPos = findGroundForPath(level, targetPos);


        if (f_21344_ != null) {
            f_21344_.m_26573_();

            boolean success = f_21344_.m_26519_(groundPos.m_123341_() + 0.5, groundPos.m_123342_(), groundPos.m_123343_() + 0.5, 1.5);

            if (!success) {
                // 如果计算路线太远，尝试设置更近的目标
                for (int i = 5; i >= 1; i--) {
                    Vec3 closerPos = m_20182_().m_82520_(direction.m_122429_() * i, 0, direction.m_122431_() * i);
                    BlockPos closerGroundPos = findGroundForPath(level, closerPos);

                    success = f_21344_.m_26519_(closerGroundPos.m_123341_() + 0.5, closerGroundPos.m_123342_(), closerGroundPos.m_123343_() + 0.5, 1.5);
                    if (success) {
                        break;
                    }
                }

            }

            return success;
        }

        return false;
    }
}
