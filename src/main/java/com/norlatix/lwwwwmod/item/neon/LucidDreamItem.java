package com.norlatix.lwwwwmod.item.neon;

import com.norlatix.lwwwwmod.util.ModDamageSources;
import com.norlatix.lwwwwmod.util.SecretCache;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * A curio that, while equipped, adds random extra effects whenever its wearer hurts another living
 * entity. A LOW-priority hurt listener counts how many copies the player has equipped and rolls
 * one of 14 effects for each copy. The effects include potion effects on the target or the player,
 * healing, bonus damage of several types, and raising the level of existing effects. A shared
 * static flag stops the bonus damage from setting off further rolls. The target's invulnerability
 * and last-hurt state are saved beforehand and restored afterwards.
 */
public class LucidDreamItem extends Item implements ICurioItem {

    /**
     * 12 × 50 = 600 ticks, which is 30 seconds at 20 ticks per second.
     */
    private static final int POTION_DURATION_TICKS = 12 * 50;
    /**
     * Amplifier 4 is effect level V; raiseAllEffects never goes past it.
     */
    private static final int MAX_AMPLIFIER = 4;
    /**
     * Must match the number of cases in applyRandomEffect (0–13) and the 14 tooltip lines.
     */
    private static final int EFFECT_COUNT = 14;
    private static final float EXTRA_DAMAGE = 10.0F;
    private static final float HEAVY_DAMAGE = 20.0F;
    private static final float HEAL_AMOUNT = 20.0F;
    private static final int SHORT_FIRE_SECONDS = 5;
    private static final int LONG_FIRE_SECONDS = 30;
    /**
     * 600 ticks of frozen time.
     */
    private static final int FREEZE_TICKS = 30 * 20;

    // Guards against re-entry while the extra effects deal their own damage
    private static boolean resolving;

