/*
 * Marks a slime that has a registered conversion target by writing FLAG with true into its
 * persistent data. Non-slimes and slimes without a target are left untouched, so a repeated call
 * only rewrites the same flag.
 */
package com.norlatix.lwwwwmod.events;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Slime;

/**
 * 霓虹史莱姆分裂抑制工具。
 *
 * <p>为即将被转化的史莱姆写入标记，用于阻止其在转化时分裂。</p>
 */
public final class NeonSlimeSplitPrevention {
    public static final String FLAG = "lwwwwmod:prevent_slime_split_on_conversion";

    private NeonSlimeSplitPrevention() {
    }

    /**
     * 在即将进入转化流程前调用，将存在转化目标的史莱姆标记为禁止分裂状态。
     */
    public static void markForConversion(LivingEntity entity) {
        if (!(entity instanceof Slime)) {
            return;
        }
        // A null from the registry means no conversion applies, so no flag is written.
        if (NeonInfectedConversionRegistry.getConversionTarget(entity) == null) {
            return;
        }
        entity.getPersistentData().m_128379_(FLAG, true);
    }
}
