// Bootstrap and registry jobs: each test acts through the game's own paths at x = 60000 and checks the outcome.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.attributes.SecretCacheAttribute;
import com.norlatix.lwwwwmod.fluid.VoidWaterFluidType;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.FluidInit;
import com.norlatix.lwwwwmod.init.ItemInit;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checks that the mod's registry entries and bootstrap hooks work, using a game started once
 * through Host for the whole class. Void water and its bucket must resolve by id, void water must
 * turn into set blocks where it meets other fluids, and it must apply an effect to an entity
 * standing in it. The tests also count the mod's sounds and living types, read neon affinity
 * defaults per type and check that the server-started event moves the spawn. The helpers place and
 * spawn record what they add, and cleanUp undoes all of it after each test, because every test
 * shares the one level.
 */
class BootstrapJobsTest {
    /**
     * ClientJobsTest works at x = 70000, so the blocks and entities placed in this column stay
     * apart from that class's.
     */
    private static final int X = 60000;
    private static HostGame game;
    private static ServerLevel level;
    /**
     * JUnit builds a new instance for each test method by default, so these lists start empty in
     * every test and only hold what that test added.
     */
    private final List<BlockPos> placed = new ArrayList<>();
    private final List<Entity> spawned = new ArrayList<>();

    @BeforeAll
    static void start() {
        game = Host.start();
        level = game.server.m_129783_();
    }

