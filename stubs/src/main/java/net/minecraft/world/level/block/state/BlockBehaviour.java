// Stand-in for Minecraft's BlockBehaviour (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties properties) { this.f_60439_ = properties; }

    public Properties properties() { return f_60439_; }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {}

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }

    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {}
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { m_213897_(state, level, pos, random); }
    public void m_7892_(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {}

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83144_(); }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60439_.hasCollision ? state.m_60808_(level, pos) : Shapes.m_83040_();
    }

    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) { return state.m_60808_(level, pos); }
    /**
     * Decided by the occlusion and collision flags here; Minecraft gives 0.2 when the collision
     * shape is a full cube, else 1.0.
     */
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return f_60439_.canOcclude && f_60439_.hasCollision ? 0.2F : 1.0F; }
    /**
     * Only 15 or 0 here; Minecraft gives 15 for a solid-rendering block, 0 if skylight passes
     * down, else 1.
     */
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) { return f_60439_.canOcclude ? 15 : 0; }
    /** Whether the block can stand at pos (a plant asks the block below). */
    public boolean m_7898_(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos) { return true; }
    /** The redstone signal this block gives out of pos in the given direction: none unless a block gives one. */
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }
    /**
     * Decided by canOcclude here; Minecraft checks that the block's shape is not a full cube.
     */
    public boolean m_7923_(BlockState state) { return !f_60439_.canOcclude && state.m_60819_().m_76178_(); }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public boolean m_6104_(BlockState state, BlockState adjacent, Direction side) { return false; }
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }

    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // AIR always gives false here, while Minecraft answers it as it does LAND.
        return type == PathComputationType.LAND ? !state.m_280555_() : type == PathComputationType.WATER && state.m_60819_().m_76170_();
    }

    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.m_60800_(level, pos);
        if (hardness < 0) return 0.0F;
        // The player is ignored here: Minecraft divides the player's dig speed by hardness, then
        // by 30 when the player can harvest the block, else 100; this stub divides 1 by hardness
        // and uses 100 only for blocks that need a proper tool.
        return 1.0F / hardness / (f_60439_.requiresCorrectToolForDrops ? 100.0F : 30.0F);
    }

    public enum OffsetType { NONE, XZ, XYZ }

    @FunctionalInterface
    public interface StatePredicate {
        boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos);
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean m_61030_(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }

    public static class Properties {
        public MapColor mapColor = MapColor.f_283808_;
        public boolean hasCollision = true;
        public SoundType soundType = SoundType.f_56742_;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        public float explosionResistance;
        public float destroyTime;
        public float friction = 0.6F;
        public boolean requiresCorrectToolForDrops;
        public boolean isRandomlyTicking;
        public boolean canOcclude = true;
        public boolean isAir;
        public boolean liquid;
        public boolean replaceable;
        public boolean noLootTable;
        public PushReaction pushReaction = PushReaction.NORMAL;
        public OffsetType offsetType = OffsetType.NONE;
        public StatePredicate isRedstoneConductor = (s, l, p) -> s.m_280296_() && s.m_60815_();
        public StatePredicate isSuffocating = (s, l, p) -> s.m_280296_() && s.m_60815_();
        public StatePredicate isViewBlocking = (s, l, p) -> s.m_280296_() && s.m_60815_();
        public StateArgumentPredicate<EntityType<?>> isValidSpawn = (s, l, p, t) -> s.m_280296_();

        public static Properties m_284310_() { return new Properties(); }

        public static Properties m_60926_(BlockBehaviour block) {
            Properties o = block.f_60439_, p = new Properties();
            p.mapColor = o.mapColor; p.hasCollision = o.hasCollision; p.soundType = o.soundType; p.lightEmission = o.lightEmission;
            p.explosionResistance = o.explosionResistance; p.friction = o.friction; p.destroyTime = o.destroyTime; p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops;
            p.isRandomlyTicking = o.isRandomlyTicking; p.canOcclude = o.canOcclude; p.isAir = o.isAir; p.liquid = o.liquid;
            p.replaceable = o.replaceable; p.noLootTable = o.noLootTable; p.pushReaction = o.pushReaction; p.offsetType = o.offsetType;
            p.isRedstoneConductor = o.isRedstoneConductor; p.isSuffocating = o.isSuffocating; p.isViewBlocking = o.isViewBlocking; p.isValidSpawn = o.isValidSpawn;
            return p;
        }

        public Properties m_284180_(MapColor color) { mapColor = color; return this; }
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        public Properties m_60913_(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0.0F, resistance); return this; }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_155954_(float destroy) { destroyTime = destroy; return this; }
        public Properties m_60966_() { return m_60978_(0.0F); }
        public Properties m_60999_() { requiresCorrectToolForDrops = true; return this; }
        public Properties m_60977_() { isRandomlyTicking = true; return this; }
        public Properties m_222994_() { noLootTable = true; return this; }
        public Properties m_280170_() { liquid = true; return this; }
        public Properties m_222979_(OffsetType type) { offsetType = type; return this; }
        public Properties m_278166_(PushReaction reaction) { pushReaction = reaction; return this; }
        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> p) { isValidSpawn = p; return this; }
        public Properties m_60924_(StatePredicate p) { isRedstoneConductor = p; return this; }
        public Properties m_60960_(StatePredicate p) { isSuffocating = p; return this; }
        public Properties m_60971_(StatePredicate p) { isViewBlocking = p; return this; }
        /**
         * Also clears collision and occlusion and marks replaceable here; Minecraft's air() sets
         * only the air flag.
         */
        public Properties air() { isAir = true; hasCollision = false; canOcclude = false; replaceable = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
    }
}
