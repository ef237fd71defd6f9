// Stand-in for Minecraft's Phantom (not the game's code): the undead flyer that haunts players who do not sleep.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

public class Phantom extends Mob {
    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    @Override public MobType m_6336_() { return MobType.f_21641_; }
}
