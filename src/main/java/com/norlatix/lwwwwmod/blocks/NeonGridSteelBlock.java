/*
 * Keeps the LIT and POWERED states of grid-steel blocks consistent, where face-adjacent blocks
 * with compatible Tint values form one network lit from any member for which level.m_276867_ is
 * true. Placement takes a fast path that sets the new block's state and floods light outward with
 * spreadLight, while removals and power changes only queue positions through markDirty into
 * PENDING_SEEDS. processPending later drains a level's queue into updateNetwork, which collects
 * the network, recomputes the lit set and writes back only changed states. The static
 * networkUpdating flag stops updateNetwork from re-entering and drops markDirty calls made
 * meanwhile; levels with f_46443_ set skip all of this.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.blockentity.NeonGridSteelBlockEntity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

public class NeonGridSteelBlock extends Block implements EntityBlock {
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");

    /**
     * Tint compatibility is symmetric: NONE accepts and is accepted by every tint, and two
     * coloured tints match only when equal, so BLUE.accepts(RED) is false while BLUE.accepts(NONE)
     * and NONE.accepts(RED) are true.
     */
    public enum Tint {
        NONE("albino_striped_neon_life_steel"),
        BLUE("blue_albino_striped_neon_life_steel"),
        RED("red_albino_striped_neon_life_steel"),
        YELLOW("yellow_albino_striped_neon_life_steel");

        private final String baseName;

        Tint(String baseName) {
            this.baseName = baseName;
        }

        public boolean accepts(Tint other) {
            return this == NONE || other == NONE || other == this;
        }

        public String baseName() {
            return baseName;
        }
    }

    private final Tint tint;
    private final ResourceLocation glowTexture;
    /**
     * Static guard shared by every level and instance: true only while updateNetwork runs, during
     * which nested updateNetwork calls return at once and markDirty queues nothing.
     */
    private static boolean networkUpdating;
    /**
     * Positions queued by markDirty, grouped per Level and deduplicated by the set; nothing is
     * recomputed until processPending drains that level's entry.
     */
    private static final Map<Level, Set<BlockPos>> PENDING_SEEDS = new HashMap<>();

    public NeonGridSteelBlock(Tint tint, BlockBehaviour.Properties properties) {
        super(properties);
        this.tint = tint;
        // Built from the tint's base name, e.g. BLUE gives
        // lwwwwmod:textures/block/blue_albino_striped_neon_life_steel_2.png.
        this.glowTexture = new ResourceLocation("lwwwwmod", "textures/block/" + tint.baseName() + "_2.png");
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, false).m_61124_(POWERED, false));
    }

    public Tint getTint() {
        return tint;
    }

    public ResourceLocation getGlowTexture() {
        return glowTexture;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT, POWERED);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NeonGridSteelBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker when level.f_46443_ is set; otherwise the ticker ignores the requested type
        // and forwards only to NeonGridSteelBlockEntity instances.
        if (level.f_46443_) {
            return null;
        }
        return (lvl, pos, st, be) -> {
            if (be instanceof NeonGridSteelBlockEntity grid) {
                grid.tickSync(lvl, pos, st);
            }
        };
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        // A new block starts lit when it is powered itself or touches a lit grid block of accepted
        // tint, e.g. BLUE beside lit NONE starts lit, while BLUE beside lit RED does not unless
        // powered.
        boolean powered = level.m_276867_(pos);
        boolean lit = powered || hasAcceptedLitNeighbor(level, pos, tint);
        return m_49966_().m_61124_(LIT, lit).m_61124_(POWERED, powered);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        if (level.f_46443_ || oldState.m_60713_(state.m_60734_())) {
            return;
        }
        // Placement does the immediate work here rather than waiting for processPending.
        syncAfterPlacement(level, pos);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        super.m_6810_(state, level, pos, newState, isMoving);
        if (level.f_46443_ || state.m_60713_(newState.m_60734_())) {
            return;
        }
        // Only removing a lit block can darken others, so its six neighbours are queued (markDirty
        // ignores non-grid positions) and the next processPending recomputes their networks from
        // scratch.
        if (state.m_61143_(LIT)) {
            for (Direction dir : Direction.values()) {
                markDirty(level, pos.m_121945_(dir));
            }
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean isMoving) {
        super.m_6861_(state, level, pos, neighborBlock, neighborPos, isMoving);
        if (level.f_46443_) {
            return;
        }
        boolean powered = level.m_276867_(pos);
        // Queues work only when level.m_276867_(pos) disagrees with the stored POWERED flag, so
        // unrelated neighbour updates cost one comparison.
        if (powered != state.m_61143_(POWERED)) {
            markDirty(level, pos);
        }
    }

    /**
     * A stale POWERED flag hands the position to markDirty and stops, leaving the full recompute
     * to processPending; otherwise an unlit block is lit when powered or beside an accepted lit
     * neighbour, and a lit block then floods light outward.
     */
    public static void syncAfterPlacement(Level level, BlockPos pos) {
        if (level.f_46443_) {
            return;
        }
        BlockState current = level.m_8055_(pos);
        if (!(current.m_60734_() instanceof NeonGridSteelBlock block)) {
            return;
        }
        boolean powered = level.m_276867_(pos);
        if (powered != current.m_61143_(POWERED)) {
            markDirty(level, pos);
            return;
        }

        boolean lit = current.m_61143_(LIT);
        if (!lit && (powered || hasAcceptedLitNeighbor(level, pos, block.tint))) {
            level.m_7731_(pos, current.m_61124_(LIT, true), 3);
            lit = true;
        }
        if (lit) {
            block.spreadLight(level, pos);
        }
    }

    /**
     * Breadth-first flood that only adds light: it expands from lit grid blocks, lights each unlit
     * neighbour whose tint accepts the source and refreshes its POWERED flag, but never turns
     * anything off. E.g. lit NONE lights an adjacent unlit BLUE, and that BLUE then does not light
     * an adjacent RED.
     */
    private void spreadLight(Level level, BlockPos origin) {
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        BlockPos start = origin.m_7949_();
        visited.add(start);
        queue.add(start);

        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof NeonGridSteelBlock source) || !state.m_61143_(LIT)) {
                continue;
            }
            for (Direction dir : Direction.values()) {
                BlockPos neighborPos = pos.m_121945_(dir).m_7949_();
                BlockState neighborState = level.m_8055_(neighborPos);
                if (!(neighborState.m_60734_() instanceof NeonGridSteelBlock target)) {
                    continue;
                }
                // Already lit neighbours are neither rewritten nor enqueued, so the flood stops at
                // them.
                if (!target.getTint().accepts(source.getTint()) || neighborState.m_61143_(LIT)) {
                    continue;
                }
                if (visited.add(neighborPos)) {
                    level.m_7731_(neighborPos, neighborState.m_61124_(LIT, true).m_61124_(POWERED, level.m_276867_(neighborPos)), 3);
                    queue.add(neighborPos);
                }
            }
        }
    }

    /**
     * Ignored on f_46443_ levels, while networkUpdating is true and for positions not holding a
     * grid block; repeated marks of one position collapse in the set.
     */
    public static void markDirty(Level level, BlockPos pos) {
        if (level.f_46443_ || networkUpdating) {
            return;
        }
        if (!(level.m_8055_(pos).m_60734_() instanceof NeonGridSteelBlock)) {
            return;
        }
        PENDING_SEEDS.computeIfAbsent(level, l -> new HashSet<>()).add(pos.m_7949_());
    }

    public static void processPending(Level level) {
        if (level.f_46443_) {
            return;
        }
        // The level's set is removed before updating, so each queued seed is processed once, and
        // an empty or missing entry does nothing.
        Set<BlockPos> seeds = PENDING_SEEDS.remove(level);
        if (seeds == null || seeds.isEmpty()) {
            return;
        }
        updateNetwork(level, seeds);
    }

    public static void updateNetwork(Level level, BlockPos seed) {
        updateNetwork(level, List.of(seed));
    }

    /**
     * Full recompute: gather every grid block connected to the seeds, decide which are reachable
     * from a powered member, then write LIT and POWERED only where either differs from the stored
     * state.
     */
    public static void updateNetwork(Level level, Iterable<BlockPos> seeds) {
        if (level.f_46443_ || networkUpdating) {
            return;
        }
        networkUpdating = true;
        try {
            Set<BlockPos> component = collectComponent(level, seeds);
            if (component.isEmpty()) {
                return;
            }

            Set<BlockPos> lit = collectLit(level, component);
            for (BlockPos pos : component) {
                BlockState state = level.m_8055_(pos);
                if (!(state.m_60734_() instanceof NeonGridSteelBlock)) {
                    continue;
                }
                boolean powered = level.m_276867_(pos);
                boolean shouldLit = lit.contains(pos);
                if (state.m_61143_(LIT) == shouldLit && state.m_61143_(POWERED) == powered) {
                    continue;
                }
                level.m_7731_(pos, state.m_61124_(LIT, shouldLit).m_61124_(POWERED, powered), 3);
            }
        } finally {
            // Reset in finally so an exception or the empty-component return cannot leave
            // markDirty and updateNetwork disabled for good.
            networkUpdating = false;
        }
    }

    /**
     * Breadth-first search over face neighbours linking grid blocks whose tints accept each other;
     * seeds already reached or not holding a grid block are skipped, so several seeds in one
     * network cost one traversal. BLUE touching RED is not linked, but BLUE–NONE–RED forms one
     * component.
     */
    private static Set<BlockPos> collectComponent(Level level, Iterable<BlockPos> seeds) {
        Set<BlockPos> component = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        for (BlockPos seed : seeds) {
            BlockPos start = seed.m_7949_();
            if (component.contains(start)) {
                continue;
            }
            BlockState startState = level.m_8055_(start);
            if (!(startState.m_60734_() instanceof NeonGridSteelBlock)) {
                continue;
            }
            component.add(start);
            queue.add(start);

            while (!queue.isEmpty()) {
                BlockPos pos = queue.poll();
                BlockState state = level.m_8055_(pos);
                if (!(state.m_60734_() instanceof NeonGridSteelBlock source)) {
                    continue;
                }
                for (Direction dir : Direction.values()) {
                    BlockPos neighborPos = pos.m_121945_(dir).m_7949_();
                    if (component.contains(neighborPos)) {
                        continue;
                    }
                    BlockState neighborState = level.m_8055_(neighborPos);
                    if (!(neighborState.m_60734_() instanceof NeonGridSteelBlock target)) {
                        continue;
                    }
                    if (source.getTint().accepts(target.getTint()) || target.getTint().accepts(source.getTint())) {
                        component.add(neighborPos);
                        queue.add(neighborPos);
                    }
                }
            }
        }
        return component;
    }

    /**
     * Multi-source breadth-first search: every component member for which m_276867_ is true starts
     * lit, and light moves to a component neighbour whose tint accepts its source. With BLUE
     * powered in a BLUE–NONE–RED chain, NONE and then RED are lit; members never reached come back
     * unlit, which is how updateNetwork turns light off.
     */
    private static Set<BlockPos> collectLit(Level level, Set<BlockPos> component) {
        Set<BlockPos> lit = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        for (BlockPos pos : component) {
            if (level.m_276867_(pos)) {
                lit.add(pos);
                queue.add(pos);
            }
        }

        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof NeonGridSteelBlock source)) {
                continue;
            }
            for (Direction dir : Direction.values()) {
                BlockPos neighborPos = pos.m_121945_(dir).m_7949_();
                if (!component.contains(neighborPos)) {
                    continue;
                }
                if (lit.contains(neighborPos)) {
                    continue;
                }
                BlockState neighborState = level.m_8055_(neighborPos);
                if (!(neighborState.m_60734_() instanceof NeonGridSteelBlock target)) {
                    continue;
                }
                if (target.getTint().accepts(source.getTint())) {
                    lit.add(neighborPos);
                    queue.add(neighborPos);
                }
            }
        }
        return lit;
    }

    /**
     * True at the first of the six neighbours that is a grid block, accepted by tint and LIT;
     * false when none qualifies.
     */
    private static boolean hasAcceptedLitNeighbor(Level level, BlockPos pos, Tint tint) {
        for (Direction dir : Direction.values()) {
            BlockState state = level.m_8055_(pos.m_121945_(dir));
            if (!(state.m_60734_() instanceof NeonGridSteelBlock neighbor)) {
                continue;
            }
            if (tint.accepts(neighbor.getTint()) && state.m_61143_(LIT)) {
                return true;
            }
        }
        return false;
    }
}
