/*
 * Registers the mod's seventeen status effects into Forge's mob-effect registry under the lwwwwmod
 * namespace. Each entry pairs a registry name with the effect class's constructor, which the
 * deferred register calls only when the registry event fires, so no effect object exists at class
 * load. Other code reaches an effect through its RegistryObject and get(), which is valid only
 * after that event has run.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.effect.CelebrateJoyouslyEffect;
import com.norlatix.lwwwwmod.effect.ElectricalErosionScarsEffect;
import com.norlatix.lwwwwmod.effect.MemoryInfluxEffect;
import com.norlatix.lwwwwmod.effect.NeonChainEffect;
import com.norlatix.lwwwwmod.effect.NeonCleanseEffect;
import com.norlatix.lwwwwmod.effect.NeonGlimmerEffect;
import com.norlatix.lwwwwmod.effect.NeonGlitchEffect;
import com.norlatix.lwwwwmod.effect.NeonInversionEffect;
import com.norlatix.lwwwwmod.effect.NeonVirusEffect;
import com.norlatix.lwwwwmod.effect.PersistentSleepEffect;
import com.norlatix.lwwwwmod.effect.PolarNightDebtEffect;
import com.norlatix.lwwwwmod.effect.SleepyEffect;
import com.norlatix.lwwwwmod.effect.SlipperyEffect;
import com.norlatix.lwwwwmod.effect.StarlightEnvelopmentEffect;
import com.norlatix.lwwwwmod.effect.ThunderPoisonEffect;
import com.norlatix.lwwwwmod.effect.VoidErosionEffect;
import com.norlatix.lwwwwmod.effect.VoidWhisperEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Each public field is a handle, not the effect itself. An effect's id is the register namespace
 * plus the name string, for example lwwwwmod:neon_glitch. That id does not clash with the creative
 * tab of the same name, because the two live in different registries.
 */
public class EffectInit {
    /**
     * This register must be attached to the mod event bus before any of these entries can be
     * created. Names must be unique within it, so a second register call with an existing name
     * fails.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "lwwwwmod");
    
    // 注册虚空温情点缀效果
    public static final RegistryObject<MobEffect> VOID_WHISPER = EFFECTS.register("void_whisper", 
            VoidWhisperEffect::new);
    
    // 注册霓虹闪烁效果
    public static final RegistryObject<MobEffect> NEON_GLIMMER = EFFECTS.register("neon_glimmer", 
            NeonGlimmerEffect::new);
    
    // 注册霓虹梦魇效果
    public static final RegistryObject<MobEffect> NEON_GLITCH = EFFECTS.register("neon_glitch", 
            NeonGlitchEffect::new);
    
    // 注册霓虹感染效果
    public static final RegistryObject<MobEffect> NEON_VIRUS = EFFECTS.register("neon_virus", 
            NeonVirusEffect::new);
    
    // 注册星光缠绕效果
    public static final RegistryObject<MobEffect> STARLIGHT_ENVELOPMENT = EFFECTS.register("starlight_envelopment", 
            StarlightEnvelopmentEffect::new);
    
    // 注册霓虹洗牌效果
    public static final RegistryObject<MobEffect> NEON_CLEANSE = EFFECTS.register("neon_cleanse", 
            NeonCleanseEffect::new);
    
    // 注册记忆涌入效果
    public static final RegistryObject<MobEffect> MEMORY_INFLUX = EFFECTS.register("memory_influx", 
            MemoryInfluxEffect::new);
    
    // 注册困意效果
    public static final RegistryObject<MobEffect> SLEEPY = EFFECTS.register("sleepy", 
            SleepyEffect::new);
    
    // 注册沉睡刻印效果
    public static final RegistryObject<MobEffect> PERSISTENT_SLEEP = EFFECTS.register("persistent_sleep", 
            PersistentSleepEffect::new);
    
    // 注册霓虹倒转效果
    public static final RegistryObject<MobEffect> NEON_INVERSION = EFFECTS.register("neon_inversion", 
            NeonInversionEffect::new);
    
    // 注册虚空侵蚀效果
    public static final RegistryObject<MobEffect> VOID_EROSION = EFFECTS.register("void_erosion", 
            VoidErosionEffect::new);
    
    // 注册欢欣雀跃效果
    public static final RegistryObject<MobEffect> CELEBRATE_JOYOUSLY = EFFECTS.register("celebrate_joyously", 
            CelebrateJoyouslyEffect::new);
    
    // 注册湿滑效果
    public static final RegistryObject<MobEffect> SLIPPERY = EFFECTS.register("slippery", 
            SlipperyEffect::new);
    
    // 注册"代价：系链"效果
    public static final RegistryObject<MobEffect> NEON_CHAIN = EFFECTS.register("neon_chain", 
            NeonChainEffect::new);
    
    // 注册电蚀伤痕效果
    public static final RegistryObject<MobEffect> ELECTRICAL_EROSION_SCARS = EFFECTS.register("electrical_erosion_scars", 
            ElectricalErosionScarsEffect::new);
    
    // 注册雷电毒素效果
    public static final RegistryObject<MobEffect> THUNDER_POISON = EFFECTS.register("thunder_poison", 
            ThunderPoisonEffect::new);
    
    // 注册极夜债务效果
    public static final RegistryObject<MobEffect> POLAR_NIGHT_DEBT = EFFECTS.register("polar_night_debt", 
            PolarNightDebtEffect::new);
}
