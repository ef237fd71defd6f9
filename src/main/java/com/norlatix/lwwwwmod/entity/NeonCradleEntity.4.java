package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.SoundInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.animatable.GeoEntity;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonCradleEntity extends Monster implements GeoEntity {
    /**
     * The oldest entry is index 0. isStuckInFlee needs 20 entries, and changeFleeDirection clears
     * the list so the stuck test starts over.
     */
    private List<Vec3> previousPositions = new ArrayList<>();

    private int todaySpawnCount = 0;
    private long lastSpawnDay = -1;

    private int todayNeonLanternSpawnCount = 0;
    private long lastNeonLanternSpawnDay = -1;

    private int todayNeonSlipSpawnCount = 0;
    private long lastNeonSlipSpawnDay = -1;
    private int responseCooldownTimer = 0;

    private boolean hasRebuilt = false;
    private long lastCheckDay = -1;
    private double rebuildProbability = 0.4;
    private boolean isFleeing = false;
    private Direction fleeDirection = null;
    private int fleeTimer = 0;
    private List<LivingEntity> hostileEntities = new ArrayList<>();
    private boolean fleeCooldown = false;

    private final Map<ItemStack, Integer> collectedItems = new HashMap<>();

    private static final Random RANDOM = new Random();


    /**
     * If the start block matches m_280296_, climbs until it no longer does or reaches m_151558_.
     * If it matches m_60795_, descends while the block below fails m_280296_, stopping at
     * m_141937_. Otherwise the start is returned unchanged.
     */
    private BlockPos findGroundForPath(ServerLevel level, Vec3 position) {
        BlockPos pos = new BlockPos((int) Math.floor(position.f_82479_), (int) Math.floor(position.f_82480_), (int) Math.floor(position.f_82481_));

        if (level.m_8055_(pos).m_280296_()) {
            while (pos.m_123342_() < level.m_151558_() && level.m_8055_(pos).m_280296_()) {
                pos = pos.m_7494_();
            }
            return pos;
        }

        if (level.m_8055_(pos).m_60795_()) {
            while (pos.m_123342_() > level.m_141937_() && !level.m_8055_(pos.m_7495_()).m_280296_() && level.m_8055_(pos).m_60795_()) {
                pos = pos.m_7495_();
            }
        }

        return pos;
    }

    /**
     * Order matters: a missing fleeDirection, or an f_21344_ that is null or done, forces a fresh
     * pick before the stuck test, and being stuck returns before the 50-tick target check.
     */
    private void continueFleeing() {
        if (fleeDirection == null) {
            chooseFleeDirection();
            return;
        }

        if (f_21344_ == null || f_21344_.m_26571_()) {
            chooseFleeDirection();
            return;
        }

        // 检查是否卡住
        if (isStuckInFlee()) {
            changeFleeDirection();
            // 卡住时主动破坏方块帮助突破
            breakBlocksAround();
            return;
        }

        // Also true at fleeTimer 0. Re-picks if m_123314_ puts any hostile within 10.0 of the
        // current path target.
        if (fleeTimer % 50 == 0) {
            boolean targetStillSafe = true;
            if (f_21344_.m_26570_() != null) {
                BlockPos targetPos = f_21344_.m_26570_().m_77406_();
                for (LivingEntity entity : hostileEntities) {
                    if (targetPos.m_123314_(entity.m_20183_(), 10.0)) {
                        targetStillSafe = false;
                        break;
                    }
                }
            }

            if (!targetStillSafe) {
                chooseFleeDirection();
            }
        }
    }

    /**
     * Server only. At most 20 blocks per call, counted only when tryBreakBlock succeeds. The box
     * is widened by 1 on x and z, never vertically.
     */
    private void breakBlocksAround() {
        if (m_9236_().m_5776_()) return;

        ServerLevel serverLevel = (ServerLevel) m_9236_();
        final int MAX_BLOCKS_PER_TICK = 20;

        AABB entityBox = m_20191_();
        AABB expandedBox = entityBox.m_82377_(1.0, 0.0, 1.0);

        // Floor rather than a plain cast, so negative coordinates round down: -0.3 gives -1, where
        // (int) alone gives 0.
        int minX = (int) Math.floor(expandedBox.f_82288_);
        int minY = (int) Math.floor(expandedBox.f_82289_);
        int minZ = (int) Math.floor(expandedBox.f_82290_);
        int maxX = (int) Math.floor(expandedBox.f_82291_);
        int maxY = (int) Math.floor(expandedBox.f_82292_);
        int maxZ = (int) Math.floor(expandedBox.f_82293_);

        int blocksBrokenThisTick = 0;

        for (int x = minX; x <= maxX && blocksBrokenThisTick < MAX_BLOCKS_PER_TICK; x++) {
            for (int z = minZ; z <= maxZ && blocksBrokenThisTick < MAX_BLOCKS_PER_TICK; z++) {
                for (int y = minY; y <= maxY && blocksBrokenThisTick < MAX_BLOCKS_PER_TICK; y++) {
                    // The lowest layer of the box is never broken.
                    if (y == minY) continue;

                    BlockPos targetPos = new BlockPos(x, y, z);
                    if (tryBreakBlock(serverLevel, targetPos)) {
                        blocksBrokenThisTick++;
                    }
                }
            }
        }

        // Leftover budget goes to the layer just above the box, limited to the 3x3 columns around
        // this entity's floored position even when the box is wider.
        if (blocksBrokenThisTick < MAX_BLOCKS_PER_TICK) {
            int topY = maxY + 1;
            for (int x = minX; x <= maxX && blocksBrokenThisTick < MAX_BLOCKS_PER_TICK; x++) {
                for (int z = minZ; z <= maxZ && blocksBrokenThisTick < MAX_BLOCKS_PER_TICK; z++) {
                    BlockPos targetPos = new BlockPos(x, topY, z);
                    if (Math.abs(x - (int)Math.floor(m_20185_())) <= 1 &&
                            Math.abs(z - (int)Math.floor(m_20189_())) <= 1) {
                        if (tryBreakBlock(serverLevel, targetPos)) {
                            blocksBrokenThisTick++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stuck means at least 20 ticks of fleeing, 20 recorded positions, and under 0.3 moved since
     * the oldest one.
     */
    private boolean isStuckInFlee() {
        if (!isFleeing || fleeTimer < 20) return false;

        if (previousPositions.size() < 20) return false;

        Vec3 firstPos = previousPositions.get(0);
        Vec3 currentPos = m_20182_();
        double distanceMoved = currentPos.m_82554_(firstPos);

        return distanceMoved < 0.3;
    }

    /**
     * Each hostile adds a unit vector pointing away from it, so all count equally regardless of
     * distance. If they cancel out (squared length at most 0.001), a random horizontal direction
     * is used instead.
     */
    private void changeFleeDirection() {
        if (hostileEntities.isEmpty()) return;

        Vec3 awayVector = new Vec3(0, 0, 0);

        for (LivingEntity entity : hostileEntities) {
            Vec3 toEntity = entity.m_20182_().m_82546_(m_20182_());
            awayVector = awayVector.m_82546_(toEntity.m_82541_());
        }

        if (awayVector.m_82556_() > 0.001) {
            awayVector = awayVector.m_82541_();

            int attempts = 0;
            Direction newDirection;
            do {
                // Jitter of up to 0.25 either way on x and z. After 10 tries the old direction may
                // be kept.
                Vec3 randomVector = awayVector.m_82520_(
                        (RANDOM.nextDouble() - 0.5) * 0.5,
                        0,
                        (RANDOM.nextDouble() - 0.5) * 0.5
                ).m_82541_();

                newDirection = Direction.m_122366_(randomVector.f_82479_, 0, randomVector.f_82481_);
                attempts++;
            } while (newDirection == fleeDirection && attempts < 10);

            fleeDirection = newDirection;
        } else {
            Direction[] directions = Direction.Plane.HORIZONTAL.m_122557_().toArray(Direction[]::new);
            int attempts = 0;
            Direction newDirection;
            do {
                newDirection = directions[RANDOM.nextInt(directions.length)];
                attempts++;
            } while (newDirection == fleeDirection && attempts < 10);

            fleeDirection = newDirection;
        }

        previousPositions.clear();
        tryMoveInDirection(fleeDirection);
    }

    /**
     * Rejects blocks that fail any of these checks, Blocks.f_50752_, and hardness above 2 or below
     * 0. True means one block was removed and counts toward the caller's limit.
     */
    private boolean tryBreakBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        float hardness = state.m_60800_(level, pos);

        if (state.m_60795_() ||
                state.m_247087_() ||
                state.m_60819_().m_76170_() ||
                state.m_60734_() == Blocks.f_50752_ ||
                hardness > 2.0F ||
                hardness < 0.0F) {
            return false;
        }

        level.m_46953_(pos, false, this);
        return true;
    }

    /**
     * Rebuilt from scratch each call, excluding this entity and anything failing m_6084_ or
     * isHostileTo.
     */
    private void updateHostileEntities() {
        hostileEntities.clear();
        AABB searchArea = m_20191_().m_82400_(20.0);

        List<LivingEntity> nearbyEntities = m_9236_().m_6443_(
                LivingEntity.class,
                searchArea,
                entity -> entity != this && entity.m_6084_() && isHostileTo(entity)
        );

        hostileEntities.addAll(nearbyEntities);
    }

    /**
     * Players count unless m_5833_ or m_7500_ is true. Mobs count only while their m_5448_ is this
     * entity. Nothing else ever counts.
     */
    private boolean isHostileTo(LivingEntity entity) {
        if (entity instanceof Player) {
            Player player = (Player) entity;
            if (player.m_5833_()) return false;
            if (player.m_7500_()) return false;
            return true;
        }

        if (entity instanceof Mob) {
            Mob mob = (Mob) entity;
            return mob.m_5448_() == this;
        }

        return false;
    }

    /**
     * At 200 flee ticks it stops if no hostile remains. Otherwise it restarts the timer at 0 with
     * a new direction and breaks blocks. Before that, every 40 ticks it re-picks only if f_21344_
     * is null or done.
     */
    private void checkStopFleeing() {
        updateHostileEntities();

        if (isFleeing) {
            if (fleeTimer >= 200) {
                if (hostileEntities.isEmpty()) {
                    stopFleeing();
                } else {
                    fleeTimer = 0;
                    chooseFleeDirection();
                    // 恢复时也破坏一些方块帮助逃脱
                    breakBlocksAround();
                }
            }
            else if (!hostileEntities.isEmpty() && fleeTimer % 40 == 0) {
                if (f_21344_ == null || f_21344_.m_26571_()) {
                    chooseFleeDirection();
                }
            }
        }
    }

    /**
     * Builds a new list rather than removing in place. Non-players are always kept; players only
     * when m_5833_ is false.
     */
    private void removePlayersFromThreatList() {
        List<LivingEntity> validThreats = new ArrayList<>();
        for (LivingEntity entity : hostileEntities) {
            if (entity instanceof Player) {
                Player player = (Player) entity;
                if (!player.m_5833_()) {
                    validThreats.add(entity);
                }
            } else {
                validThreats.add(entity);
            }
        }
        hostileEntities = validThreats;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Returning false here skips super entirely, so these sources deal no damage and trigger
        // neither the flee logic nor the affinity response.
        if (source.equals(m_269291_().m_269318_()) ||
                source.equals(m_269291_().m_269354_())) {
            return false;
        }

        if (source.m_276093_(DamageTypes.f_268631_) ||
                source.m_276093_(DamageTypes.f_268468_) ||
                source.m_276093_(DamageTypes.f_268546_) ||
                source.m_276093_(DamageTypes.f_268434_) ||
                source.m_276093_(DamageTypes.f_268684_) ||
                source.m_276093_(DamageTypes.f_268556_)) {
            return false;
        }

        // Fleeing starts only on the server, only at stage 0, and only when not already fleeing or
        // on flee cooldown.
        if (!m_9236_().f_46443_ && !isFleeing && !fleeCooldown && getCurrentStage() == 0) {
            Entity attacker = source.m_7639_();
            if (attacker instanceof LivingEntity) {
                LivingEntity livingAttacker = (LivingEntity) attacker;

                if (isHostileTo(livingAttacker)) {
                    // updateHostileEntities clears the list, so the attacker is added back in case
                    // it lies outside the search box.
                    updateHostileEntities();

                    if (!hostileEntities.contains(livingAttacker)) {
                        hostileEntities.add(livingAttacker);
                    }

                    // Health is read before super applies this hit. A hit that drops it from 60%
                    // to 40% does not start fleeing; the next qualifying hit will.
                    float healthPercentage = m_21223_() / m_21233_();
                    boolean shouldFlee = healthPercentage < 0.5f;

                    if (shouldFlee) {
                        startFleeing();
                    }
                }
            }
        }

        if (!m_9236_().f_46443_ && responseCooldownTimer <= 0) {
            Entity attacker = source.m_7639_();
            if (attacker instanceof LivingEntity) {
                LivingEntity livingAttacker = (LivingEntity) attacker;

                // Fires when the attacker has no neon affinity attribute instance or its value is
                // at most 0. It runs before super, even if super then rejects the damage.
                if (livingAttacker.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                    double neonAffinity = livingAttacker.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();
                    if (neonAffinity <= 0.0) {
                        handleNeonAffinityDamageResponse();
                    }
                } else {
                    handleNeonAffinityDamageResponse();
                }
            }
        }

        return super.m_6469_(source, amount);
    }

    /**
     * Keeps the list free of duplicates.
     */
    private void addPlayerAsTemporaryThreat(LivingEntity player) {
        if (!hostileEntities.contains(player)) {
            hostileEntities.add(player);
        }
    }

    /**
     * Only at stage 3 and only once. The first qualifying call just records the day; after that
     * there is at most one roll per new day. A nearby NeonHeadEntity uses up that day without a
     * roll, leaving the chance unchanged.
     */
    private void checkRoadEndForRebuild() {
        if (getCurrentStage() != 3 || hasRebuilt) return;

        if (!isReadyForRebuild()) return;

        long currentDay = getCurrentDayWithCleanup();

        if (lastCheckDay == -1) {
            lastCheckDay = currentDay;
            return;
        }

        if (currentDay > lastCheckDay) {
            lastCheckDay = currentDay;

            if (hasNeonHeadNearby()) {
                return;
            }

            if (shouldRebuild()) {
                rebuildStructure();
                hasRebuilt = true;
            }
        }
    }

    /**
     * Cube 400 wide on each axis, centred on this entity's block position.
     */
    private boolean hasNeonHeadNearby() {
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        BlockPos centerPos = m_20183_();

        List<NeonHeadEntity> nearbyHeads = serverLevel.m_45976_(
                NeonHeadEntity.class,
                new AABB(
                        centerPos.m_123341_() - 200, centerPos.m_123342_() - 200, centerPos.m_123343_() - 200,
                        centerPos.m_123341_() + 200, centerPos.m_123342_() + 200, centerPos.m_123343_() + 200
                )
        );

        return !nearbyHeads.isEmpty();
    }

    /**
     * The chance goes 0.4, 0.6, 0.8 and is clamped to 1.0 after three misses, so a rebuild happens
     * by the fourth roll. A hit resets it to 0.4.
     */
    private boolean shouldRebuild() {
        if (rebuildProbability >= 1.0) {
            rebuildProbability = 1.0;
        }

        boolean willRebuild = RANDOM.nextDouble() < rebuildProbability;

        if (!willRebuild) {
            rebuildProbability += 0.2;
            if (rebuildProbability > 1.0) {
                rebuildProbability = 1.0;
            }
        } else {
            rebuildProbability = 0.4;
        }

        setRebuildProbability(rebuildProbability);
        return willRebuild;
    }

    /**
     * Items drop first, then the blocks change, then the head spawns at y+9, one above the ring
     * layer at y+8.
     */
    private void rebuildStructure() {
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        BlockPos centerPos = m_20183_();

        dropAllCollectedItemsForRebuild();
        replaceTopGlassWithSmoothStone(serverLevel, centerPos);
        spawnNeonHeadOnTop(serverLevel, centerPos);
    }

    /**
     * Each entry drops a copy of its key set to the stored count, with upward speed 0.2 to 0.4.
     * The map is cleared and a full sync sent only after all drops.
     */
    private void dropAllCollectedItemsForRebuild() {
        if (m_9236_().f_46443_) return;

        if (collectedItems.isEmpty()) return;

        ServerLevel serverLevel = (ServerLevel) m_9236_();
        Vec3 pos = m_20182_();

        for (Map.Entry<ItemStack, Integer> entry : collectedItems.entrySet()) {
            ItemStack stack = entry.getKey().m_41777_();
            stack.m_41764_(entry.getValue());

            ItemEntity itemEntity = new ItemEntity(
                    serverLevel,
                    pos.f_82479_ + (RANDOM.nextDouble() - 0.5) * 1.0,
                    pos.f_82480_ + 0.5,
                    pos.f_82481_ + (RANDOM.nextDouble() - 0.5) * 1.0,
                    stack
            );
            itemEntity.m_20334_(
                    (RANDOM.nextDouble() - 0.5) * 0.3,
                    0.2 + RANDOM.nextDouble() * 0.2,
                    (RANDOM.nextDouble() - 0.5) * 0.3
            );
            serverLevel.m_7967_(itemEntity);
        }

        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12019_, m_5720_(), 1.0F, 0.5F);

        collectedItems.clear();
        updateCollectionFullSync();
    }

    /**
     * Despite the name, this clears four layers above centerPos.y+8 inside the disc x*x+z*z <= 25,
     * draws a cyan lamp ring at y+8, then turns any Blocks.f_50203_ still in the disc at y+8 into
     * black lamps.
     */
    private void replaceTopGlassWithSmoothStone(ServerLevel level, BlockPos centerPos) {
        int radius = 5;
        int outerRadius = 5;
        int topHeight = 8;
        int clearHeight = 4;
        Block blackNeonLamp = BlockInit.NEON_LAMPS.get(DyeColor.BLACK).get();
        Block cyanNeonLamp = BlockInit.NEON_LAMPS.get(DyeColor.CYAN).get();

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distanceSq = x * x + z * z;
                if (distanceSq <= radius * radius) {
                    for (int y = 1; y <= clearHeight; y++) {
                        BlockPos clearPos = new BlockPos(
                                centerPos.m_123341_() + x,
                                centerPos.m_123342_() + topHeight + y,
                                centerPos.m_123343_() + z
                        );
                        // Blocks.f_50752_ is never cleared here, the same block tryBreakBlock
                        // refuses.
                        if (level.m_8055_(clearPos).m_60734_() != Blocks.f_50752_) {
                            level.m_7731_(clearPos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
        }

        // One-degree steps rounded to whole blocks hit many cells repeatedly, and some fall
        // outside the disc. At 45 degrees, 5*0.707 rounds to 4, giving (4,4) with 32 > 25.
        for (int angle = 0; angle < 360; angle++) {
            double rad = Math.toRadians(angle);
            int x = (int) Math.round(outerRadius * Math.cos(rad));
            int z = (int) Math.round(outerRadius * Math.sin(rad));
            BlockPos targetPos = new BlockPos(
                    centerPos.m_123341_() + x,
                    centerPos.m_123342_() + topHeight,
                    centerPos.m_123343_() + z
            );
            level.m_7731_(targetPos, cyanNeonLamp.m_49966_(), 3);
        }

        // Runs after the ring pass, so it only sees blocks the ring did not overwrite.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distanceSq = x * x + z * z;
                if (distanceSq <= radius * radius) {
                    BlockPos targetPos = new BlockPos(
                            centerPos.m_123341_() + x,
                            centerPos.m_123342_() + topHeight,
                            centerPos.m_123343_() + z
                    );

                    if (level.m_8055_(targetPos).m_60734_() == Blocks.f_50203_) {
                        level.m_7731_(targetPos, blackNeonLamp.m_49966_(), 3);
                    }
                }
            }
        }
    }

    private void spawnNeonHeadOnTop(ServerLevel level, BlockPos centerPos) {
        BlockPos spawnPos = new BlockPos(centerPos.m_123341_(), centerPos.m_123342_() + 9, centerPos.m_123343_());

        NeonHeadEntity neonHead = EntityRegister.NEON_HEAD_ENTITY.get().m_20615_(level);
        if (neonHead != null) {
            neonHead.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
            neonHead.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
            level.m_7967_(neonHead);
        }
    }

    /**
     * Plays every 2000 ticks of f_19797_, including tick 0.
     */
    private void playCustomAmbientSound() {
        if (f_19797_ % 2000 == 0) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundInit.NEON_CRADLE_AMBIENT.get(), m_5720_(), 1.0F, 1.0F);
        }
    }

    /**
     * -1 means unset, so the first call only records the day and keeps the counts. Later, all
     * three counters reset together when the day grows; a smaller day resets nothing.
     */
    private void resetDailySpawnCount() {
        long currentDay = getSafeCurrentDay();

        if (lastSpawnDay == -1) {
            lastSpawnDay = currentDay;
            lastNeonLanternSpawnDay = currentDay;
            lastNeonSlipSpawnDay = currentDay;
        } else if (currentDay > lastSpawnDay) {
            todaySpawnCount = 0;
            lastSpawnDay = currentDay;

            todayNeonLanternSpawnCount = 0;
            lastNeonLanternSpawnDay = currentDay;

            todayNeonSlipSpawnCount = 0;
            lastNeonSlipSpawnDay = currentDay;
        }
    }

    /**
     * At most 3 per day and a 40% chance per call, then up to 20 positions are tried. The count
     * rises only on an actual spawn.
     */
    private boolean trySpawnNeonSlip(ServerLevel level, BlockPos centerPos) {
        resetDailySpawnCount();

        if (todayNeonSlipSpawnCount >= 3) return false;

        if (RANDOM.nextFloat() >= 0.4f) return false;

        int radius = 10;
        for (int attempts = 0; attempts < 20; attempts++) {
            // nextInt(20) - 10 spans -10 to 9, one block short on the positive side; y spans -2 to
            // 2.
            int x = centerPos.m_123341_() + RANDOM.nextInt(radius * 2) - radius;
            int z = centerPos.m_123343_() + RANDOM.nextInt(radius * 2) - radius;
            int y = centerPos.m_123342_() + RANDOM.nextInt(5) - 2;

            BlockPos spawnPos = new BlockPos(x, y, z);

            if (isSpawnPositionSafe(level, spawnPos)) {
                NeonSlipEntity slip = EntityRegister.NEON_SLIP_ENTITY.get().m_20615_(level);
                if (slip != null) {
                    slip.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                    slip.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                    level.m_7967_(slip);
                    todayNeonSlipSpawnCount++;
                    return true;
                }
            }
        }
        return false;
    }

}
