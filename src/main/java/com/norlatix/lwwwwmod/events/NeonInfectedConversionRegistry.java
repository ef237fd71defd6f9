/*
 * Maps a dying mob to the NEON_INFECTED entity type it should become, and tests whether a mob
 * meets the conversion condition. CONVERSIONS is scanned in order, and the first row wins when its
 * source type matches by identity and its predicate accepts the entity. The creeper, skeleton and
 * slime death handlers use that lookup to choose what to spawn.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.monster.Slime;

public final class NeonInfectedConversionRegistry {
    /**
     * Immutable table whose rows for any one source type exclude each other through their
     * predicates. For example, an f_20526_ Slime with m_33632_ of 2 matches only the MEDIUM row,
     * while one with 3 matches no row at all. Targets are Suppliers, so EntityRegister entries are
     * read only when a row matches, not when the list is built.
     */
    private static final List<Conversion> CONVERSIONS = List.of(
            new Conversion(
                    EntityType.f_20501_,
                    entity -> !(entity instanceof Mob mob && mob.m_6162_()),
                    () -> EntityRegister.NEON_INFECTED_ZOMBIE.get()
            ),
            new Conversion(
                    EntityType.f_20501_,
                    entity -> entity instanceof Mob mob && mob.m_6162_(),
                    () -> EntityRegister.NEON_INFECTED_BABY_ZOMBIE.get()
            ),
            new Conversion(
                    EntityType.f_20524_,
                    entity -> true,
                    () -> EntityRegister.NEON_INFECTED_SKELETON.get()
            ),
            new Conversion(
                    EntityType.f_20558_,
                    entity -> true,
                    () -> EntityRegister.NEON_INFECTED_CREEPER.get()
            ),
            new Conversion(
                    EntityType.f_20526_,
                    entity -> entity instanceof Slime slime && slime.m_33632_() == 1,
                    () -> EntityRegister.NEON_INFECTED_SLIME_SMALL.get()
            ),
            new Conversion(
                    EntityType.f_20526_,
                    entity -> entity instanceof Slime slime && slime.m_33632_() == 2,
                    () -> EntityRegister.NEON_INFECTED_SLIME_MEDIUM.get()
            ),
            new Conversion(
                    EntityType.f_20526_,
                    entity -> entity instanceof Slime slime && slime.m_33632_() == 4,
                    () -> EntityRegister.NEON_INFECTED_SLIME_LARGE.get()
            )
    );

    private NeonInfectedConversionRegistry() {
    }

    /**
     * Returns null when no row matches; the callers treat that as nothing to spawn.
     */
    public static EntityType<? extends Mob> getConversionTarget(LivingEntity entity) {
        EntityType<?> sourceType = entity.m_6095_();
        for (Conversion conversion : CONVERSIONS) {
            if (conversion.sourceType() == sourceType && conversion.predicate().test(entity)) {
                return conversion.target().get();
            }
        }
        return null;
    }

    /**
     * NeonConversionEffects.hasAny being true is enough on its own. Otherwise the mob needs a
     * NEON_AFFINITY instance with a value of at least 1.0, and a mob without that attribute yields
     * false.
     */
    public static boolean isConversionConditionMet(LivingEntity entity) {
        if (NeonConversionEffects.hasAny(entity)) {
            return true;
        }

        AttributeInstance neonAffinity = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        return neonAffinity != null && neonAffinity.m_22135_() >= 1.0D;
    }

    public record Conversion(
            EntityType<?> sourceType,
            Predicate<LivingEntity> predicate,
            Supplier<EntityType<? extends Mob>> target
    ) {
    }
}
