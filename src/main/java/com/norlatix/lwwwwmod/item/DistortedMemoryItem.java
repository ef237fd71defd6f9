/*
 * A netherite-tier GeckoLib sword that summons DistortedMemoryFragmentEntity allies. m_7579_
 * applies VOID_WHISPER to the target and, on the ServerLevel branch, rolls a chance to call
 * summonFragment. That roll is gated per player by world-time cooldowns kept in
 * lastFragmentSummonWorldTime. The bone-rot flag from DistortedMemoryMagicEffects raises the
 * chance, shortens the cooldown and makes the fragment temporary. m_7203_ calls
 * summonTemporaryFragments for three short-lived fragments, plays sounds and particles, then sets
 * a 300-tick cooldown. The remaining members add a main-hand reach bonus, a looping animation and
 * a lazily built renderer.
 */
package com.norlatix.lwwwwmod.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.client.renderer.item.DistortedMemoryRenderer;
import com.norlatix.lwwwwmod.entity.DistortedMemoryFragmentEntity;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.magic.DistortedMemoryMagicEffects;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ForgeMod;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtils;

public class DistortedMemoryItem extends SwordItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Used only for the summon roll in m_7579_; spawn positions draw from the player's own random
     * source instead.
     */
    private final Random random = new Random();

    private static final float ATTACK_DAMAGE = 3.5F;
    private static final float ATTACK_SPEED = -3.2F;
    /**
     * Ticks of VOID_WHISPER per hit at amplifier 1: 300 ticks is 15 seconds at 20 ticks per
     * second.
     */
    private static final int VOID_WHISPER_DURATION = 300;

    private static final double ENTITY_REACH_BONUS = 1.0;
    /**
     * A fixed UUID, so the reach modifier built in m_7167_ is identical on every call.
     */
    private static final UUID ENTITY_REACH_MODIFIER_UUID = UUID.fromString("cb3f55d3-6a7c-4c0e-9b1f-2a8d4e6f7b9c");

    /**
     * Cap on living permanent fragments per player, checked only for summons without bone rot.
     */
    private static final int MAX_FRAGMENTS = 3;
    private static final double SPAWN_RADIUS = 3.0;

    /**
     * The loop in summonTemporaryFragments uses i = 0..2, so the middle fragment (i = 1) sits
     * straight ahead.
     */
    private static final int TEMP_FRAGMENT_COUNT = 3;
    private static final int TEMP_FRAGMENT_LIFESPAN = 300;

    private static final int ATTACK_SUMMON_COOLDOWN_TICKS = 70; // 3.5 秒冷却
    private static final int BONE_ROT_SUMMON_COOLDOWN_TICKS = 35; // 骨蚀召唤冷却 1.75 秒
    private static final double FRAGMENT_SPAWN_CHANCE = 0.2;
    private static final double BONE_ROT_SPAWN_BONUS = 0.5; // 骨蚀额外概率
    /**
     * Maps player UUID to the world time of that player's last summon through this item object. It
     * is written only when a summon happens, so a failed roll leaves the old time and the next hit
     * may roll again at once.
     */
    private final Map<UUID, Long> lastFragmentSummonWorldTime = new ConcurrentHashMap<>();

    public DistortedMemoryItem() {
        super(Tiers.NETHERITE, 3, ATTACK_SPEED,
                new Properties()
                        .m_41487_(1)
                        .m_41497_(Rarity.EPIC)
                        .m_41486_()
                        .m_41503_(0)
        );
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot equipmentSlot) {
        Multimap<Attribute, AttributeModifier> modifiers = super.m_7167_(equipmentSlot);
        // For the main hand, copies the base modifiers into a new immutable multimap and adds +1.0
        // entity reach as ADDITION; every other slot gets the base map unchanged.
        if (equipmentSlot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            builder.putAll(modifiers);
            builder.put(ForgeMod.ENTITY_REACH.get(),
                new AttributeModifier(ENTITY_REACH_MODIFIER_UUID, "Distorted Memory reach bonus", ENTITY_REACH_BONUS, AttributeModifier.Operation.ADDITION));
            return builder.build();
        }
        return modifiers;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Applied before super.m_7579_ and regardless of its result, so every call adds the
        // effect; only summoning depends on result.
        target.m_7292_(new MobEffectInstance(EffectInit.VOID_WHISPER.get(), VOID_WHISPER_DURATION, 1, false, true));
        boolean result = super.m_7579_(stack, target, attacker);

        // Requires a true superclass result, a Player attacker and f_46443_ false; the ServerLevel
        // cast on the next line relies on that last check.
        if (result && attacker instanceof Player player && !player.m_9236_().f_46443_) {
            ServerLevel level = (ServerLevel) player.m_9236_();
            long currentWorldTime = level.m_46467_();

            boolean boneRotEnabled = DistortedMemoryMagicEffects.hasBoneRot(stack);
            // Example: without bone rot the chance is 0.2 and the cooldown 70 ticks; with it, 0.2
            // + 0.5 = 0.7 and 35 ticks.
            double spawnChance = FRAGMENT_SPAWN_CHANCE + (boneRotEnabled ? BONE_ROT_SPAWN_BONUS : 0.0);
            int cooldown = boneRotEnabled ? BONE_ROT_SUMMON_COOLDOWN_TICKS : ATTACK_SUMMON_COOLDOWN_TICKS;

            Long last = lastFragmentSummonWorldTime.get(player.m_20148_());
            // No entry means no earlier summon by this player, so the roll is allowed. Example:
            // after a summon at time 1000 with cooldown 70, hits before time 1070 skip the roll.
            if (last == null || currentWorldTime - last >= cooldown) {
                if (random.nextDouble() < spawnChance) {
                    summonFragment(player, target, boneRotEnabled, DistortedMemoryMagicEffects.hasAbyssWhisper(stack));
                    lastFragmentSummonWorldTime.put(player.m_20148_(), currentWorldTime);
                }
            }
        }
        return result;
    }

    private void summonFragment(Player player, LivingEntity target, boolean boneRot, boolean abyssWhisper) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        // Only summons without bone rot are capped. They count live permanent fragments whose
        // summoner is this player within m_20191_().m_82400_(32.0), and stop once 3 exist.
        if (!boneRot) {
            long permanentCount = level.m_6443_(DistortedMemoryFragmentEntity.class,
                    player.m_20191_().m_82400_(32.0),
                    frag -> frag.getSummoner() == player && frag.m_6084_() && frag.isPermanent()
            ).size();
            if (permanentCount >= MAX_FRAGMENTS) {
                return;
            }
        }

        // 随机位置（玩家周围 3 格）
        double angle = player.m_217043_().m_188500_() * Math.PI * 2;
        // A point 3 blocks out at a random angle, 1 above the player's m_20186_. For example,
        // angle 0 gives x + 3 with z unchanged.
        double x = player.m_20185_() + Math.cos(angle) * SPAWN_RADIUS;
        double z = player.m_20189_() + Math.sin(angle) * SPAWN_RADIUS;
        double y = player.m_20186_() + 1.0;
        BlockPos spawnPos = BlockPos.m_274561_(x, y, z);
        // If either this block or the one from m_7494_ fails m_46859_, the fragment instead spawns
        // 2 above the player's own position.
        if (!level.m_46859_(spawnPos) || !level.m_46859_(spawnPos.m_7494_())) {
            x = player.m_20185_();
            y = player.m_20186_() + 2.0;
            z = player.m_20189_();
        }

        DistortedMemoryFragmentEntity fragment = new DistortedMemoryFragmentEntity(
                EntityRegister.DISTORTED_MEMORY_FRAGMENT.get(), level);
        fragment.m_6034_(x, y, z);
        fragment.setSummoner(player);
        // Permanent exactly when bone rot is off, which matches the isPermanent filter used for
        // the cap above.
        fragment.setPermanent(!boneRot);
        fragment.setAbyssWhisper(abyssWhisper);
        if (boneRot) {
            fragment.setTemporaryLifespan(300); // 骨蚀护卫寿命 15 秒
        }
        // Only a non-null target that passes m_6084_ is handed to m_6710_.
        if (target != null && target.m_6084_()) {
            fragment.m_6710_(target);
        }
        level.m_7967_(fragment);

        // 8 particles at the final spawn point, spread 0.3 on each axis.
        level.m_8767_(ParticleTypes.f_235898_, x, y, z, 8, 0.3, 0.3, 0.3, 0.05);
    }

    /**
     * Spawns TEMP_FRAGMENT_COUNT non-permanent fragments in an arc 2.5 blocks out along the
     * player's m_146908_ yaw, each given the passed lifespan. Unlike summonFragment, it sets no
     * target and applies no cap.
     */
    private void summonTemporaryFragments(Player player, int lifespan, boolean abyssWhisper) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        float yaw = player.m_146908_();

        for (int i = 0; i < TEMP_FRAGMENT_COUNT; i++) {
            // For i = 0, 1, 2 this gives -0.6, 0 and 0.6 rad. The sideways offsets come to
            // about -0.85, 0 and 0.85 blocks, and the heights to +1.3, +1.0 and +1.3.
            double angleOffset = (i - 1) * 0.6;
            double radius = 2.5;
            double radYaw = Math.toRadians(yaw);
            // (dx, dz) is the unit vector for this yaw and (dx2, dz2) is perpendicular to it; yaw
            // 0 gives (0, 1) and (1, 0).
            double dx = -Math.sin(radYaw);
            double dz = Math.cos(radYaw);
            double dx2 = Math.cos(radYaw);
            double dz2 = Math.sin(radYaw);

            double xOffset = Math.sin(angleOffset) * 1.5;
            // Example with yaw 0 and i = 0: x is the player's x minus about 0.85, and z is the
            // player's z plus 2.5.
            double x = player.m_20185_() + dx * radius + dx2 * xOffset;
            double z = player.m_20189_() + dz * radius + dz2 * xOffset;
            double y = player.m_20186_() + 1.0 + Math.abs(angleOffset) * 0.5;

            BlockPos pos = BlockPos.m_274561_(x, y, z);
            // Falls back only when both this block and the one above fail m_46859_. The fallback
            // is a random point within 1.5 blocks on x and z, 2 above the player.
            if (!level.m_46859_(pos) && !level.m_46859_(pos.m_7494_())) {
                x = player.m_20185_() + (player.m_217043_().m_188500_() - 0.5) * 3.0;
                y = player.m_20186_() + 2.0;
                z = player.m_20189_() + (player.m_217043_().m_188500_() - 0.5) * 3.0;
            }

            DistortedMemoryFragmentEntity fragment = new DistortedMemoryFragmentEntity(
                    EntityRegister.DISTORTED_MEMORY_FRAGMENT.get(), level);
            fragment.m_6034_(x, y, z);
            fragment.setSummoner(player);
            fragment.setPermanent(false);
            fragment.setAbyssWhisper(abyssWhisper);
            fragment.setTemporaryLifespan(lifespan);
            level.m_7967_(fragment);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only runs when f_46443_ is false; otherwise it falls through to m_19096_ without
        // summoning.
        if (!level.f_46443_) {
            // Returns m_19100_ without summoning, sound or particles while m_41519_(this) is true.
            if (player.m_36335_().m_41519_(this)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            summonTemporaryFragments(player, 300, DistortedMemoryMagicEffects.hasAbyssWhisper(stack));
            player.m_5496_(SoundEvents.f_12563_, 1.0F, 0.8F);
            player.m_5496_(SoundEvents.f_11860_, 1.0F, 1.0F);
            if (level instanceof ServerLevel serverLevel) {
                // Two bursts, of 30 and 20 particles, 1 block above the player, spread 1.5, 1.0
                // and 1.5.
                serverLevel.m_8767_(ParticleTypes.f_123799_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        30, 1.5, 1.0, 1.5, 0.1);
                serverLevel.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        20, 1.5, 1.0, 1.5, 0.05);
            }
            // Set last, so the early return above never refreshes the cooldown.
            player.m_36335_().m_41524_(this, 300);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override public boolean isDamageable(ItemStack stack) { return false; }
    @Override public boolean m_8120_(ItemStack stack) { return true; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller, state_controller, with a transition of 0, driven by
        // animationPredicate.
        controllers.add(new AnimationController<>(this, "state_controller", 0, this::animationPredicate));
    }

    private PlayState animationPredicate(AnimationState<DistortedMemoryItem> event) {
        // Always sets the looping "normal" animation and continues, so there is no other animation
        // state.
        event.getController().setAnimation(RawAnimation.begin().then("normal", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    /**
     * Ignores the stack and returns RenderUtils' current tick, so every stack shares one animation
     * clock.
     */
    @Override public double getTick(Object itemStack) { return RenderUtils.getCurrentTick(); }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private DistortedMemoryRenderer renderer;
            @Override
            public DistortedMemoryRenderer getCustomRenderer() {
                // Created on the first getCustomRenderer call and reused by this extension object
                // afterwards.
                if (renderer == null) renderer = new DistortedMemoryRenderer();
                return renderer;
            }
        });
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("item.lwwwwmod.distorted_memory.desc.line1"));
        tooltip.add(Component.m_237115_("item.lwwwwmod.distorted_memory.desc.line2"));
    }
}
