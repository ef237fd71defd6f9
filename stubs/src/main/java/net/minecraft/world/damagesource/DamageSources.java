// Stand-in for Minecraft's DamageSources (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final ResourceKey<DamageType> THROWN = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("thrown"));
    private static final ResourceKey<DamageType> ARROW = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("arrow"));
    private static final ResourceKey<DamageType> CRAMMING = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("cramming"));
    private final Registry<DamageType> types;
    private final Map<ResourceKey<DamageType>, DamageSource> fixed = new HashMap<>();

    public DamageSources(RegistryAccess access) {
        types = access.m_175515_(Registries.f_268580_);
        // Adds any missing vanilla types, plus thrown, arrow and cramming, to the registry itself,
        // unlike Minecraft, where DamageSources only reads a registry that is filled from data.
        if (types instanceof MappedRegistry<DamageType> m) {
            DamageTypes.bootstrap((k, t) -> { if (m.m_7745_(k.m_135782_()) == null) m.register(k.m_135782_(), t); });
            if (m.m_7745_(THROWN.m_135782_()) == null) m.register(THROWN.m_135782_(), new DamageType("thrown", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
            if (m.m_7745_(ARROW.m_135782_()) == null) m.register(ARROW.m_135782_(), new DamageType("arrow", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
            if (m.m_7745_(CRAMMING.m_135782_()) == null) m.register(CRAMMING.m_135782_(), new DamageType("cramming", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        }
    }

    public DamageSource m_269079_(ResourceKey<DamageType> key) { return fixed.computeIfAbsent(key, k -> new DamageSource(types.m_246971_(k))); }
    public DamageSource m_268998_(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(types.m_246971_(key), direct, causing); }

    public DamageSource m_269264_() { return m_269079_(DamageTypes.f_268722_); }
    public DamageSource m_269425_() { return m_269079_(DamageTypes.f_268515_); }
    public DamageSource m_269548_() { return m_269079_(DamageTypes.f_268450_); }
    public DamageSource m_269318_() { return m_269079_(DamageTypes.f_268612_); }
    public DamageSource m_269354_() { return m_269079_(CRAMMING); }
    public DamageSource m_269549_() { return m_269079_(DamageTypes.f_268546_); }
    public DamageSource m_269233_() { return m_269079_(DamageTypes.f_268468_); }
    public DamageSource m_269047_() { return m_269079_(DamageTypes.f_268434_); }
    public DamageSource m_268989_() { return m_269079_(DamageTypes.f_268724_); }
    public DamageSource m_269063_() { return m_269079_(DamageTypes.f_268493_); }
    public DamageSource m_269333_(LivingEntity mob) { return m_268998_(DamageTypes.f_268464_, mob, mob); }
    public DamageSource m_269075_(Player player) { return m_268998_(DamageTypes.f_268433_, player, player); }
    public DamageSource m_269396_(LivingEntity mob) { return m_268998_(DamageTypes.f_268684_, mob, mob); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return m_268998_(DamageTypes.f_268530_, direct, causing); }
    public DamageSource m_269036_(Entity direct, Entity causing) { return m_268998_(THROWN, direct, causing); }
    public DamageSource m_269299_(Entity arrow, Entity shooter) { return m_268998_(ARROW, arrow, shooter); }
    public DamageSource m_269390_(Entity projectile, Entity owner) { return m_268998_(DamageTypes.f_268566_, projectile, owner); }
}
