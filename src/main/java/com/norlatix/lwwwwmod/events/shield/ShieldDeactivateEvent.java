/*
 * Event posted by ShieldEventHandler when a shield ends, either on expiry or by forced
 * deactivation, naming the entity.
 */
package com.norlatix.lwwwwmod.events.shield;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class ShieldDeactivateEvent extends Event {
    private final LivingEntity entity;

    public ShieldDeactivateEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() { return entity; }
}
