// Stand-in for Minecraft's Animal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /**
     * This is always false here, while Minecraft's default treats wheat as food.
     */
    public boolean m_6898_(ItemStack stack) { return false; }
    public boolean m_27593_() { return inLove > 0; }
    public boolean m_5957_() { return inLove <= 0; }
    public boolean m_7848_(Animal other) { return other != this && other.getClass() == getClass() && m_27593_() && other.m_27593_(); }
    protected boolean m_202729_() { return false; }
    @Override public boolean m_5545_(LevelAccessor level, MobSpawnType spawnType) { return true; }
    /**
     * This is always 0 here, while Minecraft scores a spot above grass at 10 and others by light
     * level.
     */
    @Override public float m_5610_(BlockPos pos, LevelReader level) { return 0.0F; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (inLove > 0) inLove--;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("InLove", inLove);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inLove = tag.m_128451_("InLove");
    }
}