    public LucidDreamItem() {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
        // Each constructed instance registers itself as an event listener.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return SecretCache.canEquip(slotContext, stack);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onLivingHurt(LivingHurtEvent event) {
        // Canceled or zero-damage hits roll nothing. While `resolving` is set, hurt events caused
        // by the bonus damage are ignored, so they cannot recurse.
        if (resolving || event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        LivingEntity target = event.getEntity();
        // Self-damage, client-side events and targets already dying are skipped.
        if (target == player || target.m_9236_().m_5776_() || target.m_21224_()) return;

        // Each equipped copy gives one independent roll. With two copies, two effects apply, and
        // they may be the same one twice.
        int copies = countEquipped(player);
        if (copies <= 0) return;

        // dealDamage clears the target's invulnerability time, so these values are saved and put
        // back afterwards. That way the extra hits leave the state of the original hit as it was.
        float previousLastHurt = target.f_20898_;
        int previousInvulnerableTime = target.f_19802_;

        // The flag is cleared in `finally`, so an exception during an effect cannot leave the
        // listener switched off for good.
        resolving = true;
        try {
            RandomSource random = player.m_217043_();
            for (int i = 0; i < copies; i++) {
                applyRandomEffect(player, target, random.m_188503_(EFFECT_COUNT));
            }
        } finally {
            target.f_20898_ = previousLastHurt;
            target.f_19802_ = previousInvulnerableTime;
            resolving = false;
        }
    }

    private int countEquipped(Player player) {
        // Returns 0 when the player has no curios inventory.
        return CuriosApi.getCuriosInventory(player)
                .map(handler -> handler.findCurios(this).size())
                .orElse(0);
    }

    private void applyRandomEffect(Player player, LivingEntity target, int roll) {
        switch (roll) {
            case 0 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, POTION_DURATION_TICKS, 0));
            case 1 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, POTION_DURATION_TICKS, 0));
            case 2 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, POTION_DURATION_TICKS, 0));
            case 3 -> player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, POTION_DURATION_TICKS, 0));
            case 4 -> player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, POTION_DURATION_TICKS, 0));
            case 5 -> player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, POTION_DURATION_TICKS, 0));
            case 6 -> player.m_5634_(HEAL_AMOUNT);
            // The heavy hit uses the player-attack damage source for 20 damage.
            case 7 -> dealDamage(target, player.m_269291_().m_269075_(player), HEAVY_DAMAGE);
            case 8 -> raiseAllEffects(player, true);
            case 9 -> raiseAllEffects(target, false);
            case 10 -> {
                // The bolt is visual only; the damage and the 5 seconds of fire come from the
                // following lines.
                spawnVisualLightning(target);
                dealDamage(target, ModDamageSources.entityLightning(player), EXTRA_DAMAGE);
                target.m_20254_(SHORT_FIRE_SECONDS);
            }
            case 11 -> {
                dealDamage(target, ModDamageSources.entityFrost(player), EXTRA_DAMAGE);
                target.m_146917_(FREEZE_TICKS);
            }
            case 12 -> dealDamage(target, ModDamageSources.entityMagic(player), EXTRA_DAMAGE);
            case 13 -> {
                dealDamage(target, ModDamageSources.entityFire(player), EXTRA_DAMAGE);
                target.m_20254_(LONG_FIRE_SECONDS);
            }
        }
    }

    private void spawnVisualLightning(LivingEntity target) {
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        // Creating the bolt may return null, in which case nothing is spawned.
        LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
        if (lightning == null) return;
        lightning.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        // Marked visual-only, so the bolt itself neither damages anything nor starts fires.
        lightning.m_20874_(true);
        level.m_7967_(lightning);
    }

    private static void dealDamage(LivingEntity target, DamageSource source, float amount) {
        // Does nothing if an earlier roll already killed the target.
        if (!target.m_6084_()) return;
        // Invulnerability is cleared so this hit is not absorbed by the frames left from the
        // triggering hit or from an earlier extra hit.
        target.f_19802_ = 0;
        target.m_6469_(source, amount);
    }

    private static void raiseAllEffects(LivingEntity entity, boolean beneficial) {
        // The loop works on a copy, because it removes and re-adds effects, which would change the
        // live collection during iteration.
        List<MobEffectInstance> activeEffects = new ArrayList<>(entity.m_21220_());
        for (MobEffectInstance instance : activeEffects) {
            MobEffect effect = instance.m_19544_();
            // Only effects whose beneficial flag matches are raised: good ones on the player,
            // harmful ones on the target.
            if (effect.m_19486_() != beneficial) continue;

            int amplifier = instance.m_19564_();
            // An effect at amplifier 3 rises to 4; one already at 4 stays unchanged.
            if (amplifier >= MAX_AMPLIFIER) continue;

            // The raised instance keeps the original's remaining duration, ambient, visible and
            // icon flags; only the amplifier changes.
            MobEffectInstance raised = new MobEffectInstance(
                    effect,
                    instance.m_19557_(),
                    amplifier + 1,
                    instance.m_19571_(),
                    instance.m_19572_(),
                    instance.m_19575_()
            );
            // The old instance is removed first, so the new one replaces it rather than being
            // merged with it.
            entity.m_21195_(effect);
            entity.m_7292_(raised);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.lucid_dream.desc"));
        super.m_7373_(stack, level, tooltip, flag);
        // The full list of the 14 possible effects appears only while Shift is held, with keys
        // numbered 1 to 14.
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.lucid_dream.effects.title")
                    .m_130940_(ChatFormatting.GOLD));
            for (int i = 1; i <= 14; i++) {
                tooltip.add(Component.m_237115_("tooltip.lwwwwmod.lucid_dream.effect." + i)
                        .m_130940_(ChatFormatting.GRAY));
            }
        }
        // SecretCache adds its own lines last, after the default lines and any effect list.
        SecretCache.appendTooltip(tooltip);
    }
}
