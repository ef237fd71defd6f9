/*
 * Stores spears as one block holding several spears that share a single horizontal facing, each at
 * its own offset within the block. addSpearToBlock is the entry point: it turns a position where
 * m_60795_() is true into this block, or adds to an existing one with the same facing, and
 * converts the hit position into 0–15 offsets that SpearBlockEntity keeps per spear. Outline and
 * collision shapes are rebuilt on every query by rotating one north-facing spear shape and
 * shifting one copy per stored spear. Every spear is dropped and the block removed when m_46859_
 * is true for the position it faces, or when a player uses it empty-handed.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.blockentity.SpearBlockEntity;
import com.norlatix.lwwwwmod.init.BlockInit;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class SpearBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Offsets are in sixteenths of a block; 8 and 5 are the defaults, and the shape and render
     * maths subtract them, so a default spear gets no shift.
     */
    public static final IntegerProperty OFFSET_X = IntegerProperty.m_61631_("offset_x", 0, 15);
    public static final IntegerProperty OFFSET_Y = IntegerProperty.m_61631_("offset_y", 0, 15);

    // 矛杆形状（北方向）
    private static final VoxelShape BASE_SHAPE = Block.m_49796_(7.19,4.49,-0.11, 8.41,5.71,17.11);
    // 矛尖形状（北方向）
    private static final VoxelShape TIP_SHAPE = Block.m_49796_(7.6,4.9,-1.8, 8.4,5.7,0.2);

    // 预计算北方向的完整形状
    private static final VoxelShape SINGLE_SPEAR_SHAPE_NORTH = Shapes.m_83110_(BASE_SHAPE, TIP_SHAPE);

    public SpearBlock(Properties properties) {
        super(properties);
        // 默认朝向北，使用默认偏移量
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(OFFSET_X, 8)  // 默认X偏移量（中心）
                .m_61124_(OFFSET_Y, 5)); // 默认Y偏移量
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed block gets its own SpearBlockEntity, which holds the list of spears read by
        // the shape and drop code.
        return new SpearBlockEntity(pos, state);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be listed here, because every later m_61124_ call in this
        // class sets them on states of this block.
        builder.m_61104_(f_54117_, OFFSET_X, OFFSET_Y);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction direction = context.m_8125_();
        // Placing through an item context only picks up the facing and resets the offsets; offsets
        // from the hit position are applied by addSpearToBlock instead.
        return this.m_49966_()
                .m_61124_(f_54117_, direction)
                .m_61124_(OFFSET_X, 8)
                .m_61124_(OFFSET_Y, 5);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // 返回所有矛的合并形状
        return getCollisionShapeForAllSpears(state, level, pos);
    }

    /**
     * 获取所有矛的合并碰撞形状
     */
    private VoxelShape getCollisionShapeForAllSpears(BlockState state, BlockGetter level, BlockPos pos) {
        // Every spear uses the block's single facing; only the offsets differ per spear.
        Direction facing = state.m_61143_(f_54117_);
        VoxelShape combinedShape = Shapes.m_83040_();

        // 从BlockEntity获取所有矛数据
        if (level.m_7702_(pos) instanceof SpearBlockEntity spearBlockEntity) {
            List<SpearBlockEntity.SpearData> spears = spearBlockEntity.getSpears();
            if (spears.isEmpty()) {
                // 如果没有矛数据，使用方块状态中的偏移量
                return createSpearShape(facing, state.m_61143_(OFFSET_X), state.m_61143_(OFFSET_Y));
            }

            for (SpearBlockEntity.SpearData spear : spears) {
                VoxelShape spearShape = createSpearShape(facing, spear.getOffsetX(), spear.getOffsetY());
                // Starting from the m_83040_ shape and unioning keeps spears at different offsets
                // as separate boxes in one shape.
                combinedShape = Shapes.m_83110_(combinedShape, spearShape);
            }
        } else {
            // 如果BlockEntity不存在，使用方块状态中的偏移量
            combinedShape = createSpearShape(facing, state.m_61143_(OFFSET_X), state.m_61143_(OFFSET_Y));
        }

        return combinedShape;
    }

    /**
     * 创建单个矛的形状
     */
    private VoxelShape createSpearShape(Direction facing, int offsetX, int offsetY) {
        // 获取预计算的基础形状（基于北方向）
        VoxelShape baseShape = getBaseShapeForDirection(facing);

        // 计算偏移量（单位：方块）
        double dx = 0, dy = 0, dz = 0;
        // Example: offsetX 12 gives (12 − 8) / 16 = 0.25 block, and offsetY 5 gives 0, so the
        // spear moves a quarter block sideways at its default height.
        double offsetXNorm = (offsetX - 8) / 16.0;
        double offsetYNorm = (offsetY - 5) / 16.0;

        // North and south spears slide along x, east and west ones along z; y always follows
        // offsetY, and any other facing leaves dx and dz at zero.
        switch (facing) {
            case NORTH:
                dx = offsetXNorm;
                dy = offsetYNorm;
                break;
            case SOUTH:
                dx = offsetXNorm;
                dy = offsetYNorm;
                break;
            case EAST:
                dz = offsetXNorm;
                dy = offsetYNorm;
                break;
            case WEST:
                dz = offsetXNorm;
                dy = offsetYNorm;
                break;
        }

        return baseShape.m_83216_(dx, dy, dz);
    }

    /**
     * 获取预计算的基础形状
     */
    private VoxelShape getBaseShapeForDirection(Direction direction) {
        // 从预计算的北方向形状开始
        if (direction == Direction.NORTH) {
            // North is the shape's own frame, so it is returned with no rotation.
            return SINGLE_SPEAR_SHAPE_NORTH;
        }

        // 对于其他方向，使用简单的旋转逻辑
        VoxelShape[] buffer = {SINGLE_SPEAR_SHAPE_NORTH, Shapes.m_83040_()};
        // Adding 4 before the modulo keeps the count in 0–3 even when the m_122416_ difference is
        // negative; a difference of −1 gives 3 quarter turns.
        int times = (direction.m_122416_() - Direction.NORTH.m_122416_() + 4) % 4;

        for (int i = 0; i < times; i++) {
            // The lambda cannot assign to local variables, so the two-slot array carries the input
            // shape and the growing result between passes.
            buffer[0].m_83286_((minX, minY, minZ, maxX, maxY, maxZ) -> {
                // 围绕Y轴旋转
                double newMinX = 1 - maxZ;
                double newMinZ = minX;
                double newMaxX = 1 - minZ;
                double newMaxZ = maxX;

                // Values are multiplied by 16 so they are in the same units as the BASE_SHAPE and
                // TIP_SHAPE constants passed to this call.
                buffer[1] = Shapes.m_83110_(buffer[1],
                        Block.m_49796_(newMinX*16, minY*16, newMinZ*16,
                                newMaxX*16, maxY*16, newMaxZ*16));
            });

            // The rotated result becomes the next pass's input, and the accumulator is emptied so
            // boxes from the last pass are not counted twice.
            buffer[0] = buffer[1];
            buffer[1] = Shapes.m_83040_();
        }

        return buffer[0];
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // 碰撞箱与轮廓形状相同
        return this.m_5940_(state, level, pos, context);
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // 移除剔除形状以确保方块能够渲染
        return Shapes.m_83040_();
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // 全部使用BER自定义渲染，以支持多个矛和独立偏移
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * 根据点击位置创建带偏移量的方块状态
     */
    public static BlockState createStateWithOffset(BlockState originalState, Vec3 hitPos, Direction facing) {
        // 计算方块内的相对位置
        double relativeX = hitPos.f_82479_ - Math.floor(hitPos.f_82479_);
        double relativeY = hitPos.f_82480_ - Math.floor(hitPos.f_82480_);
        double relativeZ = hitPos.f_82481_ - Math.floor(hitPos.f_82481_);

        int offsetX, offsetY;

        switch (facing) {
            case NORTH:
            case SOUTH:
                offsetX = (int)(relativeX * 16);
                offsetY = (int)(relativeY * 16);
                break;

            case EAST:
            case WEST:
                offsetX = (int)(relativeZ * 16);
                offsetY = (int)(relativeY * 16);
                break;
            // Non-horizontal facings fall back to the default offsets 8 and 5.
            default:
                offsetX = 8;
                offsetY = 5;
                break;
        }

        // 限制偏移范围
        offsetX = Math.max(0, Math.min(15, offsetX));
        offsetY = Math.max(0, Math.min(15, offsetY));

        return originalState
                .m_61124_(f_54117_, facing)
                .m_61124_(OFFSET_X, offsetX)
                .m_61124_(OFFSET_Y, offsetY);
    }

    /**
     * 添加矛到方块
     * 如果方块已经是SpearBlock，则添加到BlockEntity
     * 如果是空气，则转换为SpearBlock
     */
    public static boolean addSpearToBlock(Level level, BlockPos pos, Direction facing, ItemStack spearItem, Vec3 hitPos) {
        BlockState existingState = level.m_8055_(pos);

        // 如果已经是SpearBlock
        if (existingState.m_60734_() instanceof SpearBlock) {
            // 检查朝向是否匹配
            if (existingState.m_61143_(f_54117_) == facing) {
                // 获取BlockEntity并添加矛
                if (level.m_7702_(pos) instanceof SpearBlockEntity spearBlockEntity) {
                    // 计算偏移量
                    int offsetX = calculateOffsetX(hitPos, facing);
                    int offsetY = calculateOffsetY(hitPos);

                    // 添加矛到BlockEntity
                    boolean success = spearBlockEntity.addSpear(spearItem, offsetX, offsetY);
                    if (success) {
                        // The state is passed unchanged as both old and new, with flag 3, because
                        // only the entity's list changed.
                        level.m_7260_(pos, existingState, existingState, 3);
                        return true;
                    }
                }
            }
            // Also reached when the entity is missing or addSpear returns false.
            return false;
        }

        // 如果是空气
        if (existingState.m_60795_()) {
            // The state is set before the entity lookup, because the entity at pos only exists
            // once this block is there.
            BlockState newState = createStateWithOffset(
                    BlockInit.SPEAR_BLOCK.get().m_49966_(),
                    hitPos,
                    facing
            );

            level.m_7731_(pos, newState, 3);

            // 获取BlockEntity并添加矛
            if (level.m_7702_(pos) instanceof SpearBlockEntity spearBlockEntity) {
                int offsetX = calculateOffsetX(hitPos, facing);
                int offsetY = calculateOffsetY(hitPos);

                boolean success = spearBlockEntity.addSpear(spearItem, offsetX, offsetY);
                if (success) {
                    level.m_7260_(pos, newState, newState, 3);
                    return true;
                }
            }
        }

        // Any position that is neither a spear block nor one where m_60795_() is true accepts no
        // spear.
        return false;
    }

    /**
     * 计算X偏移量
     */
    public static int calculateOffsetX(Vec3 hitPos, Direction facing) {
        // Same axis choice as createStateWithOffset but without the clamp; a hit at z = 5.5 on an
        // east-facing spear returns 8.
        double relativeX = hitPos.f_82479_ - Math.floor(hitPos.f_82479_);
        double relativeZ = hitPos.f_82481_ - Math.floor(hitPos.f_82481_);

        switch (facing) {
            case NORTH:
            case SOUTH:
                return (int)(relativeX * 16);
            case EAST:
            case WEST:
                return (int)(relativeZ * 16);
            default:
                return 8;
        }
    }

    /**
     * 计算Y偏移量
     */
    public static int calculateOffsetY(Vec3 hitPos) {
        double relativeY = hitPos.f_82480_ - Math.floor(hitPos.f_82480_);
        // Example: a hit 0.7 into the block gives (int) 11.2 = 11.
        return (int)(relativeY * 16);
    }

    /**
     * 获取渲染偏移（用于BER渲染）
     */
    public Vec3 getRenderOffset(BlockState state) {
        // Reads only the state's offsets, not the per-spear entries, and returns the shift in
        // block units; offsetY 13 gives dy = 0.5.
        Direction facing = state.m_61143_(f_54117_);
        int offsetX = state.m_61143_(OFFSET_X);
        int offsetY = state.m_61143_(OFFSET_Y);

        double dx = 0, dy = 0, dz = 0;
        double offsetXNorm = (offsetX - 8) / 16.0;
        double offsetYNorm = (offsetY - 5) / 16.0;

        switch (facing) {
            case NORTH:
                dx = offsetXNorm;
                dy = offsetYNorm;
                dz = 0;
                break;
            case SOUTH:
                dx = offsetXNorm;
                dy = offsetYNorm;
                dz = 0;
                break;
            case EAST:
                dx = 0;
                dy = offsetYNorm;
                dz = offsetXNorm;
                break;
            case WEST:
                dx = 0;
                dy = offsetYNorm;
                dz = offsetXNorm;
                break;
        }

        return new Vec3(dx, dy, dz);
    }

    /**
     * 检查插入点是否空气，如果是则掉落矛并移除方块
     */
    private void checkInsertionPointAndDropIfAir(BlockState state, Level level, BlockPos pos) {
        // Only the side where f_46443_ is false drops items and removes the block.
        if (level.f_46443_) return; // 客户端不处理

        Direction facing = state.m_61143_(f_54117_);
        // 计算插入点的相邻位置（矛插入方向的相邻位置）
        BlockPos insertionPos = pos.m_121945_(facing);

        // 如果插入点是空气，则掉落矛并移除方块
        if (level.m_46859_(insertionPos)) {
            dropSpearItemWithNBT(level, pos);
            level.m_7471_(pos, false);
        }
    }

    /**
     * 方块邻居改变时调用（用于检测插入点变为空气）
     */
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        // Re-checked after every neighbour change, so the spears fall once the faced position
        // passes m_46859_.
        checkInsertionPointAndDropIfAir(state, level, pos);
    }

    /**
     * 方块被放置时调用
     */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // The same check on placement removes a spear block placed facing a position where
        // m_46859_ is already true.
        checkInsertionPointAndDropIfAir(state, level, pos);
    }

    /**
     * 掉落单个矛物品
     */
    private void dropSpearItem(Level level, BlockPos pos, ItemStack itemStack) {
        ItemEntity itemEntity = new ItemEntity(level,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                itemStack);

        // 添加随机速度
        itemEntity.m_20334_(
                level.f_46441_.m_188583_() * 0.05,
                level.f_46441_.m_188583_() * 0.05 + 0.2,
                level.f_46441_.m_188583_() * 0.05
        );

        level.m_7967_(itemEntity);
    }

    /**
     * 掉落所有矛物品
     */
    private void dropSpearItemWithNBT(Level level, BlockPos pos) {
        if (level.m_7702_(pos) instanceof SpearBlockEntity spearBlockEntity) {
            // 获取所有矛数据
            List<SpearBlockEntity.SpearData> spears = spearBlockEntity.getSpears();

            if (!spears.isEmpty()) {
                // 为每一支矛掉落一个物品
                for (SpearBlockEntity.SpearData spear : spears) {
                    dropSpearItem(level, pos, spear.getItemStack());
                }
                // 清空所有矛
                spearBlockEntity.clearSpears();
            } else {
                // 如果没有矛数据，尝试从NBT数据掉落
                CompoundTag itemNBT = spearBlockEntity.getItemNBT();
                net.minecraft.world.item.ItemStack spearItemStack;

                // An empty list still drops exactly one spear: rebuilt from the stored tag with
                // its count forced to 1, or a plain SPEAR_ITEM when m_128456_() is true.
                if (!itemNBT.m_128456_()) {
                    spearItemStack = net.minecraft.world.item.ItemStack.m_41712_(itemNBT);
                    spearItemStack.m_41764_(1);
                } else {
                    // 如果没有NBT，创建默认矛物品
                    spearItemStack = new net.minecraft.world.item.ItemStack(
                            com.norlatix.lwwwwmod.init.ItemInit.SPEAR_ITEM.get(),
                            1);
                }

                dropSpearItem(level, pos, spearItemStack);
            }
        } else {
            // 如果BlockEntity不存在，创建默认矛物品
            net.minecraft.world.item.ItemStack spearItemStack = new net.minecraft.world.item.ItemStack(
                    com.norlatix.lwwwwmod.init.ItemInit.SPEAR_ITEM.get(),
                    1);
            // With no entity, one default spear is dropped whatever the block held.
            dropSpearItem(level, pos, spearItemStack);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // On the side where f_46443_ is true, SUCCESS is returned at once; the drop and removal
        // happen on the other side.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        ItemStack heldItem = player.m_21120_(hand);
        // Only an empty hand pulls the spears out; any held item returns PASS and leaves the block
        // unchanged.
        if (heldItem.m_41619_()) {
            dropSpearItemWithNBT(level, pos);
            level.m_7471_(pos, false);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    /**
     * 处理方块被移除时的行为
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // 方块被替换为其他方块时，确保BlockEntity被正确移除
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof SpearBlockEntity) {
            level.m_46747_(pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
