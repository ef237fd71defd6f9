/*
 * Carves a vertical void around the world origin in chunks whose generator uses the lwwwwmod noise
 * settings named by NOISE_SETTINGS_PATH, with a noise-shaped cliff wall at the edge. Inside plan
 * radius RADIUS every block is void; between RADIUS and MAX_RADIUS, cliffRadius decides per
 * position whether a block is void. trimCliff post-processes a generated chunk by writing air into
 * void positions. The shouldSkip and structureTouchesCliff predicates let callers avoid generating
 * chunks, decorations or structures in or near the void. All tests are distances measured from x =
 * z = 0 in plan, compared squared as longs.
 */
package com.norlatix.lwwwwmod.world.gen;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;

public final class Universe41Void {
    public static final String NOISE_SETTINGS_PATH = "41_universe_noise";
    /**
     * Plan radius around x = z = 0 inside which every column is void at every height; cliffRadius
     * only ever returns values from 96 up to MAX_RADIUS, 112.
     */
    public static final int RADIUS = 96;
    public static final int BOUNDARY_AMPLITUDE = 16;
    public static final int MAX_RADIUS = RADIUS + BOUNDARY_AMPLITUDE;
    public static final int BRIDGE_RADIUS = 136;
    /**
     * Extra plan distance beyond the cliff within which decorations and structures are refused.
     */
    public static final int DECORATION_MARGIN = 10;

    /**
     * Peak horizontal displacement, in blocks, that the low- and high-frequency warp noises add to
     * x and z before the shape noise is read.
     */
    private static final double WARP_LOW = 14.0D;
    private static final double WARP_HIGH = 4.5D;
    /**
     * Vertical spacing between cliffRadius samples in trimCliffColumn; rows between samples are
     * linearly interpolated.
     */
    private static final int PROFILE_STEP = 4;

    /**
     * Kept squared so plan distances can be compared without a square root.
     */
    private static final long RADIUS_SQUARED = (long) RADIUS * RADIUS;
    private static final long MAX_RADIUS_SQUARED = (long) MAX_RADIUS * MAX_RADIUS;

    /**
     * The noise fields are static and built from constant values, so the cliff shape is the same
     * in every world using these settings.
     */
    private static final ImprovedNoise WARP_LOW_X = new ImprovedNoise(RandomSource.m_216335_(4174555L));
    private static final ImprovedNoise WARP_LOW_Z = new ImprovedNoise(RandomSource.m_216335_(4174666L));
    private static final ImprovedNoise WARP_HIGH_X = new ImprovedNoise(RandomSource.m_216335_(4174888L));
    private static final ImprovedNoise WARP_HIGH_Z = new ImprovedNoise(RandomSource.m_216335_(4174999L));
    private static final ImprovedNoise SHAPE_LOW = new ImprovedNoise(RandomSource.m_216335_(4174111L));
    private static final ImprovedNoise SHAPE_MID = new ImprovedNoise(RandomSource.m_216335_(4174222L));
    private static final ImprovedNoise SHAPE_HIGH = new ImprovedNoise(RandomSource.m_216335_(4174333L));
    private static final ImprovedNoise SHAPE_RIDGE = new ImprovedNoise(RandomSource.m_216335_(4174445L));

    private Universe41Void() {
    }

    /**
     * True only for a noise-based generator whose settings holder has a registry key with
     * namespace lwwwwmod and path NOISE_SETTINGS_PATH; a holder without a key falls through to
     * orElse(false).
     */
    public static boolean isUniverse41(ChunkGenerator p_chunkGenerator) {
        if (p_chunkGenerator instanceof NoiseBasedChunkGenerator noiseBasedChunkGenerator) {
            return noiseBasedChunkGenerator.m_224341_().m_203543_()
                    .map(key -> key.m_135782_().m_135827_().equals("lwwwwmod")
                            && key.m_135782_().m_135815_().equals(NOISE_SETTINGS_PATH))
                    .orElse(false);
        }
        return false;
    }

    /**
     * Uses the chunk's farthest column, so a true result means every column is inside RADIUS.
     * Chunk (5, 0) spans x 80..95; its farthest point (95, 15) gives 9250 > 9216, so it is not
     * fully void.
     */
    public static boolean isFullyVoidChunk(ChunkPos p_pos) {
        return farthestCornerDistanceSquared(p_pos) <= RADIUS_SQUARED;
    }

