/*
 * Event carrying the entity whose shield is being switched on and how long it lasts, in server
 * ticks as ShieldEventHandler counts it down.
 */
package com.norlatix.lwwwwmod.events.shield;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class ShieldActivateEvent extends Event {
    private final LivingEntity entity;
    private final int duration;

    public ShieldActivateEvent(LivingEntity entity, int duration) {
        this.entity = entity;
        this.duration = duration;
    }

    public LivingEntity getEntity() { return entity; }
    public int getDuration() { return duration; }
}
