/*
 * Sends entities between the overworld and UNIVERSE_41. When an entity is inside an active portal
 * on the server, the code picks the other side and asks Universe41Bootstrap whether entry may go
 * ahead. If so, the entity changes dimension through a Portal41Teleporter.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.dimension.Portal41Teleporter;
import com.norlatix.lwwwwmod.dimension.Universe41Bootstrap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * 红色传送门：主世界与 41 号维度之间往返。ACTIVE 默认开启，只有 Portal41Teleporter 会关闭它
 */
public class RedPortalBlock extends Block {
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public RedPortalBlock() {
        // No collision, so entities can stand inside it. Negative hardness makes it impossible to
        // mine, resistance is very high against explosions, and it gives light level 11.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60910_()
                .m_60913_(-1.0F, 3600000.0F)
                .m_222994_()
                .m_60918_(SoundType.f_56744_)
                .m_60953_((state) -> 11));
        // Active by default; this class never turns it off.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(ACTIVE, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ACTIVE);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.f_46443_ || !state.m_61143_(ACTIVE)) {
            return;
        }
        // Riders, mounts and entities that refuse a dimension change are skipped.
        if (entity.m_20159_() || entity.m_20160_() || !entity.m_6072_()) {
            return;
        }
        // From UNIVERSE_41 the target is the overworld; from any other dimension, including the
        // nether, it is UNIVERSE_41.
        ResourceKey<Level> targetKey = level.m_46472_().equals(ModDimensions.UNIVERSE_41) ? Level.f_46428_ : ModDimensions.UNIVERSE_41;
        // The server returns null if it holds no such level, and then nothing happens.
        ServerLevel target = ((ServerLevel) level).m_7654_().m_129880_(targetKey);
        // 41 号维度未生成完时 requestEntry 会让实体排队，生成后由 Universe41Bootstrap 放行
        if (target != null && Universe41Bootstrap.requestEntry(entity, target)) {
            entity.changeDimension(target, new Portal41Teleporter());
        }
    }
}
