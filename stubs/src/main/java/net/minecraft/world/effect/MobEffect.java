// Stand-in for Minecraft's MobEffect (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private static final List<MobEffect> BY_ID = new ArrayList<>();
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
        BY_ID.add(this);
    }

    public static MobEffect m_19453_(int id) { return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : null; }
    public static int m_19459_(MobEffect effect) { return BY_ID.indexOf(effect); }

    public MobEffectCategory m_19483_() { return category; }
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }
    public int m_19484_() { return color; }
    /**
     * Always false here; the game returns true for instant effects such as instant health and
     * instant damage.
     */
    public boolean m_8093_() { return false; }

    public String m_19481_() {
        if (descriptionId != null) return descriptionId;
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(this);
        if (id == null) return "effect.unregistered";
        return descriptionId = "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    public Component m_19482_() { return Component.m_237115_(m_19481_()); }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation op) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), uuid, amount, op));
        return this;
    }

    public boolean m_6584_(int duration, int amplifier) {
        // Regeneration shares poison's base interval of 25 here, where the game uses 50, so at low
        // amplifiers it heals twice as often.
        int interval = this == MobEffects.f_19605_ || this == MobEffects.f_19614_ ? 25 >> amplifier : this == MobEffects.f_19615_ ? 40 >> amplifier : -1;
        return interval == 0 || interval > 0 && duration % interval == 0;
    }

    /**
     * Only these three effects act per tick here; in the game, hunger also adds exhaustion.
     */
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19605_) {
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
        } else if (this == MobEffects.f_19614_) {
            if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
        } else if (this == MobEffects.f_19615_) {
            entity.m_6469_(entity.m_269291_().m_269079_(DamageTypes.f_268482_), 1.0F);
        }
    }

    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((attribute, mod) -> {
            AttributeInstance inst = map.m_22146_(attribute);
            if (inst == null) return;
            inst.m_22120_(mod.m_22209_());
            inst.m_22125_(new AttributeModifier(mod.m_22209_(), m_19481_() + " " + amplifier, mod.m_22218_() * (amplifier + 1), mod.m_22217_()));
        });
    }

    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((attribute, mod) -> {
            AttributeInstance inst = map.m_22146_(attribute);
            if (inst != null) inst.m_22120_(mod.m_22209_());
        });
    }
}