    public static boolean shouldSkipChunk(ChunkGenerator p_chunkGenerator, ChunkAccess p_chunk) {
        return p_chunk != null && shouldSkipChunk(p_chunkGenerator, p_chunk.m_7697_());
    }

    /**
     * The cheap geometric test runs before the generator lookup; a null position gives false.
     */
    public static boolean shouldSkipChunk(ChunkGenerator p_chunkGenerator, ChunkPos p_pos) {
        return p_pos != null && isFullyVoidChunk(p_pos) && isUniverse41(p_chunkGenerator);
    }

    /**
     * Uses the chunk's nearest column, so false means no column can be within MAX_RADIUS and
     * trimCliff has nothing to do.
     */
    public static boolean mayTouchCliff(ChunkPos p_pos) {
        return nearestCornerDistanceSquared(p_pos) <= MAX_RADIUS_SQUARED;
    }

    public static boolean shouldSkipDecoration(ChunkGenerator p_chunkGenerator, BlockPos p_pos) {
        return p_pos != null && isUniverse41(p_chunkGenerator)
                && isTooCloseToCliff(p_pos.m_123341_(), p_pos.m_123342_(), p_pos.m_123343_());
    }

    /**
     * Three tiers: inside RADIUS is always too close, beyond MAX_RADIUS plus the margin (122
     * blocks) never is, and only the band between samples noise. Since cliff is at least 96, any
     * point up to 106 blocks out is always too close; at x = 100, z = 0, 10000 <= 106² = 11236.
     */
    public static boolean isTooCloseToCliff(int p_x, int p_y, int p_z) {
        long planDistance = (long) p_x * p_x + (long) p_z * p_z;
        if (planDistance <= RADIUS_SQUARED) {
            return true;
        }
        double nearLimit = MAX_RADIUS + DECORATION_MARGIN;
        if (planDistance > nearLimit * nearLimit) {
            return false;
        }
        double cliff = maxCliffRadiusAround(p_x, p_y, p_z);
        double limit = cliff + DECORATION_MARGIN;
        return planDistance <= limit * limit;
    }

    /**
     * Takes the widest cliff over five heights, from 12 below to 36 above p_y, so a decoration
     * clears the wall across that vertical span.
     */
    private static double maxCliffRadiusAround(int p_x, int p_y, int p_z) {
        double max = cliffRadius(p_x, p_y, p_z);
        max = Math.max(max, cliffRadius(p_x, p_y + 12, p_z));
        max = Math.max(max, cliffRadius(p_x, p_y + 24, p_z));
        max = Math.max(max, cliffRadius(p_x, p_y + 36, p_z));
        max = Math.max(max, cliffRadius(p_x, p_y - 12, p_z));
        return max;
    }

    /**
     * This is a plan test on the box's nearest point to the origin against the same 122-block
     * limit, with no noise sampled.
     */
    public static boolean structureTouchesCliff(BoundingBox p_box) {
        // An axis on which the box spans zero contributes 0, so a box straddling the origin's axis
        // is measured from its nearest edge on the other axis only.
        long x = nearestToZero(p_box.m_162395_(), p_box.m_162399_());
        long z = nearestToZero(p_box.m_162398_(), p_box.m_162401_());
        long nearest = x * x + z * z;
        double nearLimit = MAX_RADIUS + DECORATION_MARGIN;
        return nearest <= nearLimit * nearLimit;
    }

