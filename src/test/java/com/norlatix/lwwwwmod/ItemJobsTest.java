// Item jobs, acted out as the game would at x = 20000.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.api.EternalEntity;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.attributes.SecretCacheAttribute;
import com.norlatix.lwwwwmod.client.gui.JournalScreen;
import com.norlatix.lwwwwmod.entity.BloodMoonWormEntity;
import com.norlatix.lwwwwmod.entity.DistortedMemoryFragmentEntity;
import com.norlatix.lwwwwmod.entity.DistortedMemorySpineEntity;
import com.norlatix.lwwwwmod.entity.NeonCradleEntity;
import com.norlatix.lwwwwmod.entity.TreasureHuntSuitcaseEntity;
import com.norlatix.lwwwwmod.entity.projectile.NightmareEdgeFlyingFragmentEntity;
import com.norlatix.lwwwwmod.events.NeonAffinityHandler;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.item.NightmareEdgeWoodenBladeItem;
import com.norlatix.lwwwwmod.item.neon.NeonBadgeItem;
import com.norlatix.lwwwwmod.magic.MagicData;
import com.norlatix.lwwwwmod.magic.MagicInstance;
import com.norlatix.lwwwwmod.magic.MagicQuality;
import com.norlatix.lwwwwmod.magic.MagicRegistry;
import com.norlatix.lwwwwmod.network.NeonBadgeEngravePacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

class ItemJobsTest {
    private static final int X = 20000;
    private static HostGame game;
    private static ServerLevel level;
    /**
     * The field is static but is set again from game.player in enterArea before each test.
     */
    private static ServerPlayer player;
    /**
     * These fields are saved in enterArea and written back in leaveArea, so each test returns the
     * shared player as it found it.
     */
    private Vec3 home;
    private float yaw, pitch;
    private ItemStack held;
    private float health;
    private int xp;
    private int food;
    private double affinity;
    /**
     * Holds the curios slot ids that a test filled through wear. leaveArea empties slot 0 of each
     * one.
     */
    private final Set<String> worn = new HashSet<>();

    @BeforeAll
    static void start() {
        game = Host.start();
        level = game.server.m_129783_();
    }

    @BeforeEach
    void enterArea() {
        player = game.player;
        home = player.m_20182_();
        yaw = player.m_146908_();
        pitch = player.m_146909_();
        held = player.m_21205_();
        health = player.m_21223_();
        xp = player.f_36078_;
        food = player.m_36324_().m_38702_();
        affinity = player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22115_();
        // Lays a 19 by 19 floor at height 63 (pos with dy = -1) around (X, 0), using flag 3.
        for (int dx = -9; dx <= 9; dx++) for (int dz = -9; dz <= 9; dz++) level.m_7731_(pos(dx, -1, dz), Blocks.f_50069_.m_49966_(), 3);
        // Puts the player at the centre of the floor, standing at height 64.
        player.m_6021_(X + 0.5, 64, 0.5);
    }

    @AfterEach
    void leaveArea() {
        // Force-removes every entity except the player within 40 blocks in x and z and between
        // heights 0 and 200. This includes drops, projectiles and summons that the tests never
        // kept a handle on.
        for (Entity e : level.m_6443_(Entity.class, new AABB(X - 40, 0, -40, X + 40, 200, 40), e -> e != player)) EternalEntity.forceRemove(e);
        // Clears three layers, from 63 to 65, over the floor square. This also removes blocks that
        // tests placed with dy of 0 or 1 inside ±9.
        for (int dx = -9; dx <= 9; dx++) for (int dz = -9; dz <= 9; dz++) for (int dy = -1; dy <= 1; dy++) level.m_7731_(pos(dx, dy, dz), Blocks.f_50016_.m_49966_(), 3);
        // Only slot 0 of each worn id is emptied. The test that fills 21 charm slots clears them
        // itself.
        worn.forEach(id -> slot(id).setStackInSlot(0, ItemStack.f_41583_));
        worn.clear();
        // Sets the saved affinity back with m_22100_, which undoes whatever setAffinity changed.
        player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(affinity);
        player.m_20260_(false);
        player.m_5810_();
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        player.m_21153_(health);
        player.f_36078_ = xp;
        player.m_36324_().m_38705_(food);
        // f_19802_ is set to 0 here, and again before each deliberate hit in the tests.
        player.f_19802_ = 0;
        player.m_21195_(EffectInit.NEON_GLITCH.get());
        player.m_7678_(home.f_82479_, home.f_82480_, home.f_82481_, yaw, pitch);
        // Runs 5 ticks, so the restored state takes hold before the next test starts.
        game.tick(5);
    }

    private static BlockPos pos(int dx, int dy, int dz) {
        // Positions are measured from (X, 64, 0). dy = -1 is the floor layer and dy = 0 is where
        // the player stands.
        return new BlockPos(X + dx, 64 + dy, dz);
    }

