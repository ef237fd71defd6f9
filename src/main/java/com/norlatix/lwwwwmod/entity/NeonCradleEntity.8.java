package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.util.BlockHelper;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Monster whose stage, 0 to 3, indexes every per-stage table below. The stage must stay within
 * 0..3, or the array reads fail.
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonCradleEntity extends Monster implements GeoEntity {

	
	private long lastExpansionDay = -1;
	private int replacementTimer = 0;
	
	/**
	 * Per-stage tables. For example, stage 2 replaces every 100 ticks, choosing 4..12 blocks
	 * within radius 37.
	 */
	private static final int[] STAGE_RADIUS = {12, 25, 37, 50};
	private static final int[] REPLACEMENT_INTERVALS = {200, 150, 100, 100};
	private static final int[] MIN_REPLACEMENTS = {1, 4, 4, 8};
	private static final int[] MAX_REPLACEMENTS = {5, 8, 12, 12};
	
	private int spawnTimer = 0;
	private static final int[] SPAWN_INTERVALS = {0, 600, 450, 800};
	private static final int[] MAX_SPAWN_EXECUTIONS = {0, 3, 5, -1};
	private int currentSpawnExecutions = 0;
	private long lastSpawnResetDay = -1;
	
	
	private int responseCooldownTimer = 0;
	private static final int[] RESPONSE_COOLDOWNS = {400, 400, 400, 200};
	
	
	
	
	private static final int[] RESPONSE_SPAWN_COUNTS = {2, 3, 4, 5};
	
	
	/**
	 * Shared by every instance of this entity.
	 */
	private static final Random RANDOM = new Random();
	
	
	/**
	 * Scans upward from pos to pos+10 and returns the first y where the block below and the two
	 * cells at and above pass the checks. If none does, pos is returned unchanged.
	 */
	private BlockPos findSuitableSpawnHeight(ServerLevel level, BlockPos pos) {
		
		for (int y = pos.m_123342_(); y <= pos.m_123342_() + 10; y++) {
			BlockPos testPos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
			BlockPos belowPos = testPos.m_7495_();
			
			
			if (level.m_8055_(belowPos).m_280296_() && 
				
				level.m_8055_(testPos).m_60795_() && 
				level.m_8055_(testPos.m_7494_()).m_60795_()) {
				return testPos;
			}
		}
		
		
		return pos;
	}
	
	
	private void handleEntitySpawning() {
		int currentStage = getCurrentStage();
		if (currentStage == 0) return; 
		
		
		// Stages 1 and 2 have a lifetime cap (3 and 5 runs). Stage 3 instead allows 7 runs per
		// in-game day, cleared when the day index moves forward. The timer does not advance while
		// a cap is reached.
		if (currentStage < 3 && currentSpawnExecutions >= MAX_SPAWN_EXECUTIONS[currentStage]) {
			return;
		}
		
		if (currentStage == 3) {
			long currentDay = getCurrentDayWithCleanup(); 
			if (lastSpawnResetDay == -1) {
				lastSpawnResetDay = currentDay;
			} else if (currentDay > lastSpawnResetDay) {
				currentSpawnExecutions = 0;
				lastSpawnResetDay = currentDay;
			}
			
			
			if (currentSpawnExecutions >= 7) {
				return;
			}
		}
		spawnTimer++;
		int currentSpawnInterval = SPAWN_INTERVALS[currentStage];
		if (spawnTimer >= currentSpawnInterval) {
			spawnTimer = 0;
			performEntitySpawning();
			currentSpawnExecutions++; 
		}
	}
	
	
	private void performEntitySpawning() {
		ServerLevel serverLevel = (ServerLevel) this.m_9236_();
		BlockPos centerPos = this.m_20183_();
		
		switch (getCurrentStage()) {
			case 1:
				
				spawnSingleEntityAtSafeLocation(serverLevel, centerPos, EntityRegister.NEON_LETTER_ENTITY.get());
				break;
				
			case 2:
				
				// Stage 2 spawns 1..2 entities per run and stage 3 spawns 1..3, each chosen at
				// random from the case list.
				int spawnCount = 1 + RANDOM.nextInt(2);
				for (int i = 0; i < spawnCount; i++) {
					int entityChoice = RANDOM.nextInt(3); 
					
					switch (entityChoice) {
						case 0:
							spawnSingleEntityAtSafeLocation(serverLevel, centerPos, EntityRegister.NEON_LETTER_ENTITY.get());
							break;
						case 1:
							spawnSingleEntityAtSafeLocation(serverLevel, centerPos, EntityRegister.NEON_STOP_ENTITY.get());
							break;
						case 2:
							trySpawnNeonSlip(serverLevel, centerPos); 
							break;
					}
				}
				break;
				
			case 3:
				
				int spawnCount3 = 1 + RANDOM.nextInt(3);
				for (int i = 0; i < spawnCount3; i++) {
					int entityType = RANDOM.nextInt(5); 
					
					switch (entityType) {
						case 0:
							spawnGrowthLevel2Messenger(serverLevel, centerPos);
							break;
						case 1:
							spawnSingleEntityAtSafeLocation(serverLevel, centerPos, EntityRegister.NEON_STOP_ENTITY.get());
							break;
						case 2:
							spawnSingleEntityAtSafeLocation(serverLevel, centerPos, EntityRegister.NEON_CHECK_ENTITY.get());
							break;
						case 3:
							trySpawnNeonLantern(serverLevel, centerPos); 
							break;
						case 4:
							trySpawnNeonSlip(serverLevel, centerPos); 
							break;
					}
				}
				break;
		}
	}
	
	
	private boolean spawnGrowthLevel2Messenger(ServerLevel level, BlockPos centerPos) {
		int radius = 10;
		
		for (int attempts = 0; attempts < 20; attempts++) {
			// Horizontal offsets run from -radius to radius-1, that is -10..9, and vertical
			// offsets from -2 to 2.
			int x = centerPos.m_123341_() + RANDOM.nextInt(radius * 2) - radius;
			int z = centerPos.m_123343_() + RANDOM.nextInt(radius * 2) - radius;
			int y = centerPos.m_123342_() + RANDOM.nextInt(5) - 2;
			
			BlockPos spawnPos = new BlockPos(x, y, z);
			
			
			// The cell and the one above must fail the m_280296_ test, and the cell below must
			// pass it. Up to 20 tries are made; the method returns false if none succeeds.
			if (!level.m_8055_(spawnPos).m_280296_() && 
			    !level.m_8055_(spawnPos.m_7494_()).m_280296_() && 
			    level.m_8055_(spawnPos.m_7495_()).m_280296_()) { 
				
				NeonLetterEntity messenger = (NeonLetterEntity) EntityRegister.NEON_LETTER_ENTITY.get().m_20615_(level);
				if (messenger != null) {
					// Adding 0.5 centres the entity on the block.
					messenger.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
					messenger.setGrowthLevel(2);
					messenger.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
					level.m_7967_(messenger);
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean spawnSingleEntityAtSafeLocation(ServerLevel level, BlockPos centerPos, EntityType<?> entityType) {
		int radius = 10;
		
		for (int attempts = 0; attempts < 20; attempts++) {
			int x = centerPos.m_123341_() + RANDOM.nextInt(radius * 2) - radius;
			int z = centerPos.m_123343_() + RANDOM.nextInt(radius * 2) - radius;
			int y = centerPos.m_123342_() + RANDOM.nextInt(5) - 2;
			
			BlockPos spawnPos = new BlockPos(x, y, z);
			
			
			if (!level.m_8055_(spawnPos).m_280296_() && 
			    !level.m_8055_(spawnPos.m_7494_()).m_280296_() && 
			    level.m_8055_(spawnPos.m_7495_()).m_280296_()) {
				
				Mob entity = (Mob) entityType.m_20615_(level);
				if (entity != null) {
					entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
					entity.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
					level.m_7967_(entity);
					return true;
				}
			}
		}
		return false;
	}
	
	private void performInitialReplacement() {
		ServerLevel serverLevel = (ServerLevel) this.m_9236_();
		BlockPos centerPos = this.m_20183_();
		int radius = 5;
		
		
		for (int x = -radius; x <= radius; x++) {
			for (int y = -3; y <= 8; y++) {
				for (int z = -radius; z <= radius; z++) {
					BlockPos targetPos = centerPos.m_7918_(x, y, z);
					
					
					// Integer squared distance limits this to a ball of radius 5. The y range
					// -3..8 is therefore effectively -3..5. For example, (3,4,0) gives 25 and is
					// included.
					double distanceSq = x*x + y*y + z*z;
					if (distanceSq <= radius*radius) {
						replaceBlockAtPositionForInitial(serverLevel, targetPos);
					}
				}
			}
		}
	}
	
	private void replaceBlockAtPositionForInitial(ServerLevel level, BlockPos pos) {
		Block currentBlock = level.m_8055_(pos).m_60734_();
		
		
		if (BlockHelper.isSoilLikeBlock(currentBlock) && 
		    BlockHelper.hasAirOrReplaceableContact(level, pos)) {
			
			level.m_7731_(pos, BlockInit.G_GRASS_BLOCK.get().m_49966_(), 3);
		}
		
		else if (BlockHelper.isLogBlock(currentBlock)) {
			
			replaceConnectedLogs(level, pos, currentBlock);
		}
	}
	
	/**
	 * Runs once per call; the first call only records the day, and later calls raise the stage by
	 * at most one per new day, stopping at 3. The stage-1 and stage-2 spawn counters restart with
	 * each rise.
	 */
	private void handleStageExpansion() {
		long currentDay = getCurrentDayWithCleanup(); 
		
		
		if (lastExpansionDay == -1) {
			lastExpansionDay = currentDay;
			return;
		}
		int currentStage = getCurrentStage();
		if (currentStage < 3 && currentDay > lastExpansionDay) {
			int newStage = currentStage + 1;
			setCurrentStage(newStage);
			lastExpansionDay = currentDay;
			
			currentSpawnExecutions = 0;
		}
	}
	
	
	private void handleBlockReplacement() {
		replacementTimer++;
		int currentStage = getCurrentStage();
		int currentInterval = REPLACEMENT_INTERVALS[currentStage];
		
		if (replacementTimer >= currentInterval) {
			replacementTimer = 0;
			
			
			if (currentStage >= 0) {
				performRandomBlockReplacements();
			}
		}
	}
	
	
	private void performRandomBlockReplacements() {
		ServerLevel serverLevel = (ServerLevel) this.m_9236_();
		BlockPos centerPos = this.m_20183_();
		
		int currentStage = getCurrentStage();
		int currentRadius = STAGE_RADIUS[currentStage];
		int minReplacements = MIN_REPLACEMENTS[currentStage];
		int maxReplacements = MAX_REPLACEMENTS[currentStage];
		
		
		// The bound is inclusive of max. For example, stage 2 gives 4 + nextInt(9), which is
		// 4..12.
		int replacementsCount = minReplacements + RANDOM.nextInt(maxReplacements - minReplacements + 1);
		
		for (int i = 0; i < replacementsCount; i++) {
			
			BlockPos targetPos = getWeightedRandomPosition(centerPos, currentRadius);
			
			
			replaceBlockAtPosition(serverLevel, targetPos, true); 
		}
	}

	
	private BlockPos getWeightedRandomPosition(BlockPos centerPos, int maxRadius) {
		int x, y, z;
		
		
		int attempts = 0;
		double distance;
		
		do {
			
			// Each axis is normally distributed with standard deviation maxRadius/3. For example,
			// radius 50 gives about 16.7, so most draws fall inside the circle and retries are
			// rare.
			double gaussianX = RANDOM.nextGaussian() * (maxRadius / 3.0);
			double gaussianZ = RANDOM.nextGaussian() * (maxRadius / 3.0);
			
			x = centerPos.m_123341_() + (int)Math.round(gaussianX);
			z = centerPos.m_123343_() + (int)Math.round(gaussianZ);
			
			
			double dx = x - centerPos.m_123341_();
			double dz = z - centerPos.m_123343_();
			distance = Math.sqrt(dx*dx + dz*dz);
			
			attempts++;
			// After 10 rejected draws, a uniform square is used instead. Its offsets run from
			// -maxRadius to maxRadius-1, so the corners can lie up to about 1.41 × maxRadius away.
			// The break accepts the point regardless.
			if (attempts > 10) { 
				x = centerPos.m_123341_() + RANDOM.nextInt(maxRadius * 2) - maxRadius;
				z = centerPos.m_123343_() + RANDOM.nextInt(maxRadius * 2) - maxRadius;
				dx = x - centerPos.m_123341_();
				dz = z - centerPos.m_123343_();
				distance = Math.sqrt(dx*dx + dz*dz);
				break;
			}
		} while (distance > maxRadius);
		
		
		// The height offset is -3..+8, the same vertical band the initial replacement uses.
		y = centerPos.m_123342_() - 3 + RANDOM.nextInt(12);
		
		return new BlockPos(x, y, z);
	}
	
	
	/**
	 * Stage 3 also converts soil-like and ore-like blocks; earlier stages convert only f_50440_.
	 * isRandom picks between a whole connected log group and a single log.
	 */
	private void replaceBlockAtPosition(ServerLevel level, BlockPos pos, boolean isRandom) {
		Block currentBlock = level.m_8055_(pos).m_60734_();
		
		
		if (getCurrentStage() == 3) {
			
			if (BlockHelper.isSoilLikeBlock(currentBlock) && 
			    BlockHelper.hasAirOrReplaceableContact(level, pos)) {
				
				level.m_7731_(pos, BlockInit.G_GRASS_BLOCK.get().m_49966_(), 3);
			}
			
			else if (BlockHelper.isOreLikeBlock(currentBlock)) {
				
				level.m_7731_(pos, BlockInit.G_STONE_BLOCK.get().m_49966_(), 3);
			}
			
			else if (BlockHelper.isLogBlock(currentBlock)) {
				if (isRandom) {
					
					replaceConnectedLogs(level, pos, currentBlock);
				} else {
					
					replaceSingleLogWithLifeSteel(level, pos);
				}
			}
		} else {
			
			if (currentBlock == Blocks.f_50440_ && 
			    BlockHelper.hasAirOrReplaceableContact(level, pos)) {
				
				level.m_7731_(pos, BlockInit.G_GRASS_BLOCK.get().m_49966_(), 3);
			}
			
			else if (BlockHelper.isLogBlock(currentBlock)) {
				if (isRandom) {
					
					replaceConnectedLogs(level, pos, currentBlock);
				} else {
					
					replaceSingleLogWithLifeSteel(level, pos);
				}
			}
		}
	}
	
	
	private void replaceSingleLogWithLifeSteel(ServerLevel level, BlockPos pos) {
		BlockState currentState = level.m_8055_(pos);
		Direction.Axis axis = Direction.Axis.Y; 
		
		
		if (currentState.m_61138_(RotatedPillarBlock.f_55923_)) {
			axis = currentState.m_61143_(RotatedPillarBlock.f_55923_);
		}
		
		BlockState lifeSteelState = BlockInit.NEON_LIFE_STEEL_BLOCK.get().m_49966_()
			.m_61124_(RotatedPillarBlock.f_55923_, axis);
			
		level.m_7731_(pos, lifeSteelState, 3);
	}
	/**
	 * Breadth-first flood over all 26 neighbours that are still the original block type. Positions
	 * are marked as visited when they are queued, so none is queued twice. A replaced cell no
	 * longer matches logType, so it is not revisited.
	 */
	private void replaceConnectedLogs(ServerLevel level, BlockPos startPos, Block logType) {
		Set<BlockPos> visited = new HashSet<>();
		Queue<BlockPos> queue = new LinkedList<>();
		
		queue.add(startPos);
		visited.add(startPos);
		int[] offsets = {-1, 0, 1};
		
		while (!queue.isEmpty()) {
			BlockPos currentPos = queue.poll();
			
			
			BlockState currentState = level.m_8055_(currentPos);
			// Blocks without an axis property fall back to vertical, so the life-steel pillar
			// keeps the original log's orientation where one exists.
			Direction.Axis axis = Direction.Axis.Y; 
			if (currentState.m_61138_(RotatedPillarBlock.f_55923_)) {
				axis = currentState.m_61143_(RotatedPillarBlock.f_55923_);
			}
			BlockState lifeSteelState = BlockInit.NEON_LIFE_STEEL_BLOCK.get().m_49966_()
				.m_61124_(RotatedPillarBlock.f_55923_, axis);
			level.m_7731_(currentPos, lifeSteelState, 3);
			
			
			for (int dx : offsets) {
				for (int dy : offsets) {
					for (int dz : offsets) {
						if (dx == 0 && dy == 0 && dz == 0) continue;
						
						BlockPos neighborPos = currentPos.m_7918_(dx, dy, dz);
						if (!visited.contains(neighborPos) && 
							level.m_8055_(neighborPos).m_60734_() == logType) {
							queue.add(neighborPos);
							visited.add(neighborPos);
						}
					}
				}
			}
		}
		
		
		replaceDirtBelowBottomLogs(level, visited);
	}
	

	/**
	 * Only the lowest layer of the replaced set is considered. For example, logs at y 64 and 65
	 * change only the block under y 64. An empty set returns before minY is left at
	 * Integer.MAX_VALUE.
	 */
	private void replaceDirtBelowBottomLogs(ServerLevel level, Set<BlockPos> logPositions) {
		if (logPositions.isEmpty()) return;
		
		
		int minY = Integer.MAX_VALUE;
		for (BlockPos pos : logPositions) {
			if (pos.m_123342_() < minY) {
				minY = pos.m_123342_();
			}
		}
		
		
		for (BlockPos pos : logPositions) {
			if (pos.m_123342_() == minY) {
				BlockPos belowPos = pos.m_7495_();
				Block belowBlock = level.m_8055_(belowPos).m_60734_();
				
				
				if (belowBlock == Blocks.f_50493_) {
					level.m_7731_(belowPos, BlockInit.G_GRASS_BLOCK.get().m_49966_(), 3);
				}
			}
		}
	}
	
	private int getResponseSpawnCountByStage() {
		int currentStage = getCurrentStage();
		if (currentStage >= 0 && currentStage < RESPONSE_SPAWN_COUNTS.length) {
			return RESPONSE_SPAWN_COUNTS[currentStage];
		}
		// Used only if the stage falls outside the table.
		return 2; 
	}
	
	private void handleNeonAffinityDamageResponse() {
		
		int currentStage = getCurrentStage();
		if (currentStage < 3) {
			
			currentSpawnExecutions = 0;
		} else {
			
			currentSpawnExecutions = 0;
		}
		
		
		// Dividing by 24000 ticks, one in-game day, gives the day index. For example, 50000 is day
		// 2. This keeps the stage-3 reset from firing again the same day.
		lastSpawnResetDay = m_9236_().m_46468_() / 24000L;
		
		
		// Restarts scheduled spawning from zero after the immediate wave.
		spawnTimer = 0;
		
		
		
		performImmediateSpawn();
		
		
		// Out-of-range stages fall back to the first cooldown value. Stage 3 cools down twice as
		// fast, 200 ticks instead of 400.
		if (currentStage >= 0 && currentStage < RESPONSE_COOLDOWNS.length) {
			responseCooldownTimer = RESPONSE_COOLDOWNS[currentStage];
		} else {
			responseCooldownTimer = RESPONSE_COOLDOWNS[0]; 
		}
	}
	
	private void performImmediateSpawn() {
		ServerLevel serverLevel = (ServerLevel) m_9236_();
		BlockPos centerPos = m_20183_();
		int currentStage = getCurrentStage();
		int spawnCount = getResponseSpawnCountByStage();
		
		
		
		// At stage 3, one lantern attempt is added on top of the 5 regular response spawns.
		if (currentStage == 3) {
			trySpawnNeonLanternForResponse(serverLevel, centerPos);
		}
		
		
		for (int i = 0; i < spawnCount; i++) {
			if (currentStage == 0) {
				spawnResponseEntity(serverLevel, centerPos, EntityRegister.NEON_STOP_ENTITY.get());
			} else if (currentStage >= 1 && currentStage <= 2) {
				
				if (RANDOM.nextBoolean()) {
					spawnResponseEntity(serverLevel, centerPos, EntityRegister.NEON_STOP_ENTITY.get());
				} else {
					spawnResponseEntity(serverLevel, centerPos, EntityRegister.NEON_CHECK_ENTITY.get());
				}
			} else if (currentStage == 3) {
				
				if (RANDOM.nextBoolean()) {
					spawnResponseEntity(serverLevel, centerPos, EntityRegister.NEON_STOP_ENTITY.get());
				} else {
					spawnResponseEntity(serverLevel, centerPos, EntityRegister.NEON_CHECK_ENTITY.get());
				}
			}
		}
	}
	
	private boolean trySpawnNeonLanternForResponse(ServerLevel level, BlockPos centerPos) {
		int radius = 10;
		
		for (int attempts = 0; attempts < 20; attempts++) {
			int x = centerPos.m_123341_() + RANDOM.nextInt(radius * 2) - radius;
			int z = centerPos.m_123343_() + RANDOM.nextInt(radius * 2) - radius;
			int y = centerPos.m_123342_() + RANDOM.nextInt(5) - 2;
			
			BlockPos spawnPos = new BlockPos(x, y, z);
			
			if (isSpawnPositionSafe(level, spawnPos)) {
				NeonLanternEntity lantern = (NeonLanternEntity) EntityRegister.NEON_LANTERN_ENTITY.get().m_20615_(level);
				if (lantern != null) {
					lantern.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
					lantern.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
					level.m_7967_(lantern);
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean spawnResponseEntity(ServerLevel level, BlockPos centerPos, EntityType<?> entityType) {
		int minRadius = 5;
		int maxRadius = 15;
		
		for (int attempts = 0; attempts < 30; attempts++) {
			
			double angle = RANDOM.nextDouble() * 2 * Math.PI;
			// Spawns on a ring 5..15 blocks out. The int cast truncates toward zero, and each
			// column is tried at heights -3..+3. At most 30 × 7 positions are checked.
			double distance = minRadius + RANDOM.nextDouble() * (maxRadius - minRadius);
			
			int x = centerPos.m_123341_() + (int)(Math.cos(angle) * distance);
			int z = centerPos.m_123343_() + (int)(Math.sin(angle) * distance);
			
			
			for (int yOffset = -3; yOffset <= 3; yOffset++) {
				int y = centerPos.m_123342_() + yOffset;
				BlockPos spawnPos = new BlockPos(x, y, z);
				
				
				if (isSpawnPositionSafe(level, spawnPos)) {
					Mob entity = (Mob) entityType.m_20615_(level);
					if (entity != null) {
						entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
						entity.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
						level.m_7967_(entity);
						return true;
					}
				}
			}
		}
		return false;
	}
	
}
