/*
 * Collects neon affinity from bugs dying beside it. Each report adds the bug's level to
 * AFFINITY_STORED. Once the total reaches MAX_AFFINITY, the counter resets to 0 and a dream eater
 * flagged as coming from this block spawns on top.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.entity.DreamEaterEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * 黑影砌块（霓虹罪证）：霓虹虫在此自尽时存入它的亲和力等级，存满 MAX_AFFINITY 后召唤一只来自黑影砌块的夢食者并清零
 */
public class NeonCrimeBlock extends Block implements INeonCrimeBlock {
    public static final int MAX_AFFINITY = 6;
    /**
     * Block state property with a range of 0 to 6, so the stored amount is kept in the block state
     * itself.
     */
    public static final IntegerProperty AFFINITY_STORED = IntegerProperty.m_61631_("affinity_stored", 0, MAX_AFFINITY);

    public NeonCrimeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(AFFINITY_STORED, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AFFINITY_STORED);
    }

    public int getStoredAffinity(BlockState state) {
        return state.m_61143_(AFFINITY_STORED);
    }

    @Override
    public void onNeonBugSuicide(ServerLevel level, BlockPos pos, BlockState state, int affinityLevel) {
        // The sum is clamped to 0..6. For example, stored 4 plus level 3 gives 7, which is capped
        // to 6: that triggers a spawn and drops the extra point. A negative level cannot push the
        // total below 0.
        int stored = Math.max(0, Math.min(MAX_AFFINITY, getStoredAffinity(state) + affinityLevel));
        if (stored < MAX_AFFINITY) {
            level.m_7731_(pos, state.m_61124_(AFFINITY_STORED, stored), 3);
            return;
        }
        level.m_7731_(pos, state.m_61124_(AFFINITY_STORED, 0), 3);
        // If create returns null, the counter has already been reset and nothing spawns.
        DreamEaterEntity dreamEater = EntityRegister.DREAM_EATER.get().m_20615_(level);
        if (dreamEater != null) {
            // 必须在加入世界前设置，initializeGroup 会读取它
            dreamEater.setFromCrimeBlock(true);
            // Centred on the block and one block up, which places it on the block's top face.
            dreamEater.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D);
            level.m_7967_(dreamEater);
        }
    }
}