    private static ItemStack hold(Item item) {
        // Gives a stack of 4, so one item used up shows as a count of 3.
        ItemStack stack = new ItemStack(item, 4);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    private static InteractionResult use(ItemStack stack, int ticks) {
        // The result comes from the call itself and is unwrapped with m_19089_. The ticks that
        // follow do not change what is returned.
        InteractionResult result = stack.m_41682_(level, player, InteractionHand.MAIN_HAND).m_19089_();
        game.tick(ticks);
        return result;
    }

    private static <T extends LivingEntity> T spawn(EntityType<T> type, double dx, double dz) {
        T mob = type.m_20615_(level);
        // Places the mob at the centre of the block (X + dx, 64, dz), where the floor is
        // underneath it.
        mob.m_6034_(X + 0.5 + dx, 64, 0.5 + dz);
        level.m_7967_(mob);
        return mob;
    }

    private static IDynamicStackHandler slot(String id) {
        return CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get(id).getStacks();
    }

    private ItemStack wear(String id, ItemStack stack) {
        // The id is recorded before the slot is filled, so leaveArea still empties it if the call
        // below throws.
        worn.add(id);
        slot(id).setStackInSlot(0, stack);
        return stack;
    }

    private static void setAffinity(double value) {
        AttributeInstance aff = player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // Moves the base by the gap between the wanted value and the current total. For example,
        // with base 0, total 3 and wanted -3, the base becomes 0 + (-3) - 3 = -6.
        aff.m_22100_(aff.m_22115_() + value - aff.m_22135_());
    }

    private static <T extends Entity> List<T> near(Class<T> type) {
        // Searches 20 blocks around X, between heights 40 and 100, and keeps only entities for
        // which m_6084_ is true.
        return level.m_6443_(type, new AABB(X - 20, 40, -20, X + 20, 100, 20), e -> e.m_6084_());
    }

    @Test
    void foodsClearGlitchRaiseAffinityAndTheSecretCacheLimit() {
        // nameUUIDFromBytes gives the same UUID for the same bytes on every run. That lets the
        // test add the modifier under this id and then look it up again by the same id.
        UUID penalty = UUID.nameUUIDFromBytes("neon_glimmer_affinity_penalty".getBytes());
        AttributeInstance aff = player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        aff.m_22118_(new AttributeModifier(penalty, "penalty", -1.0, AttributeModifier.Operation.ADDITION));
        player.m_7292_(new MobEffectInstance(EffectInit.NEON_GLITCH.get(), 600));
        // Food is set to 10 so the biscuit can be eaten and its effect shows in the check for 20.
        player.m_36324_().m_38705_(10);
        ItemStack biscuit = hold(ItemInit.NEON_BISCUIT.get());
        // The biscuit is used and 34 ticks run. Eating one item takes the count from 4 to 3.
        assertEquals(InteractionResult.CONSUME, use(biscuit, 34));
        assertEquals(3, biscuit.m_41613_());
        assertFalse(player.m_21023_(EffectInit.NEON_GLITCH.get()));
        assertNull(aff.m_22111_(penalty));
        assertEquals(20, player.m_36324_().m_38702_());

        LivingEntity villager = spawn(EntityType.f_20492_, 3, 0);
        double before = villager.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // Using the biscuit on a villager must raise the villager's affinity by exactly 1 from its
        // value before.
        assertEquals(InteractionResult.SUCCESS, biscuit.m_41647_(player, villager, InteractionHand.MAIN_HAND));
        assertEquals(before + 1, villager.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()));

        AttributeInstance limit = player.m_21051_(SecretCacheAttribute.SECRET_CACHE_LIMIT.get());
        double base = limit.m_22115_();
        try {
            // Sets the base to 4. Eating one fruit raises the limit to 5, and a second try must
            // fail without using up an item, so the count stays at 3.
            limit.m_22100_(4);
            player.m_36324_().m_38705_(10);
            ItemStack fruit = hold(ItemInit.FORBIDDEN_FRUIT.get());
            use(fruit, 40);
            assertEquals(5, limit.m_22135_());
            assertEquals(3, fruit.m_41613_());
            assertEquals(InteractionResult.FAIL, use(fruit, 40));
            assertEquals(3, fruit.m_41613_());
            // At base 2, the dull fruit is still eaten (4 becomes 3), but the limit has to stay at
            // 2.
            limit.m_22100_(2);
            ItemStack dull = hold(ItemInit.FORBIDDEN_FRUIT_DULL.get());
            use(dull, 40);
            assertEquals(3, dull.m_41613_());
            assertEquals(2, limit.m_22135_());
        } finally {
            // Puts the base back even if an assertion fails, because the player is shared with
            // later tests.
            limit.m_22100_(base);
        }
    }

