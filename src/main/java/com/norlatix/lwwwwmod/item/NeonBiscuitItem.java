/*
 * Defines an item carrying FoodProperties with two routes. Finishing it (m_5922_) clears
 * NEON_GLITCH and a UUID-tagged affinity penalty from the eater. Using it on a living entity
 * (m_6880_) dispatches by entity class to one of three handlers. Each handler first advances a
 * stage or growth level, then raises the NEON_AFFINITY value by 1.0, and otherwise only clears
 * NEON_GLITCH. Each successful branch removes one item unless m_7500_ holds, and state changes
 * happen only where the level's f_46443_ flag is false.
 */
package com.norlatix.lwwwwmod.item;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.NeonCradleEntity;
import com.norlatix.lwwwwmod.entity.NeonLetterEntity;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class NeonBiscuitItem extends Item {
        /**
         * Built with UUID.nameUUIDFromBytes, so the same string gives the same name-based UUID on
         * every run; removePenaltyModifier relies on this to find the modifier by identity instead
         * of by a stored reference.
         */
        private static final UUID NEON_AFFINITY_PENALTY_UUID = UUID.nameUUIDFromBytes(
        "neon_glimmer_affinity_penalty".getBytes());

        public NeonBiscuitItem() {
        super(new Item.Properties()
                .m_41497_(Rarity.UNCOMMON)
                .m_41489_(new FoodProperties.Builder()
                        .m_38760_(20)
                        .m_38758_(1.0f)
                        .m_38765_()
                        .m_38767_()
                )
                .m_41487_(16)
        );
    }

    /**
     * The item's effects run only where f_46443_ is false, and super's result is then returned on
     * both sides. A ServerPlayer matches both instanceof checks, so it loses the penalty modifier
     * and also receives the 1000 passed to m_6756_, the criteria trigger and the stat; a
     * non-player entity only loses NEON_GLITCH.
     */
    @Override
    public ItemStack m_5922_(ItemStack pStack, Level pLevel, LivingEntity pEntityLiving) {
        if (!pLevel.f_46443_) {
            pEntityLiving.m_21195_(EffectInit.NEON_GLITCH.get());
            if (pEntityLiving instanceof Player player) {
                removePenaltyModifier(player);
            }
            if (pEntityLiving instanceof ServerPlayer serverPlayer) {
                serverPlayer.m_6756_(1000);
                CriteriaTriggers.f_10592_.m_23682_(serverPlayer, pStack);
                serverPlayer.m_36246_(Stats.f_12982_.m_12902_(this));
            }
        }

        return super.m_5922_(pStack, pLevel, pEntityLiving);
    }

        /**
         * The client answers PASS at once, so every handler below runs server-side. Check order
         * matters: players are refused first, so they never reach handleOtherEntityInteraction.
         * NeonCradleEntity is tested before NeonLetterEntity, and everything else falls through to
         * the namespace-based handler.
         */
        @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Level level = player.m_9236_();
        if (level.f_46443_) return InteractionResult.PASS;

                if (target instanceof Player) {
            return InteractionResult.PASS;
        }

                if (target instanceof NeonCradleEntity cradle) {
            return handleNeonCradleInteraction(stack, player, cradle);
        }

                if (target instanceof NeonLetterEntity letter) {
            return handleNeonLetterInteraction(stack, player, letter);
        }

        return handleOtherEntityInteraction(stack, player, target);
    }

        /**
         * Three outcomes, each returning SUCCESS and removing one item unless m_7500_ holds. While
         * canIncreaseStage is true the stage rises; once it is false, a stage of at least 3 with
         * the attribute raises affinity instead; otherwise only NEON_GLITCH is cleared. Feeding a
         * cradle never returns PASS.
         */
        private InteractionResult handleNeonCradleInteraction(ItemStack stack, Player player, NeonCradleEntity cradle) {
        Level level = player.m_9236_();

                if (cradle.canIncreaseStage()) {
            cradle.increaseStage();
            cradle.m_21195_(EffectInit.NEON_GLITCH.get());

            level.m_6263_(null, cradle.m_20185_(), cradle.m_20186_(), cradle.m_20189_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);

            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            return InteractionResult.SUCCESS;
        }

                // Writes the value read by m_21133_ plus 1.0 through m_22100_. Example: 0 becomes
                // 1.0 and plays f_12644_ at pitch 1.5; 2.0 becomes 3.0 and plays f_11669_ at pitch
                // 0.7. A negative start such as -1.0 also takes the second sound, because the
                // first needs exactly 0.
                if (cradle.getCurrentStage() >= 3 && cradle.m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
            double currentAffinity = cradle.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            cradle.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(currentAffinity + 1.0);

            cradle.m_21195_(EffectInit.NEON_GLITCH.get());

            if (currentAffinity == 0) {
                level.m_6263_(null, cradle.m_20185_(), cradle.m_20186_(), cradle.m_20189_(),
                        SoundEvents.f_12644_, SoundSource.PLAYERS, 1.0F, 1.5F);
            } else {
                level.m_6263_(null, cradle.m_20185_(), cradle.m_20186_(), cradle.m_20189_(),
                        SoundEvents.f_11669_, SoundSource.BLOCKS, 1.0F, 0.7F);
            }

            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            return InteractionResult.SUCCESS;
        }

                cradle.m_21195_(EffectInit.NEON_GLITCH.get());

        if (!player.m_7500_()) {
            stack.m_41774_(1);
        }

        return InteractionResult.SUCCESS;
    }

        /**
         * Unlike the cradle handler, this one can return PASS without using the item. That happens
         * when hasNoAffinity is true, when affinity is at or below 0 at growth 3 or more, or when
         * no branch applies and NEON_GLITCH is absent. Both refusals send a ServerPlayer the
         * cannot_use_no_affinity key through m_5661_ with true.
         */
        private InteractionResult handleNeonLetterInteraction(ItemStack stack, Player player, NeonLetterEntity letter) {
        Level level = player.m_9236_();

                if (letter.hasNoAffinity()) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.m_5661_(
                    net.minecraft.network.chat.Component.m_237115_("item.lwwwwmod.neon_biscuit.cannot_use_no_affinity"),
                    true
                );
            }
            return InteractionResult.PASS;
        }

                // Growth climbs one step per feeding up to 3, and only this path spawns particles.
                // Pitch is 1.0 only when the new level is 2, so 0 to 1 and 2 to 3 both play at
                // 1.2.
                int actualGrowthLevel = letter.getActualGrowthLevel();
        if (actualGrowthLevel < 3) {
            int newGrowthLevel = actualGrowthLevel + 1;
            letter.setGrowthLevel(newGrowthLevel);

            letter.m_21195_(EffectInit.NEON_GLITCH.get());

            level.m_6263_(null, letter.m_20185_(), letter.m_20186_(), letter.m_20189_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F,
                    newGrowthLevel == 2 ? 1.0F : 1.2F);

            spawnGrowthParticles(letter);

            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            return InteractionResult.SUCCESS;
        }

                if (actualGrowthLevel >= 3 && letter.m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
            double currentAffinity = letter.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());

            // At growth 3 or more, a non-positive affinity blocks feeding entirely, so only values
            // above 0 reach the increment below; for example 1.5 becomes 2.5 and plays f_11669_ at
            // pitch 0.7.
            if (currentAffinity <= 0) {
                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.m_5661_(
                        net.minecraft.network.chat.Component.m_237115_("item.lwwwwmod.neon_biscuit.cannot_use_no_affinity"),
                        true
                    );
                }
                return InteractionResult.PASS;
            }

                        letter.m_21195_(EffectInit.NEON_GLITCH.get());

            letter.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(currentAffinity + 1.0);

            if (currentAffinity == 0) {
                level.m_6263_(null, letter.m_20185_(), letter.m_20186_(), letter.m_20189_(),
                        SoundEvents.f_12644_, SoundSource.PLAYERS, 1.0F, 1.5F);
            } else {
                level.m_6263_(null, letter.m_20185_(), letter.m_20186_(), letter.m_20189_(),
                        SoundEvents.f_11669_, SoundSource.BLOCKS, 1.0F, 0.7F);
            }

            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            return InteractionResult.SUCCESS;
        }

                // Reached when growth is 3 or more but the letter lacks the attribute; only a
                // letter carrying NEON_GLITCH uses up the item.
                boolean hasGlitchEffect = letter.m_21023_(EffectInit.NEON_GLITCH.get());
        if (hasGlitchEffect) {
            letter.m_21195_(EffectInit.NEON_GLITCH.get());
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }
            level.m_6263_(null, letter.m_20185_(), letter.m_20186_(), letter.m_20189_(),
                    SoundEvents.f_11912_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

        /**
         * The ServerLevel cast is reached only after f_46443_ is false. Positions start at the
         * entity with y raised by half of m_20206_. The x and z offsets subtract 0.5 from each
         * m_188500_ draw before scaling by m_20205_, so they are centred; the y offset is not.
         * Example: a draw of 0.25 with m_20205_ of 0.6 gives offsetX = -0.15.
         */
        private void spawnGrowthParticles(NeonLetterEntity letter) {
        if (!letter.m_9236_().f_46443_) {
            ServerLevel serverLevel = (ServerLevel) letter.m_9236_();
            double x = letter.m_20185_();
            double y = letter.m_20186_() + letter.m_20206_() * 0.5;
            double z = letter.m_20189_();

            int particleCount = 20 + letter.m_9236_().f_46441_.m_188503_(11);

            for (int i = 0; i < particleCount; i++) {
                double offsetX = (letter.m_9236_().f_46441_.m_188500_() - 0.5) * letter.m_20205_();
                double offsetY = letter.m_9236_().f_46441_.m_188500_() * letter.m_20206_();
                double offsetZ = (letter.m_9236_().f_46441_.m_188500_() - 0.5) * letter.m_20205_();

                // One m_8767_ call per particle, with 1 and zero trailing arguments, so placement
                // spread comes from the offsets computed above.
                serverLevel.m_8767_(ParticleTypes.f_123748_, x + offsetX, y + offsetY, z + offsetZ,
                        1, 0, 0, 0, 0);
            }
        }
    }

        /**
         * Eligibility comes from the entity type's registry key. Any key in the minecraft
         * namespace qualifies, as does a lwwwwmod key whose path starts with neon_
         * (lwwwwmod:neon_x qualifies, lwwwwmod:x does not). A type with no key never qualifies.
         * Eligible targets with the attribute gain 1.0 affinity; others only lose NEON_GLITCH if
         * they carry it, and get PASS otherwise.
         */
        private InteractionResult handleOtherEntityInteraction(ItemStack stack, Player player, LivingEntity target) {
        Level level = player.m_9236_();

                net.minecraft.resources.ResourceLocation entityId = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        boolean canGainAffinity = false;

        if (entityId != null) {
            boolean isVanillaEntity = entityId.m_135827_().equals("minecraft");
            boolean isNeonEntity = entityId.m_135827_().equals("lwwwwmod") && entityId.m_135815_().startsWith("neon_");

            canGainAffinity = isVanillaEntity || isNeonEntity;
        }

        if (canGainAffinity && target.m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
            double currentAffinity = target.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());

                        // Only neon_ entities are held back at or below 0; vanilla entities are
                        // still raised, so -2.0 goes to -1.0. A held-back entity with NEON_GLITCH
                        // has it cleared and the item used, with no affinity change; without the
                        // effect it gets the refusal message and PASS.
                        if (entityId != null && entityId.m_135827_().equals("lwwwwmod") && entityId.m_135815_().startsWith("neon_") && currentAffinity <= 0) {
                boolean hasGlitchEffect = target.m_21023_(EffectInit.NEON_GLITCH.get());
                if (hasGlitchEffect) {
                    target.m_21195_(EffectInit.NEON_GLITCH.get());
                    if (!player.m_7500_()) {
                        stack.m_41774_(1);
                    }
                    level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                            SoundEvents.f_11912_, SoundSource.PLAYERS, 1.0F, 1.0F);
                    return InteractionResult.SUCCESS;
                } else {
                    if (player instanceof ServerPlayer serverPlayer) {
                        serverPlayer.m_5661_(
                            net.minecraft.network.chat.Component.m_237115_("item.lwwwwmod.neon_biscuit.cannot_use_no_affinity"),
                            true
                        );
                    }
                    return InteractionResult.PASS;
                }
            }

            target.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(currentAffinity + 1.0);

            target.m_21195_(EffectInit.NEON_GLITCH.get());

            // Exactly 0 before the increment plays f_12644_ at pitch 1.5, which here only a
            // vanilla entity can reach; every other starting value plays f_11669_ at 0.7.
            if (currentAffinity == 0) {
                level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        SoundEvents.f_12644_, SoundSource.PLAYERS, 1.0F, 1.5F);
            } else {
                level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        SoundEvents.f_11669_, SoundSource.BLOCKS, 1.0F, 0.7F);
            }

            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            return InteractionResult.SUCCESS;
        }

                boolean hasGlitchEffect = target.m_21023_(EffectInit.NEON_GLITCH.get());
        if (hasGlitchEffect) {
            target.m_21195_(EffectInit.NEON_GLITCH.get());
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_11912_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

        /**
         * Does nothing unless the player has the NEON_AFFINITY instance and a modifier under
         * NEON_AFFINITY_PENALTY_UUID, so the packet and the sound mark only an actual removal. The
         * packet carries false and goes only to this player, with its ServerPlayer cast behind the
         * f_46443_ check. The sound at volume 0.5 and pitch 2.0 plays whenever a modifier was
         * removed.
         */
        private void removePenaltyModifier(Player player) {
        AttributeInstance affinity = player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (affinity != null) {
            AttributeModifier penaltyModifier = affinity.m_22111_(NEON_AFFINITY_PENALTY_UUID);
            if (penaltyModifier != null) {
                affinity.m_22120_(NEON_AFFINITY_PENALTY_UUID);

                                if (!player.m_9236_().f_46443_) {
                    com.norlatix.lwwwwmod.network.handler.NetworkHandler.INSTANCE.send(
                        net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                        new com.norlatix.lwwwwmod.network.NeonPenaltyStatusPacket(false)
                    );
                }

                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5F, 2.0F);
            }
        }
    }

    /**
     * Fixed at 32 for every stack; pStack is not consulted.
     */
    @Override
    public int m_8105_(ItemStack pStack) {
        return 32;
    }

    /**
     * Client-only, since it reads the Minecraft singleton and raw key state. The basic line always
     * follows super's lines, then come either the four detailed lines or the hold_shift hint. When
     * m_91268_ returns null, no key is read, isShiftDown stays false and the hint is shown.
     */
    @Override
    @OnlyIn(Dist.CLIENT)
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> components, TooltipFlag pIsAdvanced) {
        super.m_7373_(pStack, pLevel, components, pIsAdvanced);

        Minecraft minecraft = Minecraft.m_91087_();

        components.add(Component.m_237115_("item.lwwwwmod.neon_biscuit.basic_tooltip")
                .m_130940_(ChatFormatting.DARK_GRAY));

                // 340 / 344 为左右 Shift 键
                boolean isShiftDown = false;
        if (minecraft.m_91268_() != null) {
            long windowHandle = minecraft.m_91268_().m_85439_();
            isShiftDown = InputConstants.m_84830_(windowHandle, 340) ||
                    InputConstants.m_84830_(windowHandle, 344);
        }

        if (isShiftDown) {
            components.add(Component.m_237115_("item.lwwwwmod.neon_biscuit.tooltip"));
            components.add(Component.m_237115_("item.lwwwwmod.neon_biscuit.tooltip2"));
            components.add(Component.m_237115_("item.lwwwwmod.neon_biscuit.tooltip3"));
            components.add(Component.m_237115_("item.lwwwwmod.neon_biscuit.tooltip4"));
        } else {
            components.add(Component.m_237115_("item.lwwwwmod.neon_biscuit.hold_shift"));
        }
    }
}
