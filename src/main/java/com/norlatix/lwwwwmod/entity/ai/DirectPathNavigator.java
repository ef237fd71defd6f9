package com.norlatix.lwwwwmod.entity.ai;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.level.Level;

/**
 * Navigation for flying mobs that builds no path: every move request goes straight to the move
 * control as a wanted position.
 */
public class DirectPathNavigator extends FlyingPathNavigation {
    private final Mob mob;

    public DirectPathNavigator(Mob mob, Level level) {
        super(mob, level);
        this.mob = mob;
    }

    @Override
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.mob.m_21566_().m_6849_(x, y, z, speed);
        return true;
    }

    @Override
    public boolean m_5624_(Entity entity, double speed) {
        return this.m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }
}
