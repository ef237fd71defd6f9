// Stand-in for Minecraft's Cat (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_7378_(CompoundTag tag) { super.m_7378_(tag); }
}
