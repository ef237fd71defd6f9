// Stand-in for Minecraft's DamageTypes (not the game's code): only the members lwwwwmod uses, as plain keys.
package net.minecraft.world.damagesource;

import java.util.function.BiConsumer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> f_268433_ = key("player_attack");
    ResourceKey<DamageType> f_268434_ = key("hot_floor");
    ResourceKey<DamageType> f_268440_ = key("cactus");
    ResourceKey<DamageType> f_268444_ = key("freeze");
    ResourceKey<DamageType> f_268450_ = key("lightning_bolt");
    ResourceKey<DamageType> f_268464_ = key("mob_attack");
    ResourceKey<DamageType> f_268468_ = key("in_fire");
    ResourceKey<DamageType> f_268482_ = key("wither");
    ResourceKey<DamageType> f_268493_ = key("drown");
    ResourceKey<DamageType> f_268515_ = key("magic");
    ResourceKey<DamageType> f_268530_ = key("indirect_magic");
    ResourceKey<DamageType> f_268546_ = key("lava");
    ResourceKey<DamageType> f_268556_ = key("fireball");
    ResourceKey<DamageType> f_268565_ = key("explosion");
    ResourceKey<DamageType> f_268566_ = key("mob_projectile");
    ResourceKey<DamageType> f_268612_ = key("in_wall");
    ResourceKey<DamageType> f_268613_ = key("fly_into_wall");
    ResourceKey<DamageType> f_268631_ = key("on_fire");
    ResourceKey<DamageType> f_268641_ = key("thorns");
    ResourceKey<DamageType> f_268671_ = key("fall");
    ResourceKey<DamageType> f_268679_ = key("starve");
    ResourceKey<DamageType> f_268684_ = key("sting");
    ResourceKey<DamageType> f_268722_ = key("generic");
    ResourceKey<DamageType> f_268724_ = key("fell_out_of_world");
    ResourceKey<DamageType> f_286979_ = key("generic_kill");

    private static ResourceKey<DamageType> key(String name) { return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name)); }

    /** Registers the vanilla types above, as the vanilla data pack would (message id = the name in camel case). */
    static void bootstrap(BiConsumer<ResourceKey<DamageType>, DamageType> register) {
        // Every type here gets NEVER scaling, 0.1 exhaustion and HURT effects, unlike Minecraft,
        // where most types scale when caused by a living non-player, several such as starve cost
        // no exhaustion, and in_fire uses BURNING; some message ids differ too, as Minecraft uses
        // "player" for player_attack and "outOfWorld" for fell_out_of_world.
        register.accept(f_268433_, new DamageType("playerAttack", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268434_, new DamageType("hotFloor", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268440_, new DamageType("cactus", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268444_, new DamageType("freeze", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268450_, new DamageType("lightningBolt", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268464_, new DamageType("mobAttack", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268468_, new DamageType("inFire", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268482_, new DamageType("wither", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268493_, new DamageType("drown", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268515_, new DamageType("magic", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268530_, new DamageType("indirectMagic", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268546_, new DamageType("lava", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268556_, new DamageType("fireball", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268565_, new DamageType("explosion", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268566_, new DamageType("mobProjectile", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268612_, new DamageType("inWall", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268613_, new DamageType("flyIntoWall", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268631_, new DamageType("onFire", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268641_, new DamageType("thorns", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268671_, new DamageType("fall", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268679_, new DamageType("starve", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268684_, new DamageType("sting", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268722_, new DamageType("generic", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_268724_, new DamageType("fellOutOfWorld", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
        register.accept(f_286979_, new DamageType("genericKill", DamageScaling.NEVER, 0.1F, DamageEffects.HURT));
    }
}
