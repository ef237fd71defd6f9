/*
 * Builds damage sources credited to an attacker entity. Each one looks up a damage type in that
 * entity's level registry and pairs it with the entity. The four factories differ only in the type
 * key they request.
 */
package com.norlatix.lwwwwmod.util;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;

/**
 * 模组自定义DamageSource工具类
 * 提供源自实体的标准伤害来源
 */
public class ModDamageSources {
    /**
     * 源自实体的灼烧伤害源
     */
    public static DamageSource entityFire(Entity attacker) {
        // The type is resolved through the attacker's level on every call rather than cached. The
        // attacker is the single entity argument, so it serves as both the direct and the causing
        // entity.
        return new DamageSource(
                attacker.m_9236_().m_9598_()
                        .m_175515_(Registries.f_268580_)
                        .m_246971_(DamageTypes.f_268468_),
                attacker
        );
    }

    /**
     * 源自实体的寒冷伤害源
     */
    public static DamageSource entityFrost(Entity attacker) {
        // Same lookup as entityFire with a different damage type key.
        return new DamageSource(
                attacker.m_9236_().m_9598_()
                        .m_175515_(Registries.f_268580_)
                        .m_246971_(DamageTypes.f_268444_),
                attacker
        );
    }

    /**
     * 源自实体的雷电伤害源
     */
    public static DamageSource entityLightning(Entity attacker) {
        // Same lookup again, differing only in the type key.
        return new DamageSource(
                attacker.m_9236_().m_9598_()
                        .m_175515_(Registries.f_268580_)
                        .m_246971_(DamageTypes.f_268450_),
                attacker
        );
    }

    /**
     * 源自实体的魔法伤害源
     */
    public static DamageSource entityMagic(Entity attacker) {
        // Same lookup again, differing only in the type key.
        return new DamageSource(
                attacker.m_9236_().m_9598_()
                        .m_175515_(Registries.f_268580_)
                        .m_246971_(DamageTypes.f_268515_),
                attacker
        );
    }
}
