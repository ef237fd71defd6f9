// Stand-in for Minecraft's DamageTypeTags (not the game's code): only the members lwwwwmod uses.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> f_268524_ = tag("is_projectile");
    public static final TagKey<DamageType> f_268725_ = tag("is_explosion");
    public static final TagKey<DamageType> f_268738_ = tag("bypasses_invulnerability");
    public static final TagKey<DamageType> f_268745_ = tag("is_fire");
    public static final TagKey<DamageType> f_273918_ = tag("bypasses_cooldown");

    private static TagKey<DamageType> tag(String name) { return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(name)); }
}