    @Test
    void crystalAndFlowerPlaceTheirBlocksAndTwistedClothSpeedsTheFurnace() throws ReflectiveOperationException {
        for (Item item : List.of(ItemInit.MAGIC_CRYSTAL.get(), ItemInit.MAGIC_FLOWER_ITEM.get())) {
            ItemStack stack = hold(item);
            BlockPos ground = pos(2, -1, 2);
            // The floor block is not a valid surface for either item, so the first try must return
            // FAIL.
            level.m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);
            assertEquals(InteractionResult.FAIL, useOn(stack, ground));
            // The crystal needs f_50093_ under it and the flower needs f_50440_. Each is placed
            // one block above the ground it is used on.
            level.m_7731_(ground, (item == ItemInit.MAGIC_CRYSTAL.get() ? Blocks.f_50093_ : Blocks.f_50440_).m_49966_(), 3);
            assertEquals(InteractionResult.CONSUME, useOn(stack, ground));
            Block placed = item == ItemInit.MAGIC_CRYSTAL.get() ? BlockInit.MAGIC_CRYSTAL_FLORA.get() : BlockInit.MAGIC_FLOWER.get();
            assertEquals(placed, level.m_8055_(ground.m_7494_()).m_60734_());
            assertEquals(3, stack.m_41613_());
            level.m_7731_(ground.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
            // Leaves f_50440_ as the ground. leaveArea clears this layer after the test anyway.
            level.m_7731_(ground, Blocks.f_50440_.m_49966_(), 3);
        }
        // After 10 ticks, a counter of 20 means it rose by two each tick with twisted cloth, 10
        // means one each tick with G grass, and 0 means it never started with f_42415_ as fuel.
        assertEquals(20, cookFor(10, ItemInit.TWISTED_CLOTH.get()));
        assertEquals(10, cookFor(10, ItemInit.G_GRASS_BLOCK_ITEM.get()));
        assertEquals(0, cookFor(10, Items.f_42415_));
    }

