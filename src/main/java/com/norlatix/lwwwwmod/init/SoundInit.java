/*
 * Registers the mod's sound events in a Forge DeferredRegister under the lwwwwmod namespace,
 * grouped by the entity or music disc that uses them. Every field goes through registerSoundEvent,
 * which uses one string both as the registry name and as the sound's ResourceLocation. Because of
 * that, dotted keys such as entity.queen.swoop must match the keys in the mod's sounds.json for
 * anything to play. The handles resolve only after SOUND_EVENTS has been attached to the mod event
 * bus and the registry event has run.
 */
package com.norlatix.lwwwwmod.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SoundInit {
    /**
     * Must stay above every field that calls registerSoundEvent. Static fields initialize in
     * textual order, so a register declared later would still be null when the helper uses it, and
     * class initialization would fail.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "lwwwwmod");

    //缠绕体声音事件注册
    public static final RegistryObject<SoundEvent> TWIST_AROUND_ATTACK = registerSoundEvent("entity.twist_around.attack");
    public static final RegistryObject<SoundEvent> TWIST_AROUND_HURT = registerSoundEvent("entity.twist_around.hurt");
    public static final RegistryObject<SoundEvent> TWIST_AROUND_SPURT = registerSoundEvent("entity.twist_around.spurt");
    public static final RegistryObject<SoundEvent> TWIST_AROUND_AMBIENT = registerSoundEvent("entity.twist_around.ambient");

    //步行者声音事件注册
    public static final RegistryObject<SoundEvent> WAYFARER_AMBIENT = registerSoundEvent("entity.wayfarer.ambient");
    public static final RegistryObject<SoundEvent> WAYFARER_HURT = registerSoundEvent("entity.wayfarer.hurt");
    public static final RegistryObject<SoundEvent> WAYFARER_MOOD = registerSoundEvent("entity.wayfarer.mood");
    public static final RegistryObject<SoundEvent> WAYFARER_ATTACK = registerSoundEvent("entity.wayfarer.attack");

    //霓虹摇篮声音事件注册
    public static final RegistryObject<SoundEvent> NEON_CRADLE_AMBIENT = registerSoundEvent("entity.neon_cradle.ambient");

    //霓虹感染苦力怕攻击声音注册
    public static final RegistryObject<SoundEvent> NEON_INFECTED_CREEPER_ATTACK = registerSoundEvent("entity.neon_infected_creeper.attack");

    //霓虹傀儡声音事件注册
    public static final RegistryObject<SoundEvent> NEON_PUPPET_ATTACK = registerSoundEvent("entity.neon_puppet.attack");
    public static final RegistryObject<SoundEvent> NEON_PUPPET_DIE = registerSoundEvent("entity.neon_puppet.die");
    public static final RegistryObject<SoundEvent> NEON_PUPPET_HURT = registerSoundEvent("entity.neon_puppet.hurt");
    public static final RegistryObject<SoundEvent> NEON_PUPPET_NOISE = registerSoundEvent("entity.neon_puppet.noise");
    public static final RegistryObject<SoundEvent> NEON_PUPPET_SKILL = registerSoundEvent("entity.neon_puppet.skill");
    public static final RegistryObject<SoundEvent> NEON_PUPPET_WAKE = registerSoundEvent("entity.neon_puppet.wake");

    //女王声音事件注册
    public static final RegistryObject<SoundEvent> QUEEN_ATTACK = registerSoundEvent("entity.queen.attack");
    public static final RegistryObject<SoundEvent> QUEEN_CHANGE = registerSoundEvent("entity.queen.change");
    public static final RegistryObject<SoundEvent> QUEEN_HURT = registerSoundEvent("entity.queen.hurt");
    public static final RegistryObject<SoundEvent> QUEEN_SPAWN = registerSoundEvent("entity.queen.spawn");
    public static final RegistryObject<SoundEvent> QUEEN_SWOOP = registerSoundEvent("entity.queen.swoop");

    //奥里嘉声音事件注册
    public static final RegistryObject<SoundEvent> ORIGA_LAUGHTER = registerSoundEvent("entity.origa.laughter");
    public static final RegistryObject<SoundEvent> ORIGA_LAUGHTER_ROUTINE = registerSoundEvent("entity.origa.laughter_routine");
    public static final RegistryObject<SoundEvent> ORIGA_SNAKE = registerSoundEvent("entity.origa.snake");
    public static final RegistryObject<SoundEvent> ORIGA_CALM_SINGING = registerSoundEvent("entity.origa.calm_singing");
    public static final RegistryObject<SoundEvent> ORIGA_HISSING = registerSoundEvent("entity.origa.hissing");
    public static final RegistryObject<SoundEvent> ORIGA_PASSIONATE_SINGING = registerSoundEvent("entity.origa.passionate_singing");
    public static final RegistryObject<SoundEvent> ORIGA_SNAKE_HURT = registerSoundEvent("entity.origa.snake_hurt");

    //杀戮之神技能音效
    public static final RegistryObject<SoundEvent> MURDER_GOD_LAUNCH = registerSoundEvent("entity.murder_god.launch");
    public static final RegistryObject<SoundEvent> MURDER_GOD_ORIGIN = registerSoundEvent("entity.murder_god.origin");
    public static final RegistryObject<SoundEvent> MURDER_GOD_EXPLOSION = registerSoundEvent("entity.murder_god.explosion");
    public static final RegistryObject<SoundEvent> MURDER_GOD_SHIELD = registerSoundEvent("entity.murder_god.shield");
    public static final RegistryObject<SoundEvent> MURDER_GOD_CHARGE = registerSoundEvent("entity.murder_god.charge");

    //音乐唱片声音事件注册
    public static final RegistryObject<SoundEvent> MUSIC_DISC_IN_THE_NIGHT_OF_ENDLESS_RETURN = registerSoundEvent("music_disc.in_the_night_of_endless_return");
    /**
     * Code that needs this event while other registries are still being filled should keep the
     * RegistryObject rather than call get(). The SoundEvent exists only once the sound event
     * registry has been populated.
     */
    public static final RegistryObject<SoundEvent> MUSIC_DISC_THE_MACHINE_DEITY = registerSoundEvent("music_disc.the_machine_deity");

    /**
     * Queues a supplier under the given dotted path, so each field needs a distinct string; a
     * repeated name throws. Example: entity.origa.snake_hurt becomes
     * lwwwwmod:entity.origa.snake_hurt in the sound event registry.
     */
    private static RegistryObject<SoundEvent> registerSoundEvent(String name) {
        // The lambda defers building the SoundEvent until the registry event. SoundEvent.m_262824_
        // gets the same namespace and path as the registry name, so the event's own location
        // always equals its registry id.
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("lwwwwmod", name)));
    }
}
