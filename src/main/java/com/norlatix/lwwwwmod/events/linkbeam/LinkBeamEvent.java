/*
 * Forge event that carries a beam's casting entity, its target list and its duration in ticks, all
 * fixed when it is constructed and read back through getters.
 */
package com.norlatix.lwwwwmod.events.linkbeam;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class LinkBeamEvent extends Event {
    private final LivingEntity caster; // 发射激光的实体
    private final List<LivingEntity> targets; // 激光目标列表
    private final int duration; // 激光持续时间（tick）

    public LinkBeamEvent(LivingEntity caster, List<LivingEntity> targets, int duration) {
        this.caster = caster;
        // The list is kept by reference, not copied, so later changes to the caller's list show
        // through getTargets.
        this.targets = targets;
        this.duration = duration;
    }

    // 获取发射激光的实体
    public LivingEntity getCaster() {
        return caster;
    }

    // 获取激光目标列表
    public List<LivingEntity> getTargets() {
        return targets;
    }

    // 获取激光持续时间
    public int getDuration() {
        return duration;
    }
}
