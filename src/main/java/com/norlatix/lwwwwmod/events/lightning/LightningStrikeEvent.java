/*
 * Carries a lightning strike between two points on the Forge event bus, with its caster and
 * duration, flags for reaction-triggered and magic strikes, and an optional attacker. The shorter
 * constructors chain into the full one and fill in defaults for the values they omit, and all
 * fields are final.
 */
package com.norlatix.lwwwwmod.events.lightning;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Event;

public class LightningStrikeEvent extends Event {

    private final LivingEntity caster;

    private final Vec3 startPos;

    private final Vec3 endPos;

    private final int duration;

    private final boolean fromReaction;

    private final boolean isMagic;

    private final LivingEntity attacker;

    public LightningStrikeEvent(
            LivingEntity caster,
            Vec3 startPos,
            Vec3 endPos,
            int duration
    ) {
        // Sets fromReaction and isMagic to false and attacker to null.
        this(caster, startPos, endPos, duration, false, false, null);
    }

    public LightningStrikeEvent(
            LivingEntity caster,
            Vec3 startPos,
            Vec3 endPos,
            int duration,
            boolean fromReaction
    ) {
        // Keeps the given fromReaction but still sets isMagic to false and attacker to null.
        this(caster, startPos, endPos, duration, fromReaction, false, null);
    }

    public LightningStrikeEvent(
            LivingEntity caster,
            Vec3 startPos,
            Vec3 endPos,
            int duration,
            boolean fromReaction,
            boolean isMagic,
            LivingEntity attacker
    ) {
        this.caster = caster;
        this.startPos = startPos;
        this.endPos = endPos;
        this.duration = duration;
        this.fromReaction = fromReaction;
        this.isMagic = isMagic;
        this.attacker = attacker;
    }

    public LivingEntity getCaster() { return caster; }

    public Vec3 getStartPos() { return startPos; }

    public Vec3 getEndPos() { return endPos; }

    public int getDuration() { return duration; }

    public boolean isFromReaction() { return fromReaction; }

    public boolean isMagic() {
        return isMagic;
    }

    /**
     * Returns null for events built through either shorter constructor, so listeners must check it
     * before use.
     */
    public LivingEntity getAttacker() {
        return attacker;
    }
}
