/*
 * Declares the mod's particle types in one Forge DeferredRegister under the lwwwwmod namespace.
 * Most entries are plain SimpleParticleType instances that carry nothing beyond the type itself.
 * The brilliance, text and simple-text entries instead use their own ParticleType subclasses,
 * typed by matching options classes, so spawning them takes an options object and not the bare
 * type. Each RegistryObject is only a handle: its value exists only after the register has been
 * attached to the mod event bus and the particle registry event has run the queued suppliers.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.client.particle.BrillianceParticleCustomType;
import com.norlatix.lwwwwmod.client.particle.BrillianceParticleOptions;
import com.norlatix.lwwwwmod.client.particle.SimpleTextParticleCustomType;
import com.norlatix.lwwwwmod.client.particle.SimpleTextParticleOptions;
import com.norlatix.lwwwwmod.client.particle.TextParticleCustomType;
import com.norlatix.lwwwwmod.client.particle.TextParticleOptions;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All state is static and set when the class is first loaded. Reading PARTICLE_TYPES to attach it
 * to the bus therefore runs every field initializer below first, so all entries are queued before
 * registration starts.
 */
public class ParticleInit {
    /**
     * Must stay declared first. Static fields initialize top to bottom, and every field below
     * calls PARTICLE_TYPES.register during that pass, so a register declared later would still be
     * null there. Entries become lwwwwmod:<name>, and queuing the same name twice in this register
     * is rejected with an exception.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "lwwwwmod");

    /**--------------------------粒子注册区-----------------------------**/

    /**测试粒子*/
    public static final RegistryObject<SimpleParticleType> EXAMPLE_PARTICLE = PARTICLE_TYPES.register("example_particle", () -> new SimpleParticleType(false));

    /**
     * Queued as lwwwwmod:example_particle_2. The supplier runs once, during the particle registry
     * event, so the SimpleParticleType is created there and not when this field is assigned. The
     * false argument is the override-limiter flag, which leaves these particles subject to the
     * client's usual distance and particle-level culling; every simple type here passes the same
     * value.
     */
    public static final RegistryObject<SimpleParticleType> EXAMPLE_PARTICLE_2 = PARTICLE_TYPES.register("example_particle_2", () -> new SimpleParticleType(false));

    /**紫色领域粒子*/
    public static final RegistryObject<SimpleParticleType> PURPLE_FIELD_PARTICLE = PARTICLE_TYPES.register("purple_field", () -> new SimpleParticleType(false));

    /**幽影粒子*/
    public static final RegistryObject<SimpleParticleType> GHOST_PARTICLE = PARTICLE_TYPES.register("ghost", () -> new SimpleParticleType(false));

    /**变化粒子*/
    public static final RegistryObject<SimpleParticleType> CHANGE_PARTICLE = PARTICLE_TYPES.register("change", () -> new SimpleParticleType(false));

    /**光粒子*/
    public static final RegistryObject<SimpleParticleType> LIGHT_PARTICLE = PARTICLE_TYPES.register("light", () -> new SimpleParticleType(false));

    /**魔法粒子*/
    public static final RegistryObject<SimpleParticleType> MAGIC_PARTICLE = PARTICLE_TYPES.register("magic", () -> new SimpleParticleType(false));

    /**血液粒子*/
    public static final RegistryObject<SimpleParticleType> BLOOD_PARTICLE = PARTICLE_TYPES.register("blood", () -> new SimpleParticleType(false));

    /**数字波纹粒子*/
    public static final RegistryObject<SimpleParticleType> DIGITAL_WAVE_PARTICLE = PARTICLE_TYPES.register("digital_wave", () -> new SimpleParticleType(false));

    /**水汽粒子*/
    public static final RegistryObject<SimpleParticleType> WATER_VAPOR_PARTICLE = PARTICLE_TYPES.register("water_vapor", () -> new SimpleParticleType(false));

    /**符文粒子*/
    public static final RegistryObject<SimpleParticleType> RUNE_PARTICLE = PARTICLE_TYPES.register("rune", () -> new SimpleParticleType(false));

