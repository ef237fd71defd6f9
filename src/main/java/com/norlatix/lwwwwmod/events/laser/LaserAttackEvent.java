/*
 * Carries one laser attack's data on the Forge event bus for listeners to read: its source entity,
 * start point, direction, range, beam width and duration.
 */
package com.norlatix.lwwwwmod.events.laser;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Event;

public class LaserAttackEvent extends Event {

    private final LivingEntity source;

    private final Vec3 startPos;

    private final Vec3 direction;

    private final double range;

    private final double beamWidth;

    private final int duration;

    /**
     * Stores each argument as given, with no checks, so null vectors or a zero or negative range,
     * width or duration reach listeners unchanged; every field is final, so the values cannot
     * change after construction.
     */
    public LaserAttackEvent(LivingEntity source, Vec3 startPos, Vec3 direction,
                            double range, double beamWidth, int duration) {
        this.source = source;
        this.startPos = startPos;
        this.direction = direction;
        this.range = range;
        this.beamWidth = beamWidth;
        this.duration = duration;
    }

    public LivingEntity getSource() {
        return source;
    }

    public Vec3 getStartPos() {
        return startPos;
    }

    public Vec3 getDirection() {
        return direction;
    }

    public double getRange() {
        return range;
    }

    public double getBeamWidth() {
        return beamWidth;
    }

    public int getDuration() {
        return duration;
    }
}
