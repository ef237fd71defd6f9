/*
 * An item that manages the amnesty points NeonCradleManager stores for the current level, with two
 * entry points: m_7203_ for use without a block target and m_6225_ for use on a clicked block.
 * Both first pass the same three checks in the same order: the feature must be enabled in config,
 * the player must meet the configured op level, and the level's dimension id must be in the
 * configured spawn dimension list. With Shift (m_6047_) in the air, or with Shift on a block that
 * is not a stored point, the code lists every point in chat and draws particle rings for points
 * within 50 blocks. A plain click on a block adds that position, and Shift on a stored point
 * removes it; either change consumes one item.
 */
package com.norlatix.lwwwwmod.item;

import com.norlatix.lwwwwmod.config.NeonCradleSpawnConfig;
import com.norlatix.lwwwwmod.util.NeonCradleManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 赦免点物品
 * - Shift+右键空气：打印赦免点列表并显示粒子
 * - 右键方块：记录赦免点并消耗该物品
 * - Shift+右键已有赦免点：移除并消耗该物品
 * 
 * 使用前检查配置的最低权限等级与维度限制
 */
public class NeonOederItem extends Item {
    /**
     * Distance in blocks for drawing particles at a listed point. It is compared squared against a
     * squared distance, so 50 becomes 2500 and no square root is needed.
     */
    private static final double PARTICLE_RANGE = 50.0;

