package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.ItemInit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.animatable.GeoEntity;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonCradleEntity extends Monster implements GeoEntity {
    private boolean hasRebuilt = false;
    private boolean isDying = false;

    /**
     * Holds at most 5 entries, one per item type. Every duplicate check scans the keys by item
     * type rather than using a map lookup.
     */
    private Map<ItemStack, Integer> collectedItems = new HashMap<>();

    //物品牵引计时器
    private int tractionTimer = 0;
    //拉取时间
    private Map<UUID, Integer> itemTractionTime = new HashMap<>();
    //任务完成情况存储
    private static final EntityDataAccessor<Byte> DATA_TASK_COMPLETED = SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135027_);

    //任务1专用：死亡计数存储
    private static final EntityDataAccessor<Integer> DATA_TASK1_DEATH_COUNT = SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135028_);

    //随机数生成器
    private static final Random RANDOM = new Random();

        private byte getTaskCompleted() {
            return this.f_19804_.m_135370_(DATA_TASK_COMPLETED);
        }

        /**
         * 设置任务完成位图
         */
        private void setTaskCompleted(byte completed) {
            this.f_19804_.m_135381_(DATA_TASK_COMPLETED, completed);
        }

        /**
         * 检查特定任务是否已完成
         *
         * @param taskIndex 任务索引(0-4)
         * @return 是否完成
         */
        private boolean isTaskCompleted(int taskIndex) {
            // Bit i of the synced byte marks task i. For example, the byte 0b00101 means tasks 0
            // and 2 are done.
            int mask = 1 << taskIndex;
            return (getTaskCompleted() & mask) != 0;
        }

        /**
         * 标记特定任务为已完成
         *
         * @param taskIndex 任务索引(0-4)
         */
        private void markTaskCompleted(int taskIndex) {
            byte completed = getTaskCompleted();
            // OR keeps earlier bits and is idempotent, so marking a task twice leaves the byte
            // unchanged.
            completed |= (byte) (1 << taskIndex);
            setTaskCompleted(completed);
        }

        /**
         * Returns exactly 5 flags in task order, decoded from the same bitmap.
         */
        public boolean[] getTaskCompletionStatus() {
            boolean[] status = new boolean[5];
            byte completed = getTaskCompleted();
            for (int i = 0; i < 5; i++) {
                status[i] = (completed & (1 << i)) != 0;
            }
            return status;
        }

        /**
         * 获取任务1当前的死亡计数
         */
        public int getTask1DeathCount() {
            return this.f_19804_.m_135370_(DATA_TASK1_DEATH_COUNT);
        }

        /**
         * 设置任务1的死亡计数
         */
        private void setTask1DeathCount(int count) {
            this.f_19804_.m_135381_(DATA_TASK1_DEATH_COUNT, count);
        }

        /**
         * The value 25 is also hard-coded in isTaskConditionMet and in the "/25" progress text.
         * All three must change together.
         */
        public int getTask1RequiredDeaths() {
            return 25;
        }

        /**
         * 获取任务对应的代币物品
         *
         * @param taskIndex 任务索引(0-4)
         * @return 代币物品
         */
        public Item getTaskRewardItem(int taskIndex) {
            // An index outside 0 to 4 yields AIR.
            switch (taskIndex) {
                case 0: // 任务1：判罚之塔
                    return ItemInit.NEON_TOKEN_INJUSTICE.get();
                case 1: // 任务2：记忆聚合
                    return ItemInit.NEON_TOKEN_MEMORY.get();
                case 2: // 任务3：执念枢
                    return ItemInit.NEON_TOKEN_HEART.get();
                case 3: // 任务4：枢点锚存
                    return ItemInit.NEON_TOKEN_TIME.get();
                case 4: // 任务5：复燃引擎
                    return ItemInit.NEON_TOKEN_OBSESSION.get();
                default:
                    return Items.f_41852_; // AIR
            }
        }

        /**
         * 获取任务条件描述的本地化键
         *
         * @param taskIndex 任务索引(0-4)
         * @return 本地化键
         */
        public String getTaskConditionKey(int taskIndex) {
            switch (taskIndex) {
                case 0:
                    return "task.neoncradle.task1.condition";
                case 1:
                    return "task.neoncradle.task2.condition";
                case 2:
                    return "task.neoncradle.task3.condition";
                case 3:
                    return "task.neoncradle.task4.condition";
                case 4:
                    return "task.neoncradle.task5.condition";
                default:
                    // An index outside 0 to 4 yields an empty key.
                    return "";
            }
        }

        /**
         * 获取任务条件描述
         */
        public String getTaskConditionDescription(int taskIndex) {
            // 这里返回本地化键，在客户端显示时再进行本地化
            return getTaskConditionKey(taskIndex);
        }

        /**
         * 获取代币物品的本地化键
         *
         * @param taskIndex 任务索引(0-4)
         * @return 本地化键
         */
        public String getTaskRewardKey(int taskIndex) {
            switch (taskIndex) {
                case 0: // 任务1：判罚之塔
                    return "item.lwwwwmod.neon_token_injustice";
                case 1: // 任务2：记忆聚合
                    return "item.lwwwwmod.neon_token_memory";
                case 2: // 任务3：执念枢
                    return "item.lwwwwmod.neon_token_heart";
                case 3: // 任务4：枢点锚存
                    return "item.lwwwwmod.neon_token_time";
                case 4: // 任务5：复燃引擎
                    return "item.lwwwwmod.neon_token_obsession";
                default:
                    return "";
            }
        }

        /**
         * 检查任务条件是否满足
         */
        private boolean isTaskConditionMet(int taskIndex) {
            // Tasks 3 and 4 can never be met here.
            switch (taskIndex) {
                case 0: // 任务1：判罚之塔
                    return getTask1DeathCount() >= 25;
                case 1: // 任务2：记忆聚合
                    // 条件：阶段3状态下，在月圆之夜或新月之时（月相为0或4）
                    return isTask2ConditionMet();
                case 2: // 任务3：执念枢
                    // 条件：阶段3状态下，霓虹亲和属性值≥2.0
                    return isTask3ConditionMet();
                case 3: // 任务4：枢点锚存
                    return false;
                case 4: // 任务5：复燃引擎
                    return false;
                default:
                    return false;
            }
        }

        /**
         * Returns early once the bit is set, so each task's spawn and token happen only once. The
         * bit is set only after both steps, and even when a spawn finds no position. The
         * ServerLevel cast requires this to run on the server.
         */
        private void executeTaskCompletion(int taskIndex) {
            if (isTaskCompleted(taskIndex)) {
                return; // 已经完成
            }

            // 获取服务器世界
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            BlockPos centerPos = this.m_20183_(); // 当前位置作为中心点


            // 从物品初始化获取对应的代币
            Item tokenItem = getTaskRewardItem(taskIndex);
            ItemStack tokenStack = new ItemStack(tokenItem);

            // 根据任务类型执行特殊逻辑
            switch (taskIndex) {
                case 0: // 任务1：判罚之塔
                    spawnJudgmentTower(serverLevel, centerPos);
                    break;
                case 1: // 任务2：记忆聚合
                    // 生成记忆聚合实体
                    spawnMemoryAggregation(serverLevel, centerPos);
                    break;
                case 2: // 任务3：执念枢
                    // 生成执念枢实体
                    spawnMnemesisMachinery(serverLevel, centerPos);
                    break;
                case 3: // 任务4：枢点锚存
                    spawnTaskEntity(serverLevel, centerPos, 3);
                    break;
                case 4: // 任务5：复燃引擎
                    spawnTaskEntity(serverLevel, centerPos, 4);
                    break;
            }

            // 给予或掉落代币
            giveOrDropToken(tokenStack);

            // 标记任务为已完成
            markTaskCompleted(taskIndex);
        }

        //给予或掉落代币
        private void giveOrDropToken(ItemStack tokenStack) {
            // 检查是否已有相同代币
            Item tokenItem = tokenStack.m_41720_();
            // Duplicates are judged by item type, not by stack equality. A token of a type already
            // held in any stored stack is dropped instead of stored.
            boolean alreadyHas = false;

            for (ItemStack collected : collectedItems.keySet()) {
                if (collected.m_41720_() == tokenItem) {
                    alreadyHas = true;
                    break;
                }
            }

            if (alreadyHas) {
                // 已有相同代币，掉落
                dropSingleToken(tokenStack);
            } else {
                // 检查是否有空位
                if (collectedItems.size() < 5) {
                    // Stores a copy with count 1 as the token's slot.
                    collectedItems.put(tokenStack.m_41777_(), 1);
                    this.updateCollectionFullSync();
                    // 播放拾取音效
                    if (!this.m_9236_().f_46443_) {
                        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12275_, this.m_5720_(), 1.0F, 1.0F);
                    }
                } else {
                    // 无空位，掉落
                    dropSingleToken(tokenStack);
                }
            }
        }

        /**
         * Server only. Drops one item within plus or minus 0.25 blocks horizontally and 0.5 above,
         * with horizontal speed up to plus or minus 0.1 and upward speed from 0.1 to 0.2.
         */
        private void dropSingleToken(ItemStack tokenStack) {
            if (this.m_9236_().f_46443_) {
                return;
            }
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            Vec3 pos = this.m_20182_();
            // 创建掉落物
            ItemStack dropStack = tokenStack.m_41777_();
            // Forces a single item even if the given stack holds more.
            dropStack.m_41764_(1); // 确保数量为1
            // 计算随机掉落位置（在附近随机散开）
            double dropX = pos.f_82479_ + (RANDOM.nextDouble() - 0.5) * 0.5;
            double dropY = pos.f_82480_ + 0.5;// 稍微抬高一点
            double dropZ = pos.f_82481_ + (RANDOM.nextDouble() - 0.5) * 0.5;
            // 创建物品实体
            ItemEntity itemEntity = new ItemEntity(serverLevel, dropX, dropY, dropZ, dropStack);
            // 设置随机速度（向上并略微散开）
            itemEntity.m_20334_((RANDOM.nextDouble() - 0.5) * 0.2, 0.1 + RANDOM.nextDouble() * 0.1, (RANDOM.nextDouble() - 0.5) * 0.2);
            // 将物品添加到世界
            serverLevel.m_7967_(itemEntity);
            // 播放掉落音效
            if (!this.m_9236_().f_46443_) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12019_, this.m_5720_(), 0.5F, 0.8F);
            }
        }

        // ------ 任务一
        private void spawnJudgmentTower(ServerLevel level, BlockPos centerPos) {
            // 寻找安全的生成位置
            BlockPos spawnPos = findSafePositionAtRange(level, centerPos, 10, 20);
            // Unlike tasks 2 and 3, there is no closer second search. The tower is skipped, but
            // the task is still marked and the token is still given.
            if (spawnPos == null) {
                return;
            }

            // 获取判罚之塔实体类型
            EntityType<?> towerType = EntityRegister.NEON_JUDGMENT_TOWER.get();
            if (towerType == null) {
                // 找不到实体类型则放弃生成
                return;
            }

            // 创建实体实例
            Mob entity = (Mob) towerType.m_20615_(level);
            if (entity != null) {
                // Adds 0.5 to center the entity on the block in X and Z.
                entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                entity.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                // 随机生成实体的朝向
                setRandomEntityRotation(entity);
                level.m_7967_(entity);
            }
        }

        // ------ 任务二
        private boolean isTask2ConditionMet() {
            // 条件1：阶段3状态
            if (getCurrentStage() != 3) {
                return false;
            }

            // 条件2：在月圆之夜或新月之时
            if (this.m_9236_().f_46443_) {
                return false; // 客户端不检查
            }

            // 获取时间信息
            long dayTime = this.m_9236_().m_46468_() % 24000L;
            boolean isNight = dayTime >= 13000L && dayTime < 23000L;

            if (!isNight) {
                return false;
            }

            // 检查月相：0=满月，4=新月
            Level level = this.m_9236_();
            if (level instanceof ServerLevel serverLevel) {
                int moonPhase = serverLevel.m_46941_();
                // Only phases 0 and 4 pass. The client side always reports false.
                boolean isValidMoonPhase = moonPhase == 0 || moonPhase == 4;
                return isValidMoonPhase;
            }

            return false;
        }

        private void spawnMemoryAggregation(ServerLevel level, BlockPos centerPos) {
            // 寻找安全的生成位置
            BlockPos spawnPos = findSafePositionAtRange(level, centerPos, 10, 20);
            if (spawnPos == null) {
                // Retries in a closer 5 to 15 ring before giving up.
                spawnPos = findSafePositionAtRange(level, centerPos, 5, 15);
                if (spawnPos == null) {
                    return;
                }
            }

            // 创建记忆聚合实体
            NeonMemoryAggregationEntity entity = (NeonMemoryAggregationEntity) EntityRegister.NEON_MEMORY_AGGREGATION.get().m_20615_(level);
            if (entity != null) {
                entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                entity.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                setRandomEntityRotation(entity);
                level.m_7967_(entity);
            }
        }

        // ------ 任务三
        private boolean isTask3ConditionMet() {
            // 条件1：阶段3状态
            if (getCurrentStage() != 3) {
                return false;
            }

            // 条件2：霓虹亲和属性值≥2.0
            if (this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                double neonAffinity = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();
                return neonAffinity >= 2.0;
            }

            return false;
        }

        private void spawnMnemesisMachinery(ServerLevel level, BlockPos centerPos) {
            // 寻找安全的生成位置
            BlockPos spawnPos = findSafePositionAtRange(level, centerPos, 10, 20);
            if (spawnPos == null) {
                // Same closer 5 to 15 retry as for the memory aggregation.
                spawnPos = findSafePositionAtRange(level, centerPos, 5, 15);
                if (spawnPos == null) {
                    return;
                }
            }

            // 创建执念枢实体
            NeonMnemesisMachineryEntity entity = (NeonMnemesisMachineryEntity) EntityRegister.NEON_MNEMESIS_MACHINERY.get().m_20615_(level);
            if (entity != null) {
                entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                entity.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                setRandomEntityRotation(entity);
                level.m_7967_(entity);
            }
        }

        //------ 四，五
        private void spawnTaskEntity(ServerLevel level, BlockPos centerPos, int taskIndex) {
            // 寻找安全的生成位置
            BlockPos spawnPos = findSafePositionAtRange(level, centerPos, 10, 20);
            if (spawnPos == null) {
                return;
            }

            // 根据任务类型选择生成的实体类型
            EntityType<?> entityType = null;

            // An index outside 1 to 4 leaves the type null, so nothing is spawned.
            switch (taskIndex) {
                case 1:
                    entityType = EntityRegister.NEON_LETTER_ENTITY.get();
                    break;
                case 2:
                    entityType = EntityRegister.NEON_STOP_ENTITY.get();
                    break;
                case 3:
                    entityType = EntityRegister.NEON_CHECK_ENTITY.get();
                    break;
                case 4:
                    entityType = EntityRegister.NEON_LANTERN_ENTITY.get();
                    break;
                default:
                    break;
            }

            // 如果未找到对应类型实体，返回
            if (entityType == null) {
                return;
            }

            // 创建实体实例
            Mob entity = (Mob) entityType.m_20615_(level);
            if (entity != null) {
                entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                entity.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                // 随机生成实体的朝向
                setRandomEntityRotation(entity);
                level.m_7967_(entity);
            }
        }

        //设置随机方向
        private void setRandomEntityRotation(Entity entity) {
            if (entity == null) {
                return;
            }

            // 生成0-360度的随机yaw角
            float randomYaw = RANDOM.nextFloat() * 360.0F;

            // 设置实体的yaw角（水平旋转）
            entity.m_146922_(randomYaw);

            // 设置实体的头部yaw角（与身体同步）
            entity.m_5616_(randomYaw);

            // 改变身体朝向
            entity.m_5618_(randomYaw);
        }

        //生成位置判定
        private BlockPos findSafePositionAtRange(ServerLevel level, BlockPos centerPos, int minRange, int maxRange) {
            // 1. 首先尝试在指定范围内寻找G草方块
            BlockPos gGrassPos = findGGrassInRange(level, centerPos, minRange, maxRange);
            if (gGrassPos != null) {
                return gGrassPos;
            }

            // 2. 如果没找到G草方块，回退到随机位置逻辑
            for (int attempt = 0; attempt < 30; attempt++) {
                double angle = RANDOM.nextDouble() * 2 * Math.PI;
                // Distance falls in [minRange, maxRange). The int cast truncates each axis toward
                // zero, so an angle of 0 and a distance of 14.7 gives x + 14.
                double distance = minRange + RANDOM.nextDouble() * (maxRange - minRange);
                int x = centerPos.m_123341_() + (int) (Math.cos(angle) * distance);
                int z = centerPos.m_123343_() + (int) (Math.sin(angle) * distance);

                // Tests 11 heights from 5 below to 5 above, lowest first, and returns the first
                // safe one. That is at most 30 * 11 = 330 checks.
                for (int yOffset = -5; yOffset <= 5; yOffset++) {
                    int y = centerPos.m_123342_() + yOffset;
                    BlockPos testPos = new BlockPos(x, y, z);

                    if (isSpawnPositionSafe(level, testPos)) {
                        return testPos;
                    }
                }
            }

            return null;
        }

        //在范围内寻找离中心最近的G草方块位置
        private BlockPos findGGrassInRange(ServerLevel level, BlockPos centerPos, int minRange, int maxRange) {
            BlockPos bestGPos = null;
            double bestDistance = Double.MAX_VALUE;
            // Takes 50 random samples and keeps the one with the smallest m_123331_ to the center.
            // Returns null if no sample hits G grass.
            int sampleAttempts = 50;

            for (int attempt = 0; attempt < sampleAttempts; attempt++) {
                // 随机选择一个位置
                double angle = RANDOM.nextDouble() * 2 * Math.PI;
                double distance = minRange + RANDOM.nextDouble() * (maxRange - minRange);
                int x = centerPos.m_123341_() + (int) (Math.cos(angle) * distance);
                int z = centerPos.m_123343_() + (int) (Math.sin(angle) * distance);

                // 在Y轴方向搜索地面
                for (int yOffset = -5; yOffset <= 5; yOffset++) {
                    int y = centerPos.m_123342_() + yOffset;
                    BlockPos testPos = new BlockPos(x, y, z);

                    // 检查是否是G草方块且上方有足够空间
                    if (isGgrassWithSpace(level, testPos)) {
                        double dist = testPos.m_123331_(centerPos);
                        if (dist < bestDistance) {
                            bestDistance = dist;
                            bestGPos = testPos;
                        }
                        // Stops at the lowest matching height in this column, so only one height
                        // per sample is compared.
                        break; // 找到最合适的Y位置，跳出Y轴循环
                    }
                }
            }

            return bestGPos;
        }

        //检查是否是G草方块且有足够空间
        private boolean isGgrassWithSpace(ServerLevel level, BlockPos pos) {
            BlockState state = level.m_8055_(pos);

            // 检查是否是G草方块
            if (state.m_60734_() != BlockInit.G_GRASS_BLOCK.get()) {
                return false;
            }

            // 检查上方两格是否有足够空间
            return level.m_8055_(pos.m_7494_()).m_60795_() &&  // Y+1 空气
                    level.m_8055_(pos.m_6630_(2)).m_60795_(); // Y+2 空气
        }

        /**
         * Each element is an Object[] of {condition key, reward key, completed Boolean, progress
         * String, reward Item}. Readers must cast by this position order.
         */
        public Object[] getTaskDisplayInfo() {
            Object[] result = new Object[5];

            for (int i = 0; i < 5; i++) {
                boolean completed = isTaskCompleted(i);
                String conditionKey = getTaskConditionKey(i);
                String rewardKey = getTaskRewardKey(i);

                // 特殊处理不同任务的进度显示
                String progress = "";
                if (i == 0) { // 任务1的特殊进度
                    // Task 0 shows a count, task 2 shows the affinity value, and the others show
                    // only a check or a cross.
                    progress = getTask1DeathCount() + "/25";
                } else if (i == 2) { // 任务3的进度显示（霓虹亲和值）
                    double currentAffinity = 0.0;
                    if (this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                        currentAffinity = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();
                    }
                    // Formats with one decimal in the default locale, for example 1.84 becomes
                    // "1.8/2". The separator may differ by locale.
                    progress = String.format("%.1f", currentAffinity) + "/2";
                } else {
                    progress = completed ? "✓" : "✗";
                }

                result[i] = new Object[]{
                        conditionKey,
                        rewardKey,
                        completed,
                        progress,
                        getTaskRewardItem(i)
                };
            }

            return result;
        }

        //物品牵引
        private void handleItemTractionAndPickup() {
            // No pulling or pickup while dying or when m_6084_ is false.
            if (isDying || !this.m_6084_()) {
                return;
            }

            // 检查是否应该暂停牵引和拾取
            if (hasRebuilt || hasNeonHeadNearby()) {
                // 丢弃所有已拾取的物品
                if (!collectedItems.isEmpty()) {
                    dropCollectedItems();
                }
                // 清空所有牵引锁定
                itemTractionTime.clear();
                return;
            }

            // 检查强制停止牵引的条件：如果已满，则完全停止
            boolean isFull = this.isCollectionFull();
            // Returns before the timer is incremented, so while full the 5-tick cadence pauses and
            // no item is pulled or picked up.
            if (isFull) {
                // 已满，完全停止牵引和拾取
                return;
            }

            // 每5tick检查一次范围内的物品（20格半径）
            tractionTimer++;
            // Pulling runs every 5 ticks, while pickup below runs on every call.
            if (tractionTimer >= 5) {
                tractionTimer = 0;
                pullItemsInRadius(20); // 20格半径
            }

            // 尝试拾取附近的物品
            pickupNearbyItems();
        }

        // 牵引半径内的物品，附带物品计时器
        private void pullItemsInRadius(int radius) {
            // The cast requires this to run on the server.
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            BlockPos centerPos = this.m_20183_();

            // 获取范围内的所有物品实体
            List<ItemEntity> items = serverLevel.m_6443_(
                    ItemEntity.class,
                    new AABB(
                            centerPos.m_123341_() - radius,
                            centerPos.m_123342_() - radius,
                            centerPos.m_123343_() - radius,
                            centerPos.m_123341_() + radius,
                            centerPos.m_123342_() + radius,
                            centerPos.m_123343_() + radius
                    ),
                    item -> {
                        // Only live items of a pickup type not already held are returned. Rejected
                        // items also lose their timers in the cleanup below.
                        if (!item.m_6084_()) return false;

                        Item itemType = item.m_32055_().m_41720_();
                        // 1. 检查是否是可拾取的物品
                        if (!getPickupItems().contains(itemType)) {
                            return false;
                        }

                        // 2. 检查是否已有相同的物品
                        for (ItemStack collected : collectedItems.keySet()) {
                            if (collected.m_41720_() == itemType) {
                                return false; // 已有相同物品，不牵引
                            }
                        }

                        return true;
                    }
            );

            Vec3 entityPos = this.m_20182_();

            for (ItemEntity item : items) {
                UUID itemId = item.m_20148_();
                Vec3 itemPos = item.m_20182_();
                Vec3 direction = entityPos.m_82546_(itemPos);
                double distance = direction.m_82553_();

                // Items within 0.5 blocks are left for pickupNearbyItems. The query box is a cube,
                // so this check also excludes its corners beyond the spherical radius.
                if (distance > 0.5 && distance <= radius) {
                    // 获取或初始化牵引时间
                    int currentTime = itemTractionTime.getOrDefault(itemId, 0);
                    itemTractionTime.put(itemId, currentTime + 1);

                    // 检查牵引次数是否达到200次
                    if (currentTime + 1 >= 200) {
                        // 强制立即拾取
                        forcePickupItem(item);
                        continue;
                    }

                    // 根据距离计算牵引力
                    double strength = Math.min(0.3, 0.15 + (radius - distance) / radius * 0.15);

                    // 应用牵引力
                    Vec3 force = direction.m_82541_().m_82490_(strength);

                    // 考虑物品当前速度
                    Vec3 currentMotion = item.m_20184_();
                    double maxSpeed = 1.0;
                    Vec3 newMotion = currentMotion.m_82549_(force);
                    if (newMotion.m_82553_() > maxSpeed) {
                        newMotion = newMotion.m_82541_().m_82490_(maxSpeed);
                    }

                    item.m_20256_(newMotion);
                }
            }

            // 清理已拾取或消失的物品的计时器
            cleanupItemTractionTracking(items);
        }

        //强制立即拾取
        private void forcePickupItem(ItemEntity item) {
            if (!item.m_6084_()) {
                return;
            }

            // Copies the stack before the item entity is removed, so the stored stack does not
            // depend on that entity.
            ItemStack stack = item.m_32055_().m_41777_(); // 复制物品堆栈
            Item itemType = stack.m_41720_();

            // 再次检查（双重保险）
            boolean alreadyHas = false;
            for (ItemStack collected : collectedItems.keySet()) {
                if (collected.m_41720_() == itemType) {
                    alreadyHas = true;
                    break;
                }
            }

            // A duplicate or full collection leaves the item in the world and only resets its
            // timer, so it can be pulled again from count 0.
            if (alreadyHas || collectedItems.size() >= 5) {
                // 如果已有相同或已满，直接移除牵引计时器
                itemTractionTime.remove(item.m_20148_());
                return;
            }

            // 立即添加到收集
            collectedItems.put(stack, stack.m_41613_());
            this.updateCollectionFullSync();

            // 播放音效
            this.m_9236_().m_6263_(null, item.m_20185_(), item.m_20186_(),
                    item.m_20189_(), SoundEvents.f_12019_, this.m_5720_(),
                    0.5F, 1.0F);

            // 移除物品实体
            item.m_146870_();

            // 清理计时器
            itemTractionTime.remove(item.m_20148_());

        }


        //清理物品追踪数据，在牵引过程中，如果物品被拾取或消失，从itemTractionTime中移除对应的UUID。这样可以避免内存泄漏，并确保计时器只跟踪存在的物品。
        private void cleanupItemTractionTracking(List<ItemEntity> activeItems) {
            // Drops the timer of every UUID missing from this scan, including items that left the
            // box or became ineligible. An item that leaves and later returns restarts its count
            // at 0.
            Set<UUID> activeIds = new HashSet<>();
            for (ItemEntity item : activeItems) {
                activeIds.add(item.m_20148_());
            }

            // 移除不存在的物品的计时器
            Iterator<Map.Entry<UUID, Integer>> iterator = itemTractionTime.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, Integer> entry = iterator.next();
                if (!activeIds.contains(entry.getKey())) {
                    iterator.remove();
                }
            }
        }

    }
