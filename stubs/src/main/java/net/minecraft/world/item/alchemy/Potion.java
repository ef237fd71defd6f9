// Stand-in for Minecraft's Potion (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(String name, MobEffectInstance... effects) { this.name = name; this.effects = List.of(effects); }

    public String m_43492_() { return name; }
    public List<MobEffectInstance> m_43488_() { return effects; }
}