    /**
     * Domain-warps x and z, then mixes three octaves and a ridge term, whose weights 0.46 + 0.28 +
     * 0.16 + 0.10 sum to 1.0. Vertical frequencies are lower than horizontal ones.
     */
    public static double cliffRadius(int p_x, int p_y, int p_z) {
        double warpX = WARP_LOW_X.m_164308_(p_x * 0.019D, p_y * 0.010D, p_z * 0.019D) * WARP_LOW
                + WARP_HIGH_X.m_164308_(p_x * 0.070D, p_y * 0.030D, p_z * 0.070D) * WARP_HIGH;
        double warpZ = WARP_LOW_Z.m_164308_(p_x * 0.019D, p_y * 0.010D, p_z * 0.019D) * WARP_LOW
                + WARP_HIGH_Z.m_164308_(p_x * 0.070D, p_y * 0.030D, p_z * 0.070D) * WARP_HIGH;
        double x = p_x + warpX;
        double z = p_z + warpZ;
        // 1 - 2|n| peaks at 1 where the ridge noise crosses zero and drops as |n| grows.
        double ridge = 1.0D - 2.0D * Math.abs(SHAPE_RIDGE.m_164308_(x * 0.035D, p_y * 0.016D, z * 0.035D));
        double noise = SHAPE_LOW.m_164308_(x * 0.013D, p_y * 0.010D, z * 0.013D) * 0.46D
                + SHAPE_MID.m_164308_(x * 0.041D, p_y * 0.026D, z * 0.041D) * 0.28D
                + SHAPE_HIGH.m_164308_(x * 0.115D, p_y * 0.055D, z * 0.115D) * 0.16D
                + ridge * 0.10D;
        // Centred on 0.5 and steepened by 1.75, so noise of about ±0.286 already saturates. Noise
        // 0 gives amount 0.5 and radius 96 + 8 = 104.
        double amount = clamp01(0.5D + noise * 1.75D);
        return RADIUS + BOUNDARY_AMPLITUDE * amount;
    }

    /**
     * Exact per-block test; trimCliffColumn uses interpolated samples instead, so the two can
     * differ slightly between sample rows.
     */
    public static boolean isVoidBlock(int p_x, int p_y, int p_z) {
        long planDistance = (long) p_x * p_x + (long) p_z * p_z;
        if (planDistance <= RADIUS_SQUARED) {
            return true;
        }
        double radius = cliffRadius(p_x, p_y, p_z);
        return planDistance <= radius * radius;
    }

    public static void trimCliff(ChunkAccess p_chunk) {
        ChunkPos pos = p_chunk.m_7697_();
        if (!mayTouchCliff(pos)) {
            return;
        }

        // Block coordinates of the chunk's minimum corner (chunk coordinate times 16).
        int chunkMinX = pos.f_45578_ << 4;
        int chunkMinZ = pos.f_45579_ << 4;
        // Column modes: 0 = outside the cliff, 1 = fully void, 2 = on the noisy boundary
        byte[] column = new byte[256];
        // Set when any column is fully void or on the boundary; the block loops below run only
        // then.
        boolean boundary = false;
        for (int localX = 0; localX < 16; localX++) {
            int x = chunkMinX + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int z = chunkMinZ + localZ;
                int index = localX * 16 + localZ;
                long planDistance = (long) x * x + (long) z * z;
                // Columns inside RADIUS are cleared at every height without sampling noise;
                // columns beyond MAX_RADIUS are left untouched.
                if (planDistance <= RADIUS_SQUARED) {
                    column[index] = 1;
                    boundary = true;
                } else if (planDistance > MAX_RADIUS_SQUARED) {
                    column[index] = 0;
                } else {
                    column[index] = 2;
                    boundary = true;
                }
            }
        }

        if (!boundary) {
            return;
        }

