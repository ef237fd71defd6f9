package com.norlatix.lwwwwmod.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor interface for Player class to access sleepCounter field
 */
@Mixin(Player.class)
public interface PlayerAccessor {
    /**
     * Mixin generates both bodies. The string must match the field name in Player at runtime.
     */
    @Accessor("sleepCounter")
    void setSleepCounter(int counter);
    
    @Accessor("sleepCounter")
    int getSleepCounter();
}