    @AfterEach
    void cleanUp() {
        // Entities are discarded first, then every recorded position is written back with flag 2.
        // A position recorded twice is simply written twice.
        spawned.forEach(Entity::m_146870_);
        placed.forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2));
    }

    private BlockPos place(int dx, int y, BlockState state) {
        // Every position has z = 0; dx spreads the work along x from X, so tests choose distinct
        // dx values to keep their blocks apart.
        BlockPos p = new BlockPos(X + dx, y, 0);
        // The position is recorded before the state is written, so the position is already on the
        // list for cleanUp if the write fails.
        placed.add(p);
        level.m_46597_(p, state);
        return p;
    }

    /**
     * Places first at dx and second at dx + 1, both at y = 100, then reads what stands at the
     * second position. The result is therefore what the second placement became next to the first,
     * so swapping the arguments tests the other direction.
     */
    private Block meet(BlockState first, BlockState second, int dx) {
        place(dx, 100, first);
        return level.m_8055_(place(dx + 1, 100, second)).m_60734_();
    }

    @Test
    void voidWaterMeetsWaterAndLavaAndErodesWhatIsInIt() {
        Fluid fluid = ForgeRegistries.FLUIDS.getValue(new ResourceLocation("lwwwwmod", "void_water"));
        // The fluid looked up by id must be the very object FluidInit holds, not just an equal
        // one.
        assertSame(FluidInit.SOURCE_VOID_WATER.get(), fluid);
        assertInstanceOf(VoidWaterFluidType.class, fluid.getFluidType());
        assertSame(ItemInit.VOID_WATER_BUCKET.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("lwwwwmod", "void_water_bucket")));
        BlockState voidWater = BlockInit.VOID_WATER_BLOCK.get().m_49966_();
        // The pairs use columns 0-1, 3-4, 6-7 and 9-10, so one empty column separates each meeting
        // from the next. Void water placed first and placed second must give different blocks for
        // each partner fluid.
        assertSame(Blocks.f_50135_, meet(voidWater, Blocks.f_49990_.m_49966_(), 0));
        assertSame(Blocks.f_50723_, meet(voidWater, Blocks.f_49991_.m_49966_(), 3));
        assertSame(Blocks.f_50136_, meet(Blocks.f_49990_.m_49966_(), voidWater, 6));
        assertSame(Blocks.f_50134_, meet(Blocks.f_49991_.m_49966_(), voidWater, 9));

        // The pool at dx = 12 lies past the last pair, which ends at dx = 10, so none of the fluid
        // meetings reach it.
        BlockPos pool = place(12, 100, voidWater);
        assertSame(fluid, level.m_6425_(pool).m_76152_());
        // Two entities of one type: one centred in the pool and one three blocks along x, which is
        // outside the single-block pool.
        LivingEntity inside = spawn(EntityType.f_20501_, pool), outside = spawn(EntityType.f_20501_, pool.m_7918_(3, 0, 0));
        game.tick(21);
        // The effect on the entity inside must be within 25 of 1200 after the 21 ticks, so small
        // differences in when it was applied still pass. The entity outside must have no such
        // effect.
        assertEquals(1200, inside.m_21124_(EffectInit.VOID_EROSION.get()).m_19557_(), 25);
        assertNull(outside.m_21124_(EffectInit.VOID_EROSION.get()));
    }

    private <T extends Entity> T spawn(EntityType<T> type, BlockPos at) {
        T e = type.m_20615_(level);
        e.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0, 0);
        e.m_20242_(true);
        level.m_7967_(e);
        spawned.add(e);
        return e;
    }

    @Test
    void theModSoundsAreRegistered() {
        int sounds = 0;
        // Each entry of the sound registry counts once when its key's namespace is lwwwwmod.
        for (var sound : ForgeRegistries.SOUND_EVENTS) if (ForgeRegistries.SOUND_EVENTS.getKey(sound).m_135827_().equals("lwwwwmod")) sounds++;
        assertEquals(35, sounds);
    }

    @Test
    void affinityReachesEveryLivingTypeWithItsDefaultAndSecretCacheThePlayer() {
        var aff = NeonAffinityAttribute.NEON_AFFINITY.get();
        int n = 0;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            // Only mod types whose freshly created instance is a LivingEntity are checked and
            // counted; other mod types are skipped.
            if (id.m_135827_().equals("lwwwwmod") && type.m_20615_(level) instanceof LivingEntity living) {
                // The expected default follows the id path: a path such as hunter_x expects -255,
                // neon_x expects 1 and any other path expects 0.
                double expected = id.m_135815_().startsWith("hunter_") ? -255 : id.m_135815_().startsWith("neon_") ? 1 : 0;
                assertNotNull(living.m_21051_(aff), id.toString());
                // The id is passed as the message so a failure names the type; the value comes
                // from the type's default attribute supplier, not from the live instance.
                assertEquals(expected, DefaultAttributes.m_22297_(type).m_22250_(aff).m_22135_(), id.toString());
                n++;
            }
        }
        // Exactly 63 mod types must have passed both checks above.
        assertEquals(63, n);
        // A type from outside the mod, spawned at z = 5 away from the other work, must still carry
        // the attribute, with value 0.
        assertEquals(0, spawn(EntityType.f_20501_, new BlockPos(X, 100, 5)).m_21051_(aff).m_22135_());
        assertEquals(1, game.player.m_21051_(SecretCacheAttribute.SECRET_CACHE_LIMIT.get()).m_22135_());
    }

    @Test
    void serverStartRaisesASpawnBelowSeaLevel() {
        // The current spawn is kept so the finally block can put it back.
        BlockPos spawn = level.m_220360_(), low = new BlockPos(X, 54, 0);
        List<BlockState> ground = new ArrayList<>();
        try {
            // The ten states from y = 54 to 63 are saved in order, so index i holds y = 54 + i,
            // and each position is cleared right after its state is read.
            for (int y = 54; y <= 63; y++) {
                ground.add(level.m_8055_(low.m_6630_(y - 54)));
                level.m_46597_(low.m_6630_(y - 54), Blocks.f_50016_.m_49966_());
            }
            // The spawn is set onto the emptied column before the server-started event is posted
            // again.
            level.m_8733_(low, 0);
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(game.server));
            // With the column empty, the handler must move the spawn up to the level's m_5736_
            // height in the same column.
            assertEquals(new BlockPos(X, level.m_5736_(), 0), level.m_220360_());
            // With the ground back, posting the event again must leave the spawn at low.
            for (int i = 0; i < ground.size(); i++) level.m_46597_(low.m_6630_(i), ground.get(i));
            level.m_8733_(low, 0);
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(game.server));
            assertEquals(low, level.m_220360_());
        } finally {
            // Repeats the restore so the ground comes back even if an assertion above failed
            // partway; the original spawn is then set back.
            for (int i = 0; i < ground.size(); i++) level.m_46597_(low.m_6630_(i), ground.get(i));
            level.m_8733_(spawn, 0);
        }
    }
}
