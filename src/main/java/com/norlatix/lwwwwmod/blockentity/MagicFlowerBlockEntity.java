/*
 * Drives a flower block's BLOOMING state from nearby living entities on the server. Every fifth
 * tick it scans a box around the block: any matching entity sets BLOOMING to true with a burst of
 * particles, while a blooming flower with nobody near builds up idle time until it closes again
 * after 200 ticks. Both counters are saved, so a countdown in progress survives a reload.
 */
package com.norlatix.lwwwwmod.blockentity;

import com.norlatix.lwwwwmod.blocks.MagicFlowerBlock;
import com.norlatix.lwwwwmod.init.BlockEntityInit;
import com.norlatix.lwwwwmod.init.ParticleInit;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class MagicFlowerBlockEntity extends BlockEntity {
    /**
     * At 5 ticks per scan this takes 40 empty scans in a row; any entity seen in between resets
     * the count.
     */
    private static final int BLOOM_TIMEOUT_TICKS = 200;
    private static final int SCAN_INTERVAL_TICKS = 5;
    private static final double DETECTION_RADIUS = 4.0;
    private static final double DETECTION_HEIGHT = 2.0;
    private static final int BLOOM_PARTICLE_COUNT = 2;

    private int idleTicks;
    private int scanTicks;

    public MagicFlowerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.MAGIC_FLOWER_BLOCK_ENTITY.get(), pos, state);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        // Client copies return at once, so state changes and counters come only from the server.
        if (level.f_46443_) {
            return;
        }

        scanTicks++;
        if (scanTicks < SCAN_INTERVAL_TICKS) {
            return;
        }
        // The counter restarts here, so scans fall on ticks 5, 10, 15 and so on after placement or
        // load.
        scanTicks = 0;

        boolean blooming = state.m_61143_(MagicFlowerBlock.BLOOMING);
        boolean hasNearbyEntity = hasNearbyLivingEntity(level, pos);

        if (hasNearbyEntity) {
            // Reset only when nonzero, so the dirty mark is set only when the saved value actually
            // changes.
            if (this.idleTicks != 0) {
                this.idleTicks = 0;
                this.m_6596_();
            }

            if (!blooming) {
                BlockState bloomingState = state.m_61124_(MagicFlowerBlock.BLOOMING, true);
                // Particles appear only if the state change was applied.
                if (level.m_7731_(pos, bloomingState, 3)) {
                    spawnBloomParticles(level, pos);
                }
            }
            return;
        }

        if (!blooming) {
            if (this.idleTicks != 0) {
                this.idleTicks = 0;
                this.m_6596_();
            }
            return;
        }

        // Advances by the whole interval, since one scan stands for five ticks.
        this.idleTicks += SCAN_INTERVAL_TICKS;
        if (this.idleTicks >= BLOOM_TIMEOUT_TICKS) {
            level.m_7731_(pos, state.m_61124_(MagicFlowerBlock.BLOOMING, false), 3);
            this.idleTicks = 0;
            this.m_6596_();
        } else if (this.idleTicks % 20 == 0) {
            this.m_6596_();
        }
    }

    private static boolean hasNearbyLivingEntity(Level level, BlockPos pos) {
        // The box is 8 blocks wide on x and z around the block center and runs from 2 below to 3
        // above the block's base; pos (10, 64, 10) gives x and z from 6.5 to 14.5 and y from 62 to
        // 67.
        AABB area = new AABB(
                pos.m_123341_() + 0.5 - DETECTION_RADIUS,
                pos.m_123342_() - DETECTION_HEIGHT,
                pos.m_123343_() + 0.5 - DETECTION_RADIUS,
                pos.m_123341_() + 0.5 + DETECTION_RADIUS,
                pos.m_123342_() + 1.0 + DETECTION_HEIGHT,
                pos.m_123343_() + 0.5 + DETECTION_RADIUS);
        return !level.m_6443_(LivingEntity.class, area,
                entity -> entity.m_6084_() && !entity.m_5833_()).isEmpty();
    }

    private static void spawnBloomParticles(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleInit.MAGIC_PARTICLE.get(),
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.55, pos.m_123343_() + 0.5,
                    BLOOM_PARTICLE_COUNT, 0.4, 0.45, 0.4, 0.0);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // ScanTicks is saved too, so the scan phase carries on from where it left off.
        tag.m_128405_("IdleTicks", this.idleTicks);
        tag.m_128405_("ScanTicks", this.scanTicks);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.idleTicks = tag.m_128451_("IdleTicks");
        this.scanTicks = tag.m_128451_("ScanTicks");
    }
}