    /**魔法爆炸粒子*/
    public static final RegistryObject<SimpleParticleType> MAGIC_EXPLOSION_PARTICLE = PARTICLE_TYPES.register("magic_explosion", () -> new SimpleParticleType(false));

    /**玻璃碎片粒子*/
    public static final RegistryObject<SimpleParticleType> GLASS_FRAGMENT_PARTICLE = PARTICLE_TYPES.register("glass_fragment", () -> new SimpleParticleType(false));

    /**雪花粒子*/
    public static final RegistryObject<SimpleParticleType> ELECTRODE_SNOWFLAKE_PARTICLE = PARTICLE_TYPES.register("electrode_snowflake", () -> new SimpleParticleType(false));

    /**水蒸汽粒子*/
    public static final RegistryObject<SimpleParticleType> STEAM_PARTICLE = PARTICLE_TYPES.register("steam", () -> new SimpleParticleType(false));

    /**水蒸汽粒子（变体）*/
    public static final RegistryObject<SimpleParticleType> STEAM_X_PARTICLE = PARTICLE_TYPES.register("steam_x", () -> new SimpleParticleType(false));

    /**水蒸汽爆炸粒子*/
    public static final RegistryObject<SimpleParticleType> STEAM_EXPLOSION_PARTICLE = PARTICLE_TYPES.register("steam_explosion", () -> new SimpleParticleType(false));

    /**闪电爆炸粒子*/
    public static final RegistryObject<SimpleParticleType> LIGHTNING_EXPLOSION_PARTICLE = PARTICLE_TYPES.register("lightning_explosion", () -> new SimpleParticleType(false));

    /**雷击威压粒子*/
    public static final RegistryObject<SimpleParticleType> THUNDER_SHOCKWAVE_PARTICLE = PARTICLE_TYPES.register("thunder_shockwave", () -> new SimpleParticleType(false));


    /**紫色电流粒子*/
    public static final RegistryObject<SimpleParticleType> PURPLE_ELECTRIC_CURRENT_PARTICLE = PARTICLE_TYPES.register("purple_electric_current", () -> new SimpleParticleType(false));

    /**蝴蝶粒子*/
    public static final RegistryObject<SimpleParticleType> BUTTERFLY_PARTICLE = PARTICLE_TYPES.register("butterfly", () -> new SimpleParticleType(false));

    /**灵光虚影的精灵粒子*/
    public static final RegistryObject<ParticleType<BrillianceParticleOptions>> BRILLIANCE_PARTICLE = PARTICLE_TYPES.register("brilliance", BrillianceParticleCustomType::new);

    /**光斑粒子*/
    public static final RegistryObject<SimpleParticleType> LIGHT_SPOT_PARTICLE = PARTICLE_TYPES.register("light_spot", () -> new SimpleParticleType(false));

    /**星光爆炸粒子*/
    public static final RegistryObject<SimpleParticleType> STARLIGHT_EXPLOSION_PARTICLE = PARTICLE_TYPES.register("starlight_explosion", () -> new SimpleParticleType(false));

    /**霓虹病毒粒子*/
    public static final RegistryObject<SimpleParticleType> NEON_VIRUS_PARTICLE = PARTICLE_TYPES.register("neon_virus", () -> new SimpleParticleType(false));

    /**病毒爆炸粒子*/
    public static final RegistryObject<SimpleParticleType> VIRUS_EXPLOSION_PARTICLE = PARTICLE_TYPES.register("virus_explosion", () -> new SimpleParticleType(false));

    /**带文本粒子效果*/
    public static final RegistryObject<ParticleType<TextParticleOptions>> TEXT_PARTICLE = PARTICLE_TYPES.register("text_particle",
            () -> new TextParticleCustomType());

    /**简易文本粒子效果*/
    public static final RegistryObject<ParticleType<SimpleTextParticleOptions>> SIMPLE_TEXT_PARTICLE = PARTICLE_TYPES.register("simple_text_particle",
            () -> new SimpleTextParticleCustomType());

}