    public NeonOederItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.RARE)
                );
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // 始终显示附魔光效
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.lwwwwmod.neon_oeder.tooltip"));
        tooltip.add(Component.m_237115_("item.lwwwwmod.neon_oeder.tooltip2"));
        super.m_7373_(stack, level, tooltip, flag);
    }

    /**
     * Never changes stored points. A failed check returns m_19100_, and every other path past the
     * client check returns m_19090_.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.m_21120_(hand);
        // Everything after this casts the player and level to their server types, so only the
        // branch where m_5776_ is false may continue.
        if (level.m_5776_()) return InteractionResultHolder.m_19090_(itemStack);

        ServerPlayer serverPlayer = (ServerPlayer) player;

        // 检查系统是否启用
        if (!NeonCradleSpawnConfig.allowAmnestyItem()) {
            serverPlayer.m_213846_(Component.m_237113_("§c系统未启用赦免功能"));
            return InteractionResultHolder.m_19100_(itemStack);
        }
        
        // 检查最低权限等级要求
        int requiredOp = NeonCradleSpawnConfig.getAmnestyRequiredOpLevel();
        // A configured level of 0 or below turns the check off. For example, 2 lets a player
        // through only if m_20310_(2) is true.
        if (requiredOp > 0 && !serverPlayer.m_20310_(requiredOp)) {
            serverPlayer.m_213846_(Component.m_237113_("§c你没有权限使用此物品"));
            return InteractionResultHolder.m_19100_(itemStack);
        }

        ServerLevel serverLevel = (ServerLevel) level;
        
        // 检查维度限制
        String dimensionId = serverLevel.m_46472_().m_135782_().toString();
        if (!NeonCradleSpawnConfig.getSpawnDimensions().contains(dimensionId)) {
            serverPlayer.m_213846_(Component.m_237113_("§c当前维度不允许赦免操作"));
            return InteractionResultHolder.m_19100_(itemStack);
        }
        
        // The manager is fetched per ServerLevel, so the list shown is only for the level the
        // player is in.
        NeonCradleManager manager = NeonCradleManager.get(serverLevel);

        if (serverPlayer.m_6047_()) {
            List<BlockPos> list = manager.getAmnestyPositions();
            if (list.isEmpty()) {
                serverPlayer.m_213846_(Component.m_237113_("§e当前维度没有设置任何赦免点"));
            } else {
                serverPlayer.m_213846_(Component.m_237113_("§a当前维度赦免点列表："));
                for (BlockPos p : list) {
                    serverPlayer.m_213846_(Component.m_237113_(String.format("§7- (%d, %d, %d)", p.m_123341_(), p.m_123342_(), p.m_123343_())));
                    
                    // 根据距离决定是否显示粒子
                    double distSq = serverPlayer.m_20275_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5);
                    // Every point gets a chat line, but only nearby ones get particles. A point 30
                    // blocks away gives 900 ≤ 2500 and is drawn; one 60 blocks away gives 3600 and
                    // is not.
                    if (distSq <= PARTICLE_RANGE * PARTICLE_RANGE) {
                        spawnAmnestyParticles(serverLevel, p);
                    }
                }
            }
            return InteractionResultHolder.m_19090_(itemStack);
        }

        // 非Shift右键空气：仅显示提示
        serverPlayer.m_213846_(Component.m_237113_("§e用法：蹲下右键空气查看赦免点列表，右键方块设置/移除赦免点"));
        return InteractionResultHolder.m_19090_(itemStack);
    }

    /**
     * Handles use on a block, and is the only path that adds or removes points.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // The client only reports success here; the manager is touched only on the server branch
        // below.
        if (level.m_5776_()) return InteractionResult.SUCCESS;

        ServerPlayer player = (ServerPlayer) context.m_43723_();
        // A null player fails before any config check or message.
        if (player == null) return InteractionResult.FAIL;

        // 检查系统是否启用
        if (!NeonCradleSpawnConfig.allowAmnestyItem()) {
            player.m_213846_(Component.m_237113_("§c系统未启用赦免功能"));
            return InteractionResult.FAIL;
        }
        
        // 检查最低权限等级要求
        int requiredOp = NeonCradleSpawnConfig.getAmnestyRequiredOpLevel();
        if (requiredOp > 0 && !player.m_20310_(requiredOp)) {
            player.m_213846_(Component.m_237113_("§c你没有权限使用此物品"));
            return InteractionResult.FAIL;
        }

        ServerLevel serverLevel = (ServerLevel) level;
        
        // 检查维度限制
        String dimensionId = serverLevel.m_46472_().m_135782_().toString();
        if (!NeonCradleSpawnConfig.getSpawnDimensions().contains(dimensionId)) {
            player.m_213846_(Component.m_237113_("§c当前维度不允许赦免操作"));
            return InteractionResult.FAIL;
        }
        
        // The stored point is the clicked block itself, not the block next to the clicked face.
        BlockPos clickedPos = context.m_8083_(); // 记录点击的方块位置（作为赦免点）
        NeonCradleManager manager = NeonCradleManager.get(serverLevel);

        if (player.m_6047_()) {
            // Shift 右键已有赦免点：移除
            boolean isOrigin = manager.getAmnestyPositions().stream().anyMatch(pos -> pos.equals(clickedPos));
            if (isOrigin) {
                // Even after a match, removal can return false. In that case no item is consumed
                // and the player sees the failure message.
                boolean removed = manager.removeAmnestyPosition(clickedPos);
                if (removed) {
                    ItemStack handItem = context.m_43722_();
                    // The item is consumed only after a confirmed removal.
                    handItem.m_41774_(1);
                    player.m_213846_(Component.m_237113_("§a已移除该赦免区域"));
                    return InteractionResult.SUCCESS;
                }
                player.m_213846_(Component.m_237113_("§c移除失败"));
                return InteractionResult.FAIL;
            }
            // Shift 右键方块但不是赦免点：打印列表与粒子
            List<BlockPos> list = manager.getAmnestyPositions();
            if (list.isEmpty()) {
                player.m_213846_(Component.m_237113_("§e当前维度没有设置任何赦免点"));
            } else {
                player.m_213846_(Component.m_237113_("§a当前维度赦免点列表："));
                for (BlockPos p : list) {
                    player.m_213846_(Component.m_237113_(String.format("§7- (%d, %d, %d)", p.m_123341_(), p.m_123342_(), p.m_123343_())));
                    
                    // 根据距离决定是否显示粒子
                    double distSq = player.m_20275_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5);
                    if (distSq <= PARTICLE_RANGE * PARTICLE_RANGE) {
                        spawnAmnestyParticles(serverLevel, p);
                    }
                }
            }
            return InteractionResult.SUCCESS;
        }

        // 普通右键点击方块：设置为赦免区域
        boolean success = manager.addAmnestyPosition(clickedPos);
        if (success) {
            // 消耗一个物品
            ItemStack handItem = context.m_43722_();
            handItem.m_41774_(1);
            // The radius shown here comes from the same getAmnestyRadius value that
            // spawnAmnestyParticles uses for its rings.
            player.m_213846_(Component.m_237113_("§a已在此处设立赦免区域，半径 " + NeonCradleSpawnConfig.getAmnestyRadius() + " 格内将不会生成霓光摇篮曲"));
            return InteractionResult.SUCCESS;
        }
        int max = NeonCradleSpawnConfig.getMaxAmnestyPositions();
        player.m_213846_(Component.m_237113_("§c设置失败：可能已达上限（" + max + "个）或重复位置"));
        return InteractionResult.FAIL;
    }

    /**
     * Draws four layers, from the point's y up to y+3. Each layer has 36 particles on a circle of
     * the configured radius around the block centre and 12 random particles inside that circle. A
     * vertical line of 20 particles marks the centre, so each call sends 4 × (36 + 12) + 20 = 212
     * particles.
     */
    private void spawnAmnestyParticles(ServerLevel level, BlockPos pos) {
        // 使用配置的赦免半径
        int radius = NeonCradleSpawnConfig.getAmnestyRadius();
        
        // 在整个赦免区域内生成粒子（圆柱形）
        // Y轴范围：从赦免点所在高度到其上方3格
        int minY = pos.m_123342_();
        // The bound is inclusive, so the loop runs four layers.
        int maxY = pos.m_123342_() + 3;
        
        for (int y = minY; y <= maxY; y++) {
            // 在每个高度层生成边界粒子
            for (int i = 0; i < 36; i++) {
                // The 36 steps are 10° apart. For example, i = 9 gives π/2, which puts the
                // particle at x offset 0 and z offset equal to the radius.
                double angle = 2 * Math.PI * i / 36;
                double xOffset = Math.cos(angle) * radius;
                double zOffset = Math.sin(angle) * radius;
                
                double px = pos.m_123341_() + 0.5 + xOffset;
                double pz = pos.m_123343_() + 0.5 + zOffset;
                double py = y + 0.5;
                
                level.m_8767_(ParticleTypes.f_123810_, px, py, pz, 1, 0, 0, 0, 0);
            }
            
            // 在该层生成一些随机粒子来填充区域
            for (int i = 0; i < 12; i++) {
                double angle = 2 * Math.PI * Math.random();
                // Taking the square root of the random fraction spreads points evenly over the
                // disc's area. Without it they would cluster near the centre.
                double dist = radius * Math.sqrt(Math.random());
                double xOffset = Math.cos(angle) * dist;
                double zOffset = Math.sin(angle) * dist;
                
                double px = pos.m_123341_() + 0.5 + xOffset;
                double pz = pos.m_123343_() + 0.5 + zOffset;
                // Random height within [y+0.3, y+0.7) in each layer.
                double py = y + 0.3 + Math.random() * 0.4;
                
                level.m_8767_(ParticleTypes.f_123748_, px, py, pz, 1, 0, 0.1, 0, 0);
            }
        }
        
        // 在中心向上生成一条明显的线，提示赦免点位置
        for (int i = 0; i < 20; i++) {
            // For i from 0 to 19, py runs from y+0.5 to y+4.3, rising above the top ring layer.
            double py = pos.m_123342_() + 0.5 + i * 0.2;
            level.m_8767_(ParticleTypes.f_123810_, 
                pos.m_123341_() + 0.5, py, pos.m_123343_() + 0.5, 1, 0, 0.05, 0, 0);
        }
    }
}
