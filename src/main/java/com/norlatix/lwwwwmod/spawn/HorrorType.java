/*
 * Lists the horror kinds that can be spawned, each constant tying a registered entity type to a
 * factory, a display name and a type lookup. HorrorSpawnManager calls createEntity twice per
 * attempt, first for a collision probe and then for the entity it adds to the level.
 */
package com.norlatix.lwwwwmod.spawn;

import com.norlatix.lwwwwmod.EntityRegister;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

public enum HorrorType {
    WAYFARER(EntityRegister.WAYFARER_ENTITY) {
        @Override
        public LivingEntity createEntity(ServerLevel level) {
            // Resolves the registry object each time it is called instead of keeping the type.
            return EntityRegister.WAYFARER_ENTITY.get().m_20615_(level);
        }
        @Override
        public String getName() {
            return "陌路旅人";
        }
        @Override
        public EntityType<? extends LivingEntity> getEntityType() {
            return EntityRegister.WAYFARER_ENTITY.get();
        }
    },
    TWIST_AROUND(EntityRegister.TWIST_AROUND) {
        @Override
        public LivingEntity createEntity(ServerLevel level) {
            return EntityRegister.TWIST_AROUND.get().m_20615_(level);
        }
        @Override
        public String getName() {
            return "“扭来扭去”";
        }
        @Override
        public EntityType<? extends LivingEntity> getEntityType() {
            return EntityRegister.TWIST_AROUND.get();
        }
    };

    /**
     * Handle passed in by each constant; the constant bodies read EntityRegister directly rather
     * than using this field.
     */
    private final RegistryObject<? extends EntityType<? extends LivingEntity>> entityTypeRegistry;

    HorrorType(RegistryObject<? extends EntityType<? extends LivingEntity>> entityTypeRegistry) {
        this.entityTypeRegistry = entityTypeRegistry;
    }

    public RegistryObject<? extends EntityType<? extends LivingEntity>> getEntityTypeRegistry() {
        return entityTypeRegistry;
    }

    /**
     * Each constant supplies its own body; HorrorSpawnManager treats a null result as a skipped
     * attempt.
     */
    public abstract LivingEntity createEntity(ServerLevel level);
    public abstract String getName();
    public abstract EntityType<? extends LivingEntity> getEntityType();
}
