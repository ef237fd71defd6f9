/*
 * Gives entities a collision shape that depends on who touches the block: m_5939_ returns
 * Shapes.m_83040_() for a living entity whose NEON_AFFINITY attribute is at least 1.0 and
 * Shapes.m_83144_() otherwise, while the other shape override never varies. ENTITYBLOCK_ANIMATED
 * leaves rendering to the NeonDeceptionBlockEntity created per position, and faces hide only
 * against a matching neighbour.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.blockentity.NeonDeceptionBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class NeonDeceptionBlock extends Block implements EntityBlock {
    public NeonDeceptionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter reader, BlockPos pos) {
        return Shapes.m_83144_();
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    /**
     * Chooses per entity: only an EntityCollisionContext whose entity is non-null and passes
     * hasSufficientNeonAffinity gets Shapes.m_83040_(); any other context type, a null entity or a
     * failing entity falls through to Shapes.m_83144_().
     */
    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5939_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // 检查是否为实体碰撞上下文
        if (context instanceof EntityCollisionContext) {
            EntityCollisionContext entityContext = (EntityCollisionContext) context;
            Entity entity = entityContext.m_193113_();

            // 有足够霓虹亲和力的实体可以穿过
            if (entity != null && hasSufficientNeonAffinity(entity)) {
                return Shapes.m_83040_();
            }
        }
        // 对于其他类型的碰撞上下文和没有足够霓虹亲和力的实体，方块提供完整碰撞
        return Shapes.m_83144_();
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter world, BlockPos pos) {
        return 1.0F;
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter world, BlockPos pos) {
        return 0;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }

    /**
     * ENTITYBLOCK_ANIMATED leaves drawing to the block entity's renderer instead of a baked model,
     * so the look depends on the block entity created in m_142194_.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NeonDeceptionBlockEntity(pos, state);
    }

    @Override
    public boolean supportsExternalFaceHiding(BlockState state) {
        return true;
    }

    /**
     * Decided only by testing neighborState against this block instance; level, position, own
     * state and direction are ignored.
     */
    @Override
    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighborState, Direction dir) {
        return neighborState.m_60713_(this);
    }

    /**
     * 检查实体霓虹亲和力是否足够
     * 只有NeonAffinity >= 1的实体才能穿过这个方块
     */
    private boolean hasSufficientNeonAffinity(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            // The check on the attribute value is inclusive, so 0.99 fails and exactly 1.0 passes;
            // entities that are not a LivingEntity never pass.
            double neonAffinity = livingEntity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            return neonAffinity >= 1.0;
        }
        return false;
    }

    /**
     * Returns true for every PathComputationType and does not consult the affinity check that
     * m_5939_ applies.
     */
    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return true; // 允许路径查找通过此方块
    }
}
