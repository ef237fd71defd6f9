// Block jobs, with the blocks of the infusion table, the vending machine and the erosion, run in the shared game at x = 10000.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.api.EternalEntity;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.blockentity.SpearBlockEntity;
import com.norlatix.lwwwwmod.blocks.EscapedMemoryBlock;
import com.norlatix.lwwwwmod.blocks.FantasyAltarBlock;
import com.norlatix.lwwwwmod.blocks.MagicFlowerBlock;
import com.norlatix.lwwwwmod.blocks.MagicInfusionTableBlock;
import com.norlatix.lwwwwmod.blocks.NeonBaseBlock;
import com.norlatix.lwwwwmod.blocks.NeonCrimeBlock;
import com.norlatix.lwwwwmod.blocks.NeonGridSteelBlock;
import com.norlatix.lwwwwmod.blocks.SpearBlock;
import com.norlatix.lwwwwmod.blocks.SoulAltarBlock;
import com.norlatix.lwwwwmod.client.screen.MagicInfusionTableScreen;
import com.norlatix.lwwwwmod.config.NeonErosionConfig;
import com.norlatix.lwwwwmod.entity.DreamEaterEntity;
import com.norlatix.lwwwwmod.entity.MemoryButterflyEntity;
import com.norlatix.lwwwwmod.entity.NeonBugEntity;
import com.norlatix.lwwwwmod.entity.QueenEntity;
import com.norlatix.lwwwwmod.entity.ThunderRexEntity;
import com.norlatix.lwwwwmod.entity.projectile.SpearFlyEntity;
import com.norlatix.lwwwwmod.events.neonerosion.NeonErosionManager;
import com.norlatix.lwwwwmod.events.neonerosion.NeonErosionSavedData;
import com.norlatix.lwwwwmod.events.neonerosion.NeonErosionStageEvent;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.magic.MagicData;
import com.norlatix.lwwwwmod.menu.MagicInfusionTableMenu;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every test shares the static game, level and player started once in start(). Each test builds
 * near x = X and records what it changes in placed, and cleanUp undoes it after the test. JUnit
 * makes a new instance for each test by default, so placed starts empty every time while the
 * static fields carry over.
 */
class BlockJobsTest {
    /**
     * Only the x offset is fixed. Tests give y and z as absolute values, and the cleanup box in
     * cleanUp spans 64 blocks either side of this x.
     */
    private static final int X = 10000;
    private static HostGame game;
    private static ServerLevel level;
    private static ServerPlayer player;
    /**
     * The player's menu as it was at start. The infusion test replaces player.f_36096_ with the
     * table's menu, and cleanUp puts this one back.
     */
    private static AbstractContainerMenu menu;
    /**
     * Positions that cleanUp resets to the level's ground state for their height. It also holds
     * positions a test never placed but that a block may spread into or create, such as the spear
     * rack and the grass neighbours.
     */
    private final List<BlockPos> placed = new ArrayList<>();

    /**
     * It runs once for the whole class and must be static under JUnit's default lifecycle. Every
     * later test relies on the four fields it fills.
     */
    @BeforeAll
    static void start() {
        game = Host.start();
        level = game.server.m_129783_();
        player = game.player;
        menu = player.f_36096_;
    }

    @AfterEach
    void cleanUp() {
        // Each recorded position goes back to groundState for its own y, so a block left by one
        // test cannot light, hold or spread into the next.
        placed.forEach(p -> level.m_7731_(p, level.groundState(p.m_123342_()), 3));
        // All entities in the box around X go through EternalEntity::forceRemove. Without this,
        // bosses, bugs, butterflies and dropped items from one test would be counted by the next
        // test's near and dropped checks. The box's z range of -64 to 128 covers every z these
        // tests use, up to 100.
        level.m_6249_(player, new AABB(X - 64, -64, -64, X + 64, 320, 128), e -> true).forEach(EternalEntity::forceRemove);
        // The steps from here on return the player to the state each test assumes: inventory, open
        // menu and screen, a position at 0.5, 64, 0.5 far from X, the angle the egg test changes,
        // and health.
        player.m_150109_().m_6211_();
        player.f_36096_ = menu;
        game.minecraft.m_91152_(null);
        player.m_6021_(0.5, 64, 0.5);
        player.m_146926_(0);
        player.m_21219_();
        player.m_21153_(player.m_21233_());
    }

