// Stand-in for Minecraft's AgeableMob (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /**
     * Always null here; the game declares this abstract, so each breeding subclass must supply
     * one.
     */
    @Nullable public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) { return null; }
    public void m_146762_(int age) { this.age = age; }
    @Override public boolean m_6162_() { return age < 0; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!m_9236_().f_46443_ && age != 0) m_146762_(age < 0 ? age + 1 : age - 1);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", age);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        age = tag.m_128451_("Age");
    }
}
