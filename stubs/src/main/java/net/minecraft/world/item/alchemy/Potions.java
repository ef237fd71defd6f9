// Stand-in for Minecraft's Potions (not the game's code): only the members lwwwwmod uses, as plain constants.
package net.minecraft.world.item.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public class Potions {
    /**
     * Potions are looked up by bare name in this map rather than through Minecraft's potion
     * registry.
     */
    static final Map<String, Potion> BY_NAME = new LinkedHashMap<>();
    public static final Potion f_43593_ = of(new Potion("weakness", new MobEffectInstance(MobEffects.f_19613_, 1800)));
    public static final Potion f_43616_ = of(new Potion("slowness", new MobEffectInstance(MobEffects.f_19597_, 1800)));
    public static final Potion f_43585_ = of(new Potion("poison", new MobEffectInstance(MobEffects.f_19614_, 900)));
    public static final Potion f_43594_ = of(new Potion("long_weakness", new MobEffectInstance(MobEffects.f_19613_, 4800)));

    private static Potion of(Potion p) {
        BY_NAME.put(p.m_43492_(), p);
        return p;
    }
}