    /**
     * The block goes to (X + dx, y, dz); for example, place(1, 64, 70, ...) sets (10001, 64, 70).
     * The position is recorded for cleanUp. The Supplier is only resolved here, when the block is
     * placed.
     */
    private BlockPos place(int dx, int y, int dz, Supplier<Block> block) {
        BlockPos pos = new BlockPos(X + dx, y, dz);
        level.m_7731_(pos, block.get().m_49966_(), 3);
        placed.add(pos);
        return pos;
    }

    /**
     * The block's own use handler is called directly, with a hit at the block's centre on its up
     * face, and its result is returned unchanged. The held stack is put in the main hand, and
     * callers check that same stack afterwards; ritual, for example, expects the key to be empty.
     */
    private static InteractionResult use(BlockPos pos, ItemStack held) {
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        BlockState state = level.m_8055_(pos);
        return state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /**
     * Returns entities of the given type found in the area around pos. Tests use it for bosses,
     * bugs, butterflies and dropped items.
     */
    private static <T extends Entity> List<T> near(Class<T> type, BlockPos pos) {
        return level.m_45976_(type, new AABB(pos).m_82400_(8));
    }

    /**
     * Counts item entities, not items. Two spears merged into one entity would count as 1.
     */
    private static long dropped(BlockPos pos, Item item) {
        return near(ItemEntity.class, pos).stream().filter(e -> e.m_32055_().m_150930_(item)).count();
    }

    /**
     * Swaps System.out for a UTF-8 buffer while action runs. The finally block restores the old
     * stream even if action throws, so later tests print normally. The captured text is returned.
     */
    private static String said(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** The altar takes its key, stays quiet for the ritual, then summons one boss (and, if it checks, refuses a key while that boss is near). */
    private void ritual(Supplier<Block> altarBlock, Supplier<Item> keyItem, BooleanProperty active, int ticks, Class<? extends Entity> boss,
                        boolean refusesNearBoss) {
        // The altar sits at (X, 64, 0).
        BlockPos altar = place(0, 64, 0, altarBlock);
        // A non-key item must PASS, with no activation.
        assertEquals(InteractionResult.PASS, use(altar, new ItemStack(Items.f_42415_)));
        ItemStack key = new ItemStack(keyItem.get());
        // The key is CONSUME'd, taken from the very stack passed in, and sets the active property.
        assertEquals(InteractionResult.CONSUME, use(altar, key));
        assertTrue(key.m_41619_());
        assertTrue(level.m_8055_(altar).m_61143_(active));
        // Nothing spawns after ticks - 1 ticks, and the boss appears on the next tick. With ticks
        // = 99, there is no Queen after 98 ticks and exactly one after 99.
        game.tick(ticks - 1);
        assertTrue(near(boss, altar).isEmpty());
        game.tick();
        // The Dream Eater altar yields three bosses; the other altars yield one.
        assertEquals(boss == DreamEaterEntity.class ? 3 : 1, near(boss, altar).size());
        assertFalse(level.m_8055_(altar).m_61143_(active));
        // Only checked where refusesNearBoss is true: with the boss nearby, a second key gives
        // FAIL and stays at count 1.
        if (refusesNearBoss) {
            ItemStack second = new ItemStack(keyItem.get());
            assertEquals(InteractionResult.FAIL, use(altar, second));
            assertEquals(1, second.m_41613_());
        }
    }

    @Test
    void neonBaseSummonsTheQueenAfterItsRitual() {
        ritual(BlockInit.NEON_BASE_BLOCK, ItemInit.NEON_DIAMOND, NeonBaseBlock.ACTIVATED, 99, QueenEntity.class, true);
    }

    @Test
    void fantasyAltarSummonsADreamEaterAfterItsRitual() {
        ritual(BlockInit.FANTASY_ALTAR, ItemInit.FANTASY_ALTAR_KEY, FantasyAltarBlock.ACTIVE, 200, DreamEaterEntity.class, true);
    }

    @Test
    void soulAltarSummonsAThunderRexAfterItsRitual() {
        // false is passed, so a second key is never tried at the soul altar.
        ritual(BlockInit.SOUL_ALTAR, ItemInit.SOUL_KEY, SoulAltarBlock.ACTIVE, 100, ThunderRexEntity.class, false);
    }

    @Test
    void neonDeceptionHoldsPlainMobsButLetsNeonOnesFallThrough() {
        List<Villager> villagers = new ArrayList<>();
        // Two blocks at dx 0 and 1, y 70, each with a villager standing on top at y 71. The loop
        // index is also that villager's neon affinity.
        for (int affinity = 0; affinity <= 1; affinity++) {
            place(affinity, 70, 100, BlockInit.NEON_DECEPTION_BLOCK);
            Villager villager = EntityType.f_20492_.m_20615_(level);
            villager.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(affinity);
            villager.m_6021_(X + affinity + 0.5, 71, 100.5);
            level.m_7967_(villager);
            villagers.add(villager);
        }
        game.tick(30);
        // After 30 ticks the affinity-0 villager is still on its block at 71, while the affinity-1
        // villager has fallen through to 64.
        assertEquals(71, villagers.get(0).m_20186_());
        assertEquals(64, villagers.get(1).m_20186_());
    }

    @Test
    void gridSteelLightSpreadsToMatchingTintsAndGoesOutWithItsSource() {
        BlockPos source = place(0, 64, 70, () -> BlockInit.BLUE_ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK.get());
        // The block is placed first and then switched to LIT, so the lit source arrives as a
        // separate change next to the blocks placed after it.
        level.m_7731_(source, level.m_8055_(source).m_61124_(NeonGridSteelBlock.LIT, true), 3);
        BlockPos plain = place(1, 64, 70, BlockInit.ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK);
        BlockPos blue = place(2, 64, 70, BlockInit.BLUE_ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK);
        BlockPos red = place(0, 65, 70, BlockInit.RED_ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK);
        // The plain and blue neighbours light as soon as they are placed, with no tick. The red
        // block above does not light, since its tint differs.
        assertTrue(level.m_8055_(plain).m_61143_(NeonGridSteelBlock.LIT));
        assertTrue(level.m_8055_(blue).m_61143_(NeonGridSteelBlock.LIT));
        assertFalse(level.m_8055_(red).m_61143_(NeonGridSteelBlock.LIT));
        // Once the source is replaced, a single tick turns both neighbours off.
        level.m_7731_(source, Blocks.f_50016_.m_49966_(), 3);
        game.tick();
        assertFalse(level.m_8055_(plain).m_61143_(NeonGridSteelBlock.LIT));
        assertFalse(level.m_8055_(blue).m_61143_(NeonGridSteelBlock.LIT));
        // The block at dx 5 sits beside the power block at dx 6, away from the first group at dx 0
        // to 2. One tick later it is both POWERED and LIT, and removing the power clears both
        // properties.
        BlockPos wired = place(5, 64, 70, BlockInit.ALBINO_STRIPED_NEON_LIFE_STEEL_BLOCK), power = place(6, 64, 70, () -> Blocks.f_50330_);
        game.tick();
        assertTrue(level.m_8055_(wired).m_61143_(NeonGridSteelBlock.POWERED) && level.m_8055_(wired).m_61143_(NeonGridSteelBlock.LIT));
        level.m_7731_(power, Blocks.f_50016_.m_49966_(), 3);
        game.tick();
        assertFalse(level.m_8055_(wired).m_61143_(NeonGridSteelBlock.POWERED) || level.m_8055_(wired).m_61143_(NeonGridSteelBlock.LIT));
    }

    /**
     * Each round sets fresh soul glass, calls the block's m_5707_ with the player holding the
     * tool, then removes the block. Freed butterflies near pos are counted and then removed, so a
     * second call on the same spot counts only its own.
     */
    private int butterfliesFreedByBreaking(BlockPos pos, ItemStack tool, int times) {
        player.m_21008_(InteractionHand.MAIN_HAND, tool);
        for (int i = 0; i < times; i++) {
            BlockState glass = BlockInit.SOUL_GLASS_BLOCK.get().m_49966_();
            level.m_7731_(pos, glass, 3);
            glass.m_60734_().m_5707_(level, pos, glass, player);
            level.m_7471_(pos, false);
        }
        List<MemoryButterflyEntity> freed = near(MemoryButterflyEntity.class, pos);
        freed.forEach(Entity::m_146870_);
        return freed.size();
    }

    @Test
    void soulGlassBrokenWithoutSilkTouchMayFreeAMemoryButterfly() {
        // Only recorded here, because butterfliesFreedByBreaking places the glass itself.
        BlockPos glass = new BlockPos(X, 64, 80);
        placed.add(glass);
        // Freeing is left to chance, so 30 breaks with an empty hand must free at least one
        // butterfly. With silk touch, all 30 must free none.
        assertTrue(butterfliesFreedByBreaking(glass, ItemStack.f_41583_, 30) > 0);
        ItemStack silk = new ItemStack(Items.f_42383_);
        silk.m_41663_(Enchantments.f_44985_, 1);
        assertEquals(0, butterfliesFreedByBreaking(glass, silk, 30));
    }

    /** The player, facing north from x 1.5 blocks off the wall, throws a spear charged for 20 ticks and waits for it to land. So near, the throw's random spread stays inside the 2/16 of a block that count as one spot. */
    private static void throwSpear(double x) {
        ItemStack spear = new ItemStack(ItemInit.SPEAR_ITEM.get());
        player.m_6021_(x, 64, 91.5);
        player.m_146922_(180);
        // The release is called with the use duration minus 20, as if the spear had been held for
        // 20 ticks.
        spear.m_41720_().m_5551_(spear, level, player, spear.m_41779_() - 20);
        // Ticks until no flying spear is left near the player, at most 20 ticks.
        for (int i = 0; i < 20 && !level.m_45976_(SpearFlyEntity.class, new AABB(player.m_20183_()).m_82400_(8)).isEmpty(); i++) game.tick();
    }

    @Test
    void spearRackKeepsThrownSpearsUntilAnEmptyHandPullsThemOut() {
        // The wall is at (X, 65, 89), and rack is its neighbour where the spears stick. The rack
        // is recorded because the spears create a block there.
        BlockPos wall = place(0, 65, 89, () -> Blocks.f_50069_), rack = wall.m_122019_();
        placed.add(rack);
        ItemStack spear = new ItemStack(ItemInit.SPEAR_ITEM.get());
        // Throws at x offsets 0.25 and 0.75 hit two separate spots, so the rack holds 2. A third
        // throw at 0.75 leaves the count at 2 and ends up as one dropped spear entity.
        throwSpear(X + 0.25);
        throwSpear(X + 0.75);
        assertEquals(2, ((SpearBlockEntity) level.m_7702_(rack)).getSpearCount());
        throwSpear(X + 0.75);
        assertEquals(2, ((SpearBlockEntity) level.m_7702_(rack)).getSpearCount());
        assertEquals(1, dropped(rack, ItemInit.SPEAR_ITEM.get()));
        // Adding through Direction.EAST at this hit point is refused.
        assertFalse(SpearBlock.addSpearToBlock(level, rack, Direction.EAST, spear.m_41777_(), new Vec3(X + 0.5, 65.5, 90.25)));
        // A held item gives PASS. An empty hand gives CONSUME, removes the rack block and drops
        // its spears, which makes 3 spear entities counting the earlier one.
        assertEquals(InteractionResult.PASS, use(rack, new ItemStack(Items.f_42415_)));
        assertEquals(InteractionResult.CONSUME, use(rack, ItemStack.f_41583_));
        assertTrue(level.m_8055_(rack).m_60795_());
        assertEquals(3, dropped(rack, ItemInit.SPEAR_ITEM.get()));
        // Adding through NORTH on the now-empty spot creates a rack again. Breaking the wall then
        // also removes the rack and drops a fourth spear.
        assertTrue(SpearBlock.addSpearToBlock(level, rack, Direction.NORTH, spear.m_41777_(), new Vec3(X + 0.5, 65.5, 90.5)));
        level.m_7471_(wall, false);
        assertTrue(level.m_8055_(rack).m_60795_());
        assertEquals(4, dropped(rack, ItemInit.SPEAR_ITEM.get()));
    }

    @Test
    void escapedMemoryKeepsFiveItemsGivesThemBackAndDropsThemWhenBroken() {
        BlockPos memory = place(0, 64, 10, BlockInit.ESCAPED_MEMORY_BLOCK);
        ItemStack diamonds = new ItemStack(Items.f_42415_, 6);
        // Each use takes one item from the stack of 6. The sixth use gives FAIL, leaving 1.
        for (int i = 0; i < 5; i++) assertEquals(InteractionResult.CONSUME, use(memory, diamonds));
        assertEquals(InteractionResult.FAIL, use(memory, diamonds));
        assertEquals(1, diamonds.m_41613_());
        // An empty hand returns all five. They are summed over every inventory slot because they
        // may not sit in one stack.
        assertEquals(InteractionResult.CONSUME, use(memory, ItemStack.f_41583_));
        int back = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            if (player.m_150109_().m_8020_(i).m_150930_(Items.f_42415_)) back += player.m_150109_().m_8020_(i).m_41613_();
        assertEquals(5, back);
        // A second empty-hand use has nothing stored, so it PASSes.
        assertEquals(InteractionResult.PASS, use(memory, ItemStack.f_41583_));
        // Its result is not checked: this stores one item, and then the block must still be an
        // EscapedMemoryBlock.
        use(memory, diamonds);
        assertInstanceOf(EscapedMemoryBlock.class, level.m_8055_(memory).m_60734_());
        level.m_46961_(memory, true);
        // Breaking the block with true passed drops exactly one entity holding that stored item.
        assertTrue(dropped(memory, Items.f_42415_) == 1);
    }

    @Test
    void magicFlowerBloomsWhileAPlayerIsNearAndClosesLater() {
        BlockPos flower = place(0, 64, 20, BlockInit.MAGIC_FLOWER);
        // Bloom state is checked 5 ticks after each change.
        game.tick(5);
        assertFalse(level.m_8055_(flower).m_61143_(MagicFlowerBlock.BLOOMING));
        player.m_6021_(X + 2.5, 64, 20.5);
        game.tick(5);
        assertTrue(level.m_8055_(flower).m_61143_(MagicFlowerBlock.BLOOMING));
        // Once the player leaves, the flower stays open for 195 ticks and has closed by 205 ticks.
        player.m_6021_(0.5, 64, 0.5);
        game.tick(195);
        assertTrue(level.m_8055_(flower).m_61143_(MagicFlowerBlock.BLOOMING));
        game.tick(10);
        assertFalse(level.m_8055_(flower).m_61143_(MagicFlowerBlock.BLOOMING));
    }

    @Test
    void gGrassSpreadsOverGrassAndAdvancesTheErosionStage() {
        // Loads or creates the saved erosion data. Its stage and progress are kept so the finally
        // block can restore them.
        NeonErosionSavedData data = level.m_8895_().m_164861_(NeonErosionSavedData::load, NeonErosionSavedData::new, NeonErosionSavedData.DATA_NAME);
        int stage = data.currentStage, progress = data.currentStageProgress;
        NeonErosionConfig config = NeonErosionConfig.INSTANCE;
        // Erosion is forced on, with loadConfig called after the set. The finally block repeats
        // the same pair with the saved value.
        boolean enabled = config.enabled.get();
        config.enabled.set(true);
        config.loadConfig();
        List<NeonErosionStageEvent> stages = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, NeonErosionStageEvent.class, stages::add);
        try {
            data.currentStage = 0;
            // Progress starts one short of stage 0's count, so the first spread finishes stage 0.
            // If stageCounts[0] were 10, progress starts at 9.
            data.currentStageProgress = config.stageCounts[0] - 1;
            BlockPos origin = place(0, 63, 30, BlockInit.G_GRASS_BLOCK);
            // All nine cells of the 3×3 square around the origin are recorded so that spread grass
            // is reset.
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) placed.add(origin.m_7918_(dx, 0, dz));
            // Runs the origin's random tick until the stage leaves 0, at most 100 times.
            for (int i = 0; i < 100 && NeonErosionManager.getCurrentStage() == 0; i++) {
                BlockState state = level.m_8055_(origin);
                state.m_60734_().m_213898_(state, level, origin, level.f_46441_);
            }
            // Starts at -1 so the origin itself is not counted.
            int spread = -1;
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) if (level.m_8055_(origin.m_7918_(dx, 0, dz)).m_60713_(BlockInit.G_GRASS_BLOCK.get())) spread++;
            assertTrue(spread > 0);
            assertEquals(1, NeonErosionManager.getCurrentStage());
            // The first conversion completed stage 0, and any further ones in the same random tick
            // counted toward stage 1. With 3 neighbours converted, progress is 2.
            assertEquals(spread - 1, NeonErosionManager.getCurrentStageProgress());
            assertEquals(1, data.currentStage);
            // Exactly one stage event was posted, with new stage 1.
            assertEquals(1, stages.size());
            assertEquals(1, stages.get(0).getNewStage());
        } finally {
            config.enabled.set(enabled);
            config.loadConfig();
            // Restores the stage through the manager for the server, then writes back the saved
            // progress.
            NeonErosionManager.setStage(game.server, stage);
            data.currentStageProgress = progress;
        }
    }

    /**
     * Spawns a bug with the given affinity at x + 1.5 beside the crime block. It then ticks until
     * the bug is removed, at most 60 ticks, and requires that the bug is gone.
     */
    private static void bugDiesAt(BlockPos crime, int affinity) {
        NeonBugEntity bug = EntityRegister.NEON_BUG_ENTITY.get().m_20615_(level);
        bug.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(affinity);
        bug.m_6021_(crime.m_123341_() + 1.5, 64, crime.m_123343_() + 0.5);
        level.m_7967_(bug);
        for (int i = 0; i < 60 && !bug.m_213877_(); i++) game.tick();
        assertTrue(bug.m_213877_());
    }

    @Test
    void neonBugsStoreTheirAffinityInTheCrimeBlockUntilADreamEaterComes() {
        BlockPos crime = place(0, 64, 40, BlockInit.NEON_CRIME_BLOCK);
        bugDiesAt(crime, 2);
        assertEquals(2, level.m_8055_(crime).m_61143_(NeonCrimeBlock.AFFINITY_STORED));
        // The player stands on the crime block and uses a neon egg. The printed text must name the
        // stored affinity, and the egg goes on cooldown while no Dream Eater appears yet.
        player.m_6021_(X + 0.5, 65, 40.5);
        player.m_146926_(90);
        ItemStack egg = new ItemStack(ItemInit.NEON_EGG.get());
        player.m_21008_(InteractionHand.MAIN_HAND, egg);
        String told = said(() -> egg.m_41682_(level, player, InteractionHand.MAIN_HAND));
        assertTrue(told.contains("neon_crime_affinity"), told);
        assertTrue(player.m_36335_().m_41519_(ItemInit.NEON_EGG.get()));
        assertTrue(near(DreamEaterEntity.class, crime).isEmpty());
        // Two more bugs of affinity 2 bring the stored value back to 0, and three Dream Eaters
        // appear.
        bugDiesAt(crime, 2);
        bugDiesAt(crime, 2);
        assertEquals(0, level.m_8055_(crime).m_61143_(NeonCrimeBlock.AFFINITY_STORED));
        assertEquals(3, near(DreamEaterEntity.class, crime).size());
    }

    @Test
    void magicInfusionTableInfusesAWeaponOverTimeAndDropsItsContents() {
        BlockPos table = place(0, 64, 50, BlockInit.MAGIC_INFUSION_TABLE);
        player.m_6021_(X + 2.5, 64, 50.5);
        // Opening happens on the server side. After a tick the client screen has its own, separate
        // menu copy, which assertNotSame checks.
        use(table, ItemStack.f_41583_);
        MagicInfusionTableMenu infusion = assertInstanceOf(MagicInfusionTableMenu.class, player.f_36096_);
        game.tick();
        MagicInfusionTableScreen screen = assertInstanceOf(MagicInfusionTableScreen.class, game.minecraft.f_91080_);
        MagicInfusionTableMenu shown = screen.m_6262_();
        assertNotSame(infusion, shown);
        ItemStack sword = new ItemStack(ItemInit.DISTORTED_MEMORY.get());
        // Slot 0 takes the weapon and slot 1 takes 40 crystals. The client copy only sees them
        // after the next tick.
        infusion.m_38853_(0).m_5852_(sword);
        infusion.m_38853_(1).m_5852_(new ItemStack(ItemInit.MAGIC_CRYSTAL.get(), 40));
        game.tick();
        assertTrue(shown.hasWeapon());
        assertEquals(40, shown.getCrystalStack().m_41613_());
        // The screen is centred at 176 by 216. With a width of 400, left is (400 - 176) / 2 = 112.
        int left = (screen.f_96543_ - 176) / 2, top = (screen.f_96544_ - 216) / 2;
        // A click at (30, 97), a key, the characters 4 and 0 and another key set the server menu's
        // selected count to 40.
        screen.m_6375_(left + 30, top + 97, 0);
        screen.m_7933_(259, 0, 0);
        screen.m_5534_('4', 0);
        screen.m_5534_('0', 0);
        screen.m_7933_(257, 0, 0);
        assertEquals(40, infusion.getSelectedCount());
        game.tick();
        // A click at (130, 97) starts the work: the table is WORKING, the crystal slot is emptied
        // and the sword has no magic yet.
        screen.m_6375_(left + 130, top + 97, 0);
        assertTrue(level.m_8055_(table).m_61143_(MagicInfusionTableBlock.WORKING));
        assertTrue(infusion.m_38853_(1).m_7993_().m_41619_());
        assertFalse(MagicData.hasAnyMagic(sword));
        // Ticks while the table is WORKING, at most 400 ticks. The server slot then holds magic,
        // and the client copy does after one more tick, with FEEDBACK_COMPLETED.
        for (int i = 0; i < 400 && level.m_8055_(table).m_61143_(MagicInfusionTableBlock.WORKING); i++) game.tick();
        assertTrue(MagicData.hasAnyMagic(infusion.m_38853_(0).m_7993_()));
        game.tick();
        assertTrue(MagicData.hasAnyMagic(shown.m_38853_(0).m_7993_()));
        assertEquals(MagicInfusionTableMenu.FEEDBACK_COMPLETED, shown.getFeedbackCode());
        // Even with false passed, the table's contents drop as item entities, and one of them
        // carries the magic.
        level.m_46961_(table, false);
        assertTrue(near(ItemEntity.class, table).stream().anyMatch(e -> MagicData.hasAnyMagic(e.m_32055_())));
    }
}