        LevelChunkSection[] sections = p_chunk.m_7103_();
        int minBuildHeight = p_chunk.m_141937_();
        BlockState air = Blocks.f_50016_.m_49966_();
        boolean changed = false;
        for (int sectionIndex = 0; sectionIndex < sections.length; ++sectionIndex) {
            LevelChunkSection section = sections[sectionIndex];
            if (section == null || section.m_188008_()) {
                continue;
            }

            // World y of the section's bottom row, e.g. minBuildHeight -64 and section 4 give y 0.
            int sectionY = minBuildHeight + (sectionIndex << 4);
            for (int localX = 0; localX < 16; ++localX) {
                for (int localZ = 0; localZ < 16; ++localZ) {
                    if (column[localX * 16 + localZ] != 1) {
                        continue;
                    }

                    for (int localY = 0; localY < 16; ++localY) {
                        // Air is written only where the current state fails m_60795_, so changed
                        // stays false when nothing needed clearing.
                        if (!section.m_62982_(localX, localY, localZ).m_60795_()) {
                            p_chunk.m_6978_(new BlockPos(chunkMinX + localX, sectionY + localY, chunkMinZ + localZ), air, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        // Boundary columns are handled after the fully void pass, each with its own noise profile.
        for (int localX = 0; localX < 16; ++localX) {
            int x = chunkMinX + localX;
            for (int localZ = 0; localZ < 16; ++localZ) {
                if (column[localX * 16 + localZ] != 2) {
                    continue;
                }

                changed |= trimCliffColumn(p_chunk, sections, x, chunkMinZ + localZ, localX, localZ, minBuildHeight, air);
            }
        }

        // The chunk is flagged through m_8092_ only if at least one block was replaced.
        if (changed) {
            p_chunk.m_8092_(true);
        }
    }

    private static boolean trimCliffColumn(ChunkAccess p_chunk, LevelChunkSection[] p_sections, int p_x, int p_z,
                                           int p_localX, int p_localZ, int p_minBuildHeight, BlockState p_air) {
        long planDistance = (long) p_x * p_x + (long) p_z * p_z;
        int height = p_chunk.m_141928_();
        // One sample per PROFILE_STEP rows plus one to cover the top row, e.g. height 384 gives 97
        // samples instead of 384 noise calls.
        int samples = (height + PROFILE_STEP - 1) / PROFILE_STEP + 1;
        double[] radii = new double[samples];
        for (int i = 0; i < samples; ++i) {
            radii[i] = cliffRadius(p_x, p_minBuildHeight + i * PROFILE_STEP, p_z);
        }

        boolean changed = false;
        for (int localY = 0; localY < height; ++localY) {
            // Linear interpolation between the samples at and above the row, e.g. localY 6 gives i
            // 1, yOffset 2 and r halfway between radii[1] and radii[2].
            int i = localY / PROFILE_STEP;
            int yOffset = localY - i * PROFILE_STEP;
            double r = radii[i];
            if (yOffset != 0 && i + 1 < samples) {
                r += (radii[i + 1] - r) * (yOffset / (double) PROFILE_STEP);
            }
            if (planDistance > r * r) {
                continue;
            }

            int sectionIndex = localY >> 4;
            // Rows past the section array cannot hold blocks, and every later row is higher, so
            // the scan stops.
            if (sectionIndex >= p_sections.length) {
                break;
            }

            LevelChunkSection section = p_sections[sectionIndex];
            if (section == null || section.m_188008_()) {
                continue;
            }

            int y = localY & 15;
            if (!section.m_62982_(p_localX, y, p_localZ).m_60795_()) {
                p_chunk.m_6978_(new BlockPos(p_x, p_minBuildHeight + localY, p_z), p_air, false);
                changed = true;
            }
        }
        return changed;
    }

    private static long nearestCornerDistanceSquared(ChunkPos p_pos) {
        int minX = p_pos.f_45578_ << 4;
        int minZ = p_pos.f_45579_ << 4;
        long x = nearestToZero(minX, minX + 15);
        long z = nearestToZero(minZ, minZ + 15);
        return x * x + z * z;
    }

    private static long farthestCornerDistanceSquared(ChunkPos p_pos) {
        int minX = p_pos.f_45578_ << 4;
        int minZ = p_pos.f_45579_ << 4;
        long x = farthestFromZero(minX, minX + 15);
        long z = farthestFromZero(minZ, minZ + 15);
        return x * x + z * z;
    }

    /**
     * A range that spans zero contains zero itself; otherwise the endpoint with the smaller
     * magnitude, e.g. -16..-1 gives 1. Widening to long keeps abs and the later squaring from
     * overflowing.
     */
    private static long nearestToZero(int p_min, int p_max) {
        if (p_min <= 0 && p_max >= 0) {
            return 0L;
        }
        return Math.min(Math.abs((long) p_min), Math.abs((long) p_max));
    }

    /**
     * The endpoint with the larger magnitude, e.g. -16..-1 gives 16.
     */
    private static long farthestFromZero(int p_min, int p_max) {
        return Math.max(Math.abs((long) p_min), Math.abs((long) p_max));
    }

    /**
     * Limits the noise-derived amount to 0..1 so cliffRadius stays between RADIUS and MAX_RADIUS.
     */
    private static double clamp01(double p_value) {
        if (p_value < 0.0D) {
            return 0.0D;
        }
        return Math.min(p_value, 1.0D);
    }
}