    private static int cookFor(int ticks, Item fuel) throws ReflectiveOperationException {
        BlockPos at = pos(5, 0, 5);
        // Places a f_50094_ block at (5, 0, 5) and casts its block entity, which the test expects
        // to be a furnace.
        level.m_7731_(at, Blocks.f_50094_.m_49966_(), 3);
        AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) level.m_7702_(at);
        // Slot 0 gets 8 of f_42415_ as the input and slot 1 gets a single fuel item.
        furnace.m_6836_(0, new ItemStack(Items.f_42415_, 8));
        furnace.m_6836_(1, new ItemStack(fuel, 1));
        game.tick(ticks);
        // The block is removed before the field is read, but the furnace object that was kept
        // still holds its counter.
        level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
        // The private counter is read by reflection, using the field name exactly as it stands.
        Field progress = AbstractFurnaceBlockEntity.class.getDeclaredField("f_58318_");
        progress.setAccessible(true);
        return progress.getInt(furnace);
    }

    @Test
    void insomniacResetsTimeSinceRestAndPhantomsComeWithoutIt() throws ReflectiveOperationException {
        Stat<ResourceLocation> sinceRest = Stats.f_12988_.m_12902_(Stats.f_12992_);
        // Finds the public dayTime field on the runtime class of the level data, so it can be
        // written directly.
        Field dayTime = level.m_6106_().getClass().getField("dayTime");
        long day = dayTime.getLong(level.m_6106_());
        try {
            // Moves the time to 18000 within the current day while keeping whole days. For
            // example, 50000 becomes 48000 + 18000 = 66000.
            dayTime.setLong(level.m_6106_(), 24000 * (day / 24000) + 18000);
            player.m_8951_().m_6085_(player, sinceRest, 1_000_000_000);
            wear("charm", new ItemStack(ItemInit.INSOMNIAC.get()));
            game.tick();
            // One tick with the charm worn must bring the stat down from 1000000000 to 1.
            assertEquals(1, player.m_8951_().m_13015_(sinceRest));
            slot("charm").setStackInSlot(0, ItemStack.f_41583_);
            player.m_8951_().m_6085_(player, sinceRest, 1_000_000_000);
            // Waits at most 2400 ticks, and stops as soon as a living phantom is near.
            for (int i = 0; i < 2400 && near(Phantom.class).isEmpty(); i++) game.tick();
            assertFalse(near(Phantom.class).isEmpty());
        } finally {
            dayTime.setLong(level.m_6106_(), day);
            // Sets the stat to 0 rather than the value it had before the test.
            player.m_8951_().m_6085_(player, sinceRest, 0);
        }
    }

    @Test
    void antiNeonCuriosOnePerWearerAndTwistedSurroundHealsSurplusReduction() {
        wear("ring", new ItemStack(ItemInit.BLEAK_RING.get()));
        wear("bracelet", new ItemStack(ItemInit.BLEAK_RING.get()));
        // The second bleak ring, worn in another slot, must be emptied from that slot.
        assertTrue(slot("bracelet").getStackInSlot(0).m_41619_());
        wear("body", new ItemStack(ItemInit.TWISTED_SURROUND.get()));
        setAffinity(-3);
        // Adds 5 to the damage reduction, and the finally block takes the same 5 away again.
        NeonAffinityHandler.increaseDamageReduction(player, 5);
        try {
            player.m_21153_(10);
            player.f_19802_ = 0;
            player.m_6469_(player.m_269291_().m_269264_(), 1);
            game.tick(3);
            // 10 health minus 1 damage ends at 11, so the surround turns the extra reduction into
            // a net gain of 1. Without it, the second hit leaves health at exactly 10.
            assertEquals(11, player.m_21223_(), 0.01);
            slot("body").setStackInSlot(0, ItemStack.f_41583_);
            // 6 ticks run after the surround is taken off, before the second hit.
            game.tick(6);
            player.f_19802_ = 0;
            player.m_6469_(player.m_269291_().m_269264_(), 1);
            game.tick(3);
            assertEquals(10, player.m_21223_(), 0.01);
        } finally {
            NeonAffinityHandler.decreaseDamageReduction(player, 5);
        }
    }

    private static InteractionResult useOn(ItemStack stack, BlockPos ground) {
        // Aims at the centre of the ground block on its UP face, so anything placed lands in the
        // block above.
        return stack.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false)));
    }

    private static void hit(LivingEntity target) {
        // Resets the target's f_19802_ and health before each hit, so every hit lands on a mob at
        // full health.
        target.f_19802_ = 0;
        target.m_21153_(target.m_21233_());
        player.m_5706_(target);
    }

    @Test
    void spawnEggsSpawnTheirMobs() {
        int eggs = 0;
        for (Item item : ForgeRegistries.ITEMS) {
            // Goes through every spawn egg registered under the lwwwwmod namespace. Eggs from
            // other mods are skipped.
            if (!(item instanceof SpawnEggItem egg) || !ForgeRegistries.ITEMS.getKey(item).m_135827_().equals("lwwwwmod")) continue;
            ItemStack stack = hold(item);
            assertEquals(InteractionResult.CONSUME, useOn(stack, pos(0, -1, 3)), item.toString());
            // Looks only within 2 blocks of the spot above the floor, and only for the egg's own
            // type.
            List<Entity> spawned = level.m_6443_(Entity.class, new AABB(pos(0, 0, 3)).m_82400_(2), e -> e.m_6095_() == egg.m_43228_(null));
            // Dream eater eggs must give 3 mobs and every other egg must give 1.
            assertEquals(egg.m_43228_(null) == EntityRegister.DREAM_EATER.get() ? 3 : 1, spawned.size(), item.toString());
            if (spawned.get(0) instanceof BloodMoonWormEntity worm) assertEquals(pos(0, 0, 3), worm.getSpawnPosition());
            // Each egg's mobs are removed before the next egg is used, so the counts do not mix.
            spawned.forEach(EternalEntity::forceRemove);
            eggs++;
        }
        // There must be exactly 44 eggs from this mod.
        assertEquals(44, eggs);
    }

    @Test
    void spreadGoldenHeartAbsorbsOnFullStrengthHitsAndTheBadgeEngravesTheCursorPotion() {
        wear("charm", new ItemStack(ItemInit.SPREAD_GOLDEN_HEART.get()));
        LivingEntity zombie = spawn(EntityType.f_20501_, 2, 0);
        try {
            // The first two hits each come after 10 ticks of waiting. The third follows the second
            // at once, and the check expects f_19617_ at amplifier 1.
            for (int i = 0; i < 2; i++) {
                game.tick(10);
                hit(zombie);
            }
            hit(zombie);
            assertEquals(1, player.m_21124_(MobEffects.f_19617_).m_19564_());
        } finally {
            player.m_21195_(MobEffects.f_19617_);
        }

        // The badge goes into inventory slot 9, which is the index the packet names. The carried
        // stack becomes a potion made with f_43593_.
        player.m_150109_().m_6836_(9, new ItemStack(ItemInit.NEON_BADGE.get()));
        player.f_36096_.m_142503_(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43593_));
        try {
            // The checks right after this expect the server side to have handled the packet before
            // any tick runs.
            NetworkHandler.sendToServer(new NeonBadgeEngravePacket(9, ItemStack.f_41583_));
            assertTrue(((NeonBadgeItem) ItemInit.NEON_BADGE.get()).hasStoredEffect(player.m_150109_().m_8020_(9)));
            assertEquals(Items.f_42590_, player.f_36096_.m_142621_().m_41720_());
            game.tick();
            // After one tick, the client's player must also be carrying f_42590_.
            assertEquals(Items.f_42590_, game.minecraft.f_91074_.f_36096_.m_142621_().m_41720_());
        } finally {
            player.m_150109_().m_6836_(9, ItemStack.f_41583_);
            player.f_36096_.m_142503_(ItemStack.f_41583_);
        }
    }

    @Test
    void cardGivesASpearThatLandsAsASpearBlockInAWall() {
        // Builds a wall 7 wide and 2 high at z = 6, straight ahead of the player at yaw 0 and
        // pitch 0.
        for (int dx = -3; dx <= 3; dx++) for (int dy = 0; dy <= 1; dy++) level.m_7731_(pos(dx, dy, 6), Blocks.f_50069_.m_49966_(), 3);
        player.m_146922_(0);
        player.m_146926_(0);
        use(hold(ItemInit.CARD_SLUH_CAT.get()), 0);
        List<ItemStack> items = player.m_150109_().f_35974_;
        // Finds the first main inventory slot holding a spear and moves that stack into the main
        // hand.
        int slot = items.stream().map(ItemStack::m_41720_).toList().indexOf(ItemInit.SPEAR_ITEM.get());
        ItemStack spear = items.get(slot);
        items.set(slot, ItemStack.f_41583_);
        player.m_21008_(InteractionHand.MAIN_HAND, spear);
        // The spear is used and held for 25 ticks, and m_5810_ is called after that.
        use(spear, 25);
        player.m_5810_();
        assertTrue(spear.m_41619_());
        game.tick(20);
        int spears = 0;
        // Counts spear blocks in the 7 by 2 layer at z = 5, just in front of the wall. Exactly one
        // must be found.
        for (int dx = -3; dx <= 3; dx++) for (int dy = 0; dy <= 1; dy++) if (level.m_8055_(pos(dx, dy, 5)).m_60713_(BlockInit.SPEAR_BLOCK.get())) spears++;
        assertEquals(1, spears);
        for (int dx = -3; dx <= 3; dx++) for (int dy = 0; dy <= 1; dy++) for (int dz = 5; dz <= 6; dz++) level.m_7731_(pos(dx, dy, dz), Blocks.f_50016_.m_49966_(), 3);
    }

    @Test
    void woodenBladeBreaksAndTheBrokenBladeThrowsFragmentsEveryThirdHit() {
        ItemStack wooden = hold(ItemInit.NIGHTMARE_EDGE_WOODEN_BLADE.get());
        // Puts FRAGMENT_CONTROL into magic slot 0. The first hit must break the blade and release
        // 3 fragments.
        MagicData.setSlot(wooden, 0, new MagicInstance(MagicRegistry.FRAGMENT_CONTROL, MagicQuality.COMMON, 1));
        LivingEntity villager = spawn(EntityType.f_20492_, 2, 0);
        hit(villager);
        ItemStack broken = player.m_21205_();
        assertEquals(ItemInit.NIGHTMARE_EDGE_BROKEN_BLADE.get(), broken.m_41720_());
        assertEquals(3, near(NightmareEdgeFlyingFragmentEntity.class).size());
        near(NightmareEdgeFlyingFragmentEntity.class).forEach(Entity::m_146870_);
        // After the fragments are removed, the next two hits give none and the third gives 3
        // again.
        hit(villager);
        hit(villager);
        assertTrue(near(NightmareEdgeFlyingFragmentEntity.class).isEmpty());
        hit(villager);
        assertEquals(3, near(NightmareEdgeFlyingFragmentEntity.class).size());
        MagicData.setSlot(broken, 0, new MagicInstance(MagicRegistry.SOUL_REFORGE, MagicQuality.COMMON, 1));
        villager.f_19802_ = 0;
        // Health is set to 0.1, so the next hit kills the villager while the broken blade holds
        // SOUL_REFORGE. The blade must then become a wooden blade with SOUL_INITIAL_DAMAGE.
        villager.m_21153_(0.1F);
        player.m_5706_(villager);
        assertEquals(ItemInit.NIGHTMARE_EDGE_WOODEN_BLADE.get(), player.m_21205_().m_41720_());
        assertEquals(NightmareEdgeWoodenBladeItem.SOUL_INITIAL_DAMAGE, player.m_21205_().m_41773_());
    }

    @Test
    void masterlessPleaHitCostsThirtyPercentAboveFortyPercentHealth() {
        hold(ItemInit.MASTERLESS_PLEA.get());
        LivingEntity villager = spawn(EntityType.f_20492_, 2, 0);
        // From 20, the hit costs 6, which is 30 percent of 20, leaving 14.
        player.m_21153_(20);
        hit(villager);
        assertTrue(villager.m_21223_() < villager.m_21233_());
        assertEquals(14, player.m_21223_(), 0.01);
        assertEquals(player, villager.m_21225_().m_7639_());
        // 8 is 40 percent of 20, not above it, so this hit must leave health at 8.
        player.m_21153_(8);
        hit(villager);
        assertTrue(villager.m_21223_() < villager.m_21233_());
        assertEquals(8, player.m_21223_(), 0.01);
    }

    @Test
    void voidPickaxeMinesBedrockForDustThatGivesVoidWhisper() {
        BlockPos at = pos(1, 0, 1);
        level.m_7731_(at, Blocks.f_50752_.m_49966_(), 3);
        var bedrock = level.m_8055_(at);
        hold(Items.f_42415_);
        // Holding f_42415_, m_5880_ must come out below 0. Holding the void pickaxe, it must come
        // out above 0.
        assertTrue(Blocks.f_50752_.m_5880_(bedrock, player, level, at) < 0);
        ItemStack pick = hold(ItemInit.VOID_PICKAXE.get());
        assertTrue(Blocks.f_50752_.m_5880_(bedrock, player, level, at) > 0);
        // Calls m_6240_ directly with the pickaxe, and exactly one drop must appear nearby.
        Blocks.f_50752_.m_6240_(level, player, at, bedrock, null, pick);
        List<ItemEntity> drops = near(ItemEntity.class);
        assertEquals(1, drops.size());
        ItemStack dust = drops.get(0).m_32055_();
        assertEquals(ItemInit.BEDROCK_DUST.get(), dust.m_41720_());
        player.m_21008_(InteractionHand.MAIN_HAND, dust);
        use(dust, 0);
        assertTrue(player.m_21023_(EffectInit.VOID_WHISPER.get()));
        player.m_21195_(EffectInit.VOID_WHISPER.get());
    }

    private static String said(Runnable action) {
        // Swaps System.out for an autoflushing UTF-8 buffer. The finally block puts the old stream
        // back even if the action throws.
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

    @Test
    void neonEggReadsAMobsAffinityWithoutChangingIt() {
        ItemStack egg = hold(ItemInit.NEON_EGG.get());
        LivingEntity villager = spawn(EntityType.f_20492_, 2, 0);
        villager.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(1.5);
        // The message is checked as text printed to standard output, matched by its translation
        // key.
        String message = said(() -> assertEquals(InteractionResult.SUCCESS, egg.m_41647_(player, villager, InteractionHand.MAIN_HAND)));
        assertTrue(message.contains("message.lwwwwmod.neon_affinity.simple"), message);
        // The villager's affinity must still be 1.5 afterwards, so reading it does not change it.
        assertEquals(1.5, villager.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()));
        assertTrue(player.m_36335_().m_41519_(ItemInit.NEON_EGG.get()));
    }

    @Test
    void neonPackageCapturesACradleAndReleasesIt() {
        ItemStack pack = hold(ItemInit.NEON_PACKAGE.get());
        // Cut down to a single package, so the capture acts on a lone item and its tag can be
        // checked.
        pack.m_41764_(1);
        NeonCradleEntity cradle = spawn(EntityRegister.NEON_CRADLE.get(), 2, 0);
        // The stage is raised before the capture, so the release can show that the stage was kept.
        cradle.increaseStage();
        int stage = cradle.getCurrentStage();
        assertEquals(InteractionResult.SUCCESS, pack.m_41647_(player, cradle, InteractionHand.MAIN_HAND));
        assertTrue(cradle.m_213877_());
        assertTrue(pack.m_41782_());
        assertTrue(pack.m_41651_(game.localPlayer, TooltipFlag.f_256752_).stream().anyMatch(c -> c.getString().equals("item.lwwwwmod.neon_package.has_cradle")));
        // Released onto the floor at (0, -1, 4), the cradle must stand at (0, 0, 4) with its
        // stage, and the package must lose its tag.
        assertEquals(InteractionResult.SUCCESS, useOn(pack, pos(0, -1, 4)));
        List<NeonCradleEntity> released = near(NeonCradleEntity.class);
        assertEquals(1, released.size());
        assertEquals(stage, released.get(0).getCurrentStage());
        assertEquals(pos(0, 0, 4), released.get(0).m_20183_());
        assertFalse(pack.m_41782_());
    }

    @Test
    void brokenLogOpensTheJournalWithTheShippedPages() throws ReflectiveOperationException {
        // The screen and hand are saved first, so the finally block can put back what the client
        // showed.
        Screen open = game.minecraft.f_91080_;
        ItemStack log = new ItemStack(ItemInit.BROKEN_LOG.get()), hand = game.localPlayer.m_21205_();
        game.localPlayer.m_21008_(InteractionHand.MAIN_HAND, log);
        try {
            log.m_41682_(game.localPlayer.m_9236_(), game.localPlayer, InteractionHand.MAIN_HAND);
            assertTrue(game.minecraft.f_91080_ instanceof JournalScreen screen && screen.getJournalName().equals("broken_log"));
            // The pages field is private and is read by reflection under that name.
            Field pages = JournalScreen.class.getDeclaredField("pages");
            pages.setAccessible(true);
            assertFalse(((List<?>) pages.get(game.minecraft.f_91080_)).isEmpty());
        } finally {
            game.localPlayer.m_21008_(InteractionHand.MAIN_HAND, hand);
            game.minecraft.m_91152_(open);
        }
    }

    @Test
    void neonTotemGivesPlusOrMinusTwentyAffinityByMode() {
        double base = player.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        ItemStack totem = hold(ItemInit.NEON_TOTEM.get());
        totem.m_41764_(1);
        // A second stack made by m_41777_ is worn, so the held totem stays in hand for the use at
        // 719.
        wear("charm", totem.m_41777_());
        assertEquals(base + 20, player.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()), 1e-6);
        slot("charm").setStackInSlot(0, ItemStack.f_41583_);
        // Using the held totem switches the mode, so the next worn stack gives -20 instead of +20.
        use(totem, 0);
        wear("charm", totem.m_41777_());
        assertEquals(base - 20, player.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()), 1e-6);
        slot("charm").setStackInSlot(0, ItemStack.f_41583_);
        // With nothing worn, the affinity must be back at its starting value.
        assertEquals(base, player.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()), 1e-6);
    }

    @Test
    void chimericContractSummonsSacrificesAndShieldsTheHolder() {
        ItemStack contract = hold(ItemInit.CHYMERIC_CONTRACT.get());
        contract.m_41764_(1);
        player.m_21153_(20);
        use(contract, 0);
        player.m_5634_(2);
        // m_5634_(2) is called before this check, and health must still read 10.
        assertEquals(10, player.m_21223_(), 0.01);
        List<TamableAnimal> summoned = near(TamableAnimal.class);
        assertEquals(1, summoned.size());
        assertEquals(player, summoned.get(0).m_269323_());
        // With m_20260_ set to true, the second use must remove the summoned animal and apply both
        // effects.
        player.m_20260_(true);
        use(contract, 0);
        assertTrue(summoned.get(0).m_213877_());
        assertTrue(player.m_21023_(MobEffects.f_19616_) && player.m_21023_(MobEffects.f_19605_));
        player.m_21195_(MobEffects.f_19616_);
        player.m_21195_(MobEffects.f_19605_);
        player.m_20260_(false);
        player.f_19802_ = 0;
        // 4 damage must leave health at 10.
        player.m_6469_(player.m_269291_().m_269425_(), 4);
        assertEquals(10, player.m_21223_(), 0.01);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 1));
        // The effect f_19615_ at amplifier 1 must not stick. The 100 ticks afterwards let its full
        // duration run out.
        assertFalse(player.m_21023_(MobEffects.f_19615_));
        game.tick(100);
    }

    @Test
    void cardPlacesARiddenSuitcase() {
        ItemStack card = hold(ItemInit.CARD_BEARD_CAT.get());
        card.m_41764_(1);
        use(card, 0);
        try {
            assertTrue(player.m_20202_() instanceof TreasureHuntSuitcaseEntity);
            assertTrue(card.m_41619_());
        } finally {
            // m_8127_ is called even if an assertion fails, so the shared player does not stay on
            // the suitcase.
            player.m_8127_();
        }
    }

    @Test
    void purplePetalsHitAgainLaterAndArmorBindingSparesArmor() {
        // The main hand is emptied so the hit comes from the player alone, not from an item.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        LivingEntity villager = spawn(EntityType.f_20492_, 2, 0);
        wear("necklace", new ItemStack(ItemInit.PURPLE_PETALS.get()));
        setAffinity(-5);
        hit(villager);
        float afterHit = villager.m_21223_();
        game.tick(11);
        // 11 ticks after the hit, the villager must have lost exactly 5 more health.
        assertEquals(afterHit - 5, villager.m_21223_(), 0.01);
        ItemStack helmet = new ItemStack(Items.f_42468_);
        // Without the binding, 3 damage to the helmet shows as 3. With it worn, another 3 must
        // leave the helmet still at 3.
        helmet.m_41622_(3, player, p -> {});
        assertEquals(3, helmet.m_41773_());
        wear("back", new ItemStack(ItemInit.NIGHTMARE_ARMOR_BINDING.get()));
        helmet.m_41622_(3, player, p -> {});
        assertEquals(3, helmet.m_41773_());
    }

    @Test
    void cloakReducesAmuletBlocksAndBeltTurnsMobsOnTheAttacker() {
        Zombie attacker = spawn(EntityType.f_20501_, 3, 0), other = spawn(EntityType.f_20501_, -3, 0);
        wear("back", new ItemStack(ItemInit.DARK_CLOAK.get()));
        setAffinity(-5);
        player.m_21153_(20);
        player.f_19802_ = 0;
        player.m_6469_(player.m_269291_().m_269264_(), 10);
        // With the cloak and affinity -5, the 10 damage is cut by 42 percent, so 20 - 5.8 leaves
        // 14.2.
        assertEquals(20 - 10 * (1 - 0.42f), player.m_21223_(), 0.01);
        game.tick(2);
        slot("back").setStackInSlot(0, ItemStack.f_41583_);
        setAffinity(0);
        wear("necklace", new ItemStack(ItemInit.NIGHTMARE_AMULET.get()));
        player.f_19802_ = 0;
        // With the amulet at affinity 0, the damage call must return false.
        assertFalse(player.m_6469_(player.m_269291_().m_269264_(), 4));
        wear("belt", new ItemStack(ItemInit.UNMOVING_BELT.get()));
        player.f_19802_ = 0;
        // The 1 damage is sourced from the attacker, and the other zombie must then target that
        // attacker.
        player.m_6469_(player.m_269291_().m_269333_(attacker), 1);
        assertEquals(attacker, other.m_5448_());
    }

    @Test
    void tokensAddCharmSlotsAndTheTimeTokenSavesFromDeath() {
        int charms = slot("charm").getSlots();
        wear("necklace", new ItemStack(ItemInit.NEON_TOKEN_INJUSTICE.get()));
        // The injustice token adds 4 charm slots, and removing it takes them away again.
        assertEquals(charms + 4, slot("charm").getSlots());
        slot("necklace").setStackInSlot(0, ItemStack.f_41583_);
        assertEquals(charms, slot("charm").getSlots());
        ItemStack token = wear("necklace", new ItemStack(ItemInit.NEON_TOKEN_TIME.get()));
        player.f_19802_ = 0;
        // 1000 damage must leave the player alive at half of maximum health, with the token taking
        // damage.
        player.m_6469_(player.m_269291_().m_269264_(), 1000);
        assertTrue(player.m_6084_());
        assertEquals(player.m_21233_() / 2, player.m_21223_(), 0.01);
        assertTrue(token.m_41773_() > 0);
    }

    @Test
    void twentyOneHeartTokensHealEveryTick() {
        ICurioStacksHandler charms = CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get("charm");
        // Adds 20 charm slots for the test, and the finally block takes them away again. The
        // command must return 1.
        AttributeModifier extra = new AttributeModifier(UUID.randomUUID(), "charms", 20, AttributeModifier.Operation.ADDITION);
        charms.addTransientModifier(extra);
        charms.update();
        assertEquals(1, game.command("/lwwww secretcache set 21"));
        try {
            // Fills all 21 charm slots, which the extra 20 make available.
            for (int i = 0; i < 21; i++) slot("charm").setStackInSlot(i, new ItemStack(ItemInit.NEON_TOKEN_HEART.get()));
            player.m_21153_(1);
            game.tick(1);
            assertTrue(player.m_21223_() > 1);
        } finally {
            for (int i = 0; i < 21; i++) slot("charm").setStackInSlot(i, ItemStack.f_41583_);
            charms.removeModifier(extra.m_22209_());
            charms.update();
            // Sets the limit to 1 rather than to the value it had before the test.
            game.command("/lwwww secretcache set 1");
        }
    }

    @Test
    void distortedMemoryHitsSummonFragmentsAndAbyssWhisperSpinesHealTheOwner() {
        ItemStack sword = hold(ItemInit.DISTORTED_MEMORY.get());
        LivingEntity villager = spawn(EntityType.f_20492_, 2, 0);
        // Hits at most 60 times and stops at the first fragment.
        for (int i = 0; i < 60 && near(DistortedMemoryFragmentEntity.class).isEmpty(); i++) hit(villager);
        assertTrue(villager.m_21023_(EffectInit.VOID_WHISPER.get()));
        assertEquals(1, near(DistortedMemoryFragmentEntity.class).size());
        // One use brings the count to 4, and a second use must not go above 4.
        use(sword, 1);
        assertEquals(4, near(DistortedMemoryFragmentEntity.class).size());
        use(sword, 1);
        assertEquals(4, near(DistortedMemoryFragmentEntity.class).size());
        near(DistortedMemoryFragmentEntity.class).forEach(Entity::m_146870_);

        ItemStack special = hold(ItemInit.DISTORTED_MEMORY_SPECIAL.get());
        MagicData.setSlot(special, 0, new MagicInstance(MagicRegistry.ABYSS_WHISPER, MagicQuality.COMMON, 1));
        player.m_20260_(true);
        player.m_21153_(10);
        player.m_36324_().m_38705_(10);
        // Runs 76 ticks of use, and at least 5 spines must appear.
        use(special, 76);
        assertTrue(near(DistortedMemorySpineEntity.class).size() >= 5);
        game.tick(20);
        // The villager must be hurt or dead, and the player's food and health must both have risen
        // above 10.
        assertTrue(villager.m_21223_() < 20 || !villager.m_6084_());
        assertTrue(player.m_36324_().m_38702_() > 10);
        assertTrue(player.m_21223_() > 10);
        player.m_20260_(false);
        // After 200 ticks, one use must give 5 fragments.
        game.tick(200);
        use(special, 0);
        assertEquals(5, near(DistortedMemoryFragmentEntity.class).size());
    }

    @Test
    void fragmentReloadedBeforeItsSummonerKeepsIt() {
        LivingEntity summoner = spawn(EntityType.f_20492_, 3, 0);
        DistortedMemoryFragmentEntity fragment = spawn(EntityRegister.DISTORTED_MEMORY_FRAGMENT.get(), 1, 0);
        fragment.setSummoner(summoner);
        CompoundTag fragmentTag = fragment.m_20240_(new CompoundTag()), summonerTag = summoner.m_20240_(new CompoundTag());
        EternalEntity.forceRemove(fragment);
        EternalEntity.forceRemove(summoner);
        // As on a chunk load: both come back with new ids, the fragment reading its data first.
        DistortedMemoryFragmentEntity again = EntityRegister.DISTORTED_MEMORY_FRAGMENT.get().m_20615_(level);
        // The fragment reads its tag before the summoner entity even exists. The summoner is then
        // added to the level first.
        again.m_20258_(fragmentTag);
        LivingEntity summonerAgain = EntityType.f_20492_.m_20615_(level);
        summonerAgain.m_20258_(summonerTag);
        level.m_7967_(summonerAgain);
        level.m_7967_(again);
        // Past the 50-tick appear phase, when the tick first checks the summoner.
        game.tick(52);
        assertFalse(again.m_213877_());
        assertEquals(summonerAgain, again.getSummoner());
    }
}
