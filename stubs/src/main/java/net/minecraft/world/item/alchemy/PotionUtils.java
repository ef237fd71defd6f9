// Stand-in for Minecraft's PotionUtils (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        List<MobEffectInstance> effects = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return effects;
        // Only the Potion key is read, not the CustomPotionEffects that Minecraft also adds to the
        // list.
        Potion potion = Potions.BY_NAME.get(tag.m_128461_("Potion"));
        if (potion != null) for (MobEffectInstance e : potion.m_43488_()) effects.add(new MobEffectInstance(e.m_19544_(), e.m_19557_(), e.m_19564_(), e.m_19571_(), e.m_19572_(), e.m_19575_()));
        return effects;
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        // Stores the bare name, where Minecraft stores the namespaced registry id.
        stack.m_41784_().m_128359_("Potion", potion.m_43492_());
        return stack;
    }
}
