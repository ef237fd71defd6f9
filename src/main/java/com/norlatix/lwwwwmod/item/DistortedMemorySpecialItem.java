/*
 * A special sword whose server-side logic summons fragment and spine entities near the wielder and
 * the foe. A landed hit applies an effect and may summon a fragment and a spine, each behind its
 * own per-player world-time cooldown. A plain use summons five short-lived fragments and starts a
 * 200-tick cooldown. A sneaking use starts a 75-tick charge that spawns a spine every 8 ticks, and
 * ends in a five-spine burst at full charge or in a cooldown on early release. Per-player state
 * sits in maps keyed by player UUID on this single item instance, while GeckoLib drives a looping
 * animation and a lazily built client renderer.
 */
package com.norlatix.lwwwwmod.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.client.renderer.item.DistortedMemorySpecialRenderer;
import com.norlatix.lwwwwmod.entity.DistortedMemoryFragmentEntity;
import com.norlatix.lwwwwmod.entity.DistortedMemorySpineEntity;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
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

/**
 * State lives on the one registered item object, so the maps and the Random below are shared by
 * every stack and every player using it; only the UUID keys separate players.
 */
public class DistortedMemorySpecialItem extends SwordItem implements GeoItem {
    /**
     * GeckoLib instance cache bound to this item; getAnimatableInstanceCache hands back this same
     * object on every call.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final Random random = new Random();

    private static final float ATTACK_DAMAGE = 5.5F;
    private static final float ATTACK_SPEED = -3.0F;
    /**
     * Added flat to the entity reach attribute while the item is in the main hand, so a player
     * gains 1.5 blocks of melee reach.
     */
    private static final double ENTITY_REACH_BONUS = 1.5;
    /**
     * A fixed UUID keeps the reach modifier's identity the same on every call, so repeated
     * rebuilds of the modifier map describe one modifier rather than stacking new ones.
     */
    private static final UUID ENTITY_REACH_MODIFIER_UUID = UUID.fromString("cb3f55d3-6a7c-4c0e-9b1f-2a8d4e6f7b9c");

    /**
     * Cap on permanent fragments per player, counted within a 32-block inflated box in
     * summonFragment.
     */
    private static final int MAX_FRAGMENTS = 5;
    private static final double SPAWN_RADIUS = 3.0;
    private static final int TEMP_FRAGMENT_COUNT = 5;
    private static final int TEMP_FRAGMENT_LIFESPAN = 400; // 20秒

    /**
     * In world ticks, shared by the on-hit fragment and spine cooldowns; in m_5929_ the same value
     * of 70 also triggers a sound 5 ticks before full charge.
     */
    private static final int ATTACK_SUMMON_COOLDOWN_TICKS = 70; // 3.5秒
    private static final int BONE_ROT_SUMMON_COOLDOWN_TICKS = 35;
    /**
     * With bone rot the fragment chance is 0.5 + 0.5 = 1.0, and nextDouble() is always below 1.0,
     * so every hit that clears the cooldown summons a fragment.
     */
    private static final double FRAGMENT_SPAWN_CHANCE = 0.5;
    private static final double BONE_ROT_SPAWN_BONUS = 0.5;
    private static final double SPINE_SPAWN_CHANCE = 0.5;

    private static final int CHARGE_SPINE_MAX_TARGETS = 5;
    private static final double CHARGE_SPINE_RADIUS = 8.0;
    /**
     * Length of a full charge and also what m_8105_ returns, so charge time is computed as 75
     * minus the remaining count.
     */
    private static final int CHARGE_DURATION_TICKS = 75;
    private static final int GLOBAL_COOLDOWN_TICKS = 200;

    /**
     * One charge spine per 8-tick step; steps land at ticks 8, 16, ..., 72, which gives at most
     * nine spines before the 75-tick cutoff.
     */
    private static final int CHARGE_SPINE_SPAWN_INTERVAL = 8;
    private static final double CHARGE_SPAWN_RADIUS_MIN = 3.0;
    private static final double CHARGE_SPAWN_RADIUS_MAX = 6.0;
    /**
     * findGroundHeight scans this many blocks below and above the starting height.
     */
    private static final int GROUND_SEARCH_RANGE = 5;

    /**
     * 300 ticks, which is 15 seconds at the 20 ticks per second the file's own comments assume.
     */
    private static final int VOID_WHISPER_DURATION = 300;

    /**
     * Charge tick at which each player's last charge spine spawned; it is cleared whenever a
     * charge starts or ends so that a stale step never blocks the next charge.
     */
    private final Map<UUID, Integer> lastSpawnTicks = new ConcurrentHashMap<>();

    /**
     * World time of each player's last on-hit fragment and spine summon; the two maps are
     * separate, so each summon type has its own cooldown.
     */
    private final Map<UUID, Long> lastFragmentSummonWorldTime = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastSpineSummonWorldTime = new ConcurrentHashMap<>();

    public DistortedMemorySpecialItem() {
        // The sword's damage comes from the netherite tier plus the literal 5 passed here, with
        // ATTACK_SPEED as the speed modifier.
        super(Tiers.NETHERITE, 5, ATTACK_SPEED,
                new Item.Properties()
                        .m_41487_(1)
                        .m_41497_(Rarity.EPIC)
                        .m_41486_() // 防火
                        .m_41503_(0)); // 无限耐久
    }



    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Other slots return the parent's map untouched; the main hand gets a freshly built
        // immutable copy with the reach modifier added.
        Multimap<Attribute, AttributeModifier> modifiers = super.m_7167_(slot);

        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            builder.putAll(modifiers);

            builder.put(
                    ForgeMod.ENTITY_REACH.get(),
                    new AttributeModifier(
                            ENTITY_REACH_MODIFIER_UUID,
                            "Distorted Memory Special reach bonus",
                            ENTITY_REACH_BONUS,
                            AttributeModifier.Operation.ADDITION
                    )
            );
            return builder.build();
        }
        return modifiers;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Applied before the parent hit logic and whatever the attacker type is, at amplifier 2
        // for 300 ticks.
        target.m_7292_(new MobEffectInstance(
                EffectInit.VOID_WHISPER.get(),
                VOID_WHISPER_DURATION,
                2,
                false,
                true
        ));

        boolean result = super.m_7579_(stack, target, attacker);

        // Summons run only when the parent call returned true, the attacker is a player, and the
        // level flag f_46443_ is false, which the ServerLevel cast below relies on.
        if (result && attacker instanceof Player player && !player.m_9236_().f_46443_) {
            ServerLevel level = (ServerLevel) player.m_9236_();
            // Cooldowns compare this world time, not per-item ticks. For example, a last fragment
            // at 1000 and a hit at 1040 gives 40, which passes the 35-tick bone-rot cooldown but
            // not the 70-tick normal one.
            long currentWorldTime = level.m_46467_();

            boolean hasBoneRot = DistortedMemoryMagicEffects.hasBoneRot(stack);
            boolean hasAbyssWhisper = DistortedMemoryMagicEffects.hasAbyssWhisper(stack);

            // 小奴隶召唤逻辑
            double finalFragmentChance = FRAGMENT_SPAWN_CHANCE + (hasBoneRot ? BONE_ROT_SPAWN_BONUS : 0);
            // Bone rot halves the fragment cooldown from 70 to 35 ticks.
            int finalFragmentCooldown = hasBoneRot ? BONE_ROT_SUMMON_COOLDOWN_TICKS : ATTACK_SUMMON_COOLDOWN_TICKS;

            Long lastFragmentTime = lastFragmentSummonWorldTime.get(player.m_20148_());
            // A player with no entry yet (null) may summon at once.
            boolean canSpawnMoreFragmentsByTime = (lastFragmentTime == null || (currentWorldTime - lastFragmentTime) >= finalFragmentCooldown);
            if (canSpawnMoreFragmentsByTime && random.nextDouble() < finalFragmentChance) {
                // hasBoneRot is passed as the temporary flag, so bone-rot fragments are
                // short-lived and skip the permanent cap check in summonFragment.
                summonFragment(player, target, hasBoneRot, hasAbyssWhisper);
                lastFragmentSummonWorldTime.put(player.m_20148_(), currentWorldTime);
            }

            Long lastSpineTime = lastSpineSummonWorldTime.get(player.m_20148_());
            // The spine roll is independent of the fragment roll, with a fixed 70-tick cooldown
            // and a 50% chance, so one hit can produce both.
            if ((lastSpineTime == null || (currentWorldTime - lastSpineTime) >= (long)ATTACK_SUMMON_COOLDOWN_TICKS) && random.nextDouble() < SPINE_SPAWN_CHANCE) {
                summonSpineAtTarget(player, target, hasAbyssWhisper);
                lastSpineSummonWorldTime.put(player.m_20148_(), currentWorldTime);
            }
        }

        return result;
    }

    /**
     * Tries up to 15 random points on a ring 1.5 to 4 blocks from the target and spawns at the
     * first one with ground, with sound and particles. If every try fails it falls back to the
     * target's own column without effects, and if that also fails nothing spawns.
     */
    private void summonSpineAtTarget(Player player, LivingEntity target, boolean hasAbyssWhisper) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        double minRadius = 1.5;
        double maxRadius = 4.0;

        for (int i = 0; i < 15; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double radius = minRadius + random.nextDouble() * (maxRadius - minRadius);

            double x = target.m_20185_() + Math.cos(angle) * radius;
            double z = target.m_20189_() + Math.sin(angle) * radius;

            // The search starts from the target's feet height, so spines end up near the target's
            // level, not the player's.
            Double groundY = findGroundHeight(level, x, z, target.m_20186_());

            if (groundY != null) {
                DistortedMemorySpineEntity spine = new DistortedMemorySpineEntity(
                        EntityRegister.DISTORTED_MEMORY_SPINE.get(), level);
                spine.m_6034_(x, groundY, z);
                spine.setOwner(player);
                spine.setAbyssWhisper(hasAbyssWhisper);
                spine.m_146922_(random.nextFloat() * 360);
                level.m_7967_(spine);

                level.m_5594_(null, BlockPos.m_274561_(x, groundY, z),
                        SoundEvents.f_215750_,
                        SoundSource.PLAYERS, 0.8F, 0.9F + random.nextFloat() * 0.2F);

                level.m_8767_(ParticleTypes.f_235898_,
                        x, groundY + 0.5, z,
                        8, 0.3, 0.3, 0.3, 0.05);

                // Only one spine per call; the return stops further attempts.
                return;
            }
        }

        // 如果找不到合适地面，在目标脚下召唤
        Double groundY = findGroundHeight(level, target.m_20185_(), target.m_20189_(), target.m_20186_());
        // The fallback spawns silently, with no sound or particles, unlike a ring hit.
        if (groundY != null) {
            DistortedMemorySpineEntity spine = new DistortedMemorySpineEntity(
                    EntityRegister.DISTORTED_MEMORY_SPINE.get(), level);
            spine.m_6034_(target.m_20185_(), groundY, target.m_20189_());
            spine.setOwner(player);
            spine.setAbyssWhisper(hasAbyssWhisper);
            spine.m_146922_(random.nextFloat() * 360);
            level.m_7967_(spine);
        }
    }

    /**
     * Returns the top surface of the first acceptable block, or null. The downward scan runs from
     * floor(startY) to five blocks below, then the upward scan from one to five above. For
     * example, startY 64.7 checks 64 down to 59, then 65 to 69.
     */
    private Double findGroundHeight(ServerLevel level, double x, double z, double startY) {
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        // Flooring rather than truncating keeps negative heights correct; for example, -0.5
        // becomes -1, not 0.
        int startYInt = (int) Math.floor(startY);

        // 优先向下搜索
        for (int y = startYInt; y >= startYInt - GROUND_SEARCH_RANGE; y--) {
            // The whole column is checked at the fractional x and z, which the mutable position
            // turns into block coordinates.
            mutablePos.m_122169_(x, y, z);
            BlockState state = level.m_8055_(mutablePos);
            BlockPos up1 = mutablePos.m_7494_();
            BlockPos up2 = mutablePos.m_6630_(2);

            // A spot needs solid ground plus two clear blocks above it, each passing either
            // m_46859_ or m_247087_, so a spine has two blocks of headroom.
            if (isSolidGround(level, state, mutablePos) &&
                    (level.m_46859_(up1) || level.m_8055_(up1).m_247087_()) &&
                    (level.m_46859_(up2) || level.m_8055_(up2).m_247087_())) {
                // Returns the block's top face; for example, ground at y 63 gives 64.0.
                return mutablePos.m_123342_() + 1.0;
            }
        }

        // 向上搜索
        for (int y = startYInt + 1; y <= startYInt + GROUND_SEARCH_RANGE; y++) {
            // Reached only when nothing below qualified, so a lower surface always wins over a
            // higher one.
            mutablePos.m_122169_(x, y, z);
            BlockState state = level.m_8055_(mutablePos);
            BlockPos up1 = mutablePos.m_7494_();
            BlockPos up2 = mutablePos.m_6630_(2);

            if (isSolidGround(level, state, mutablePos) &&
                    (level.m_46859_(up1) || level.m_8055_(up1).m_247087_()) &&
                    (level.m_46859_(up2) || level.m_8055_(up2).m_247087_())) {
                return mutablePos.m_123342_() + 1.0;
            }
        }

        // Null tells callers to use their own fallback: a retry, the target or player column, or
        // the player's height.
        return null;
    }

    /**
     * A block counts as ground only if it is not one of the nine listed blocks, returns true from
     * m_280296_, and returns false from m_278721_.
     */
    private boolean isSolidGround(ServerLevel level, BlockState state, BlockPos pos) {
        Block block = state.m_60734_();

        if (block == Blocks.f_50050_ ||
                block == Blocks.f_50052_ ||
                block == Blocks.f_50051_ ||
                block == Blocks.f_50053_ ||
                block == Blocks.f_50054_ ||
                block == Blocks.f_50055_ ||
                block == Blocks.f_220838_ ||
                block == Blocks.f_152470_ ||
                block == Blocks.f_152471_) {
            return false;
        }

        return state.m_280296_() && !state.m_278721_();
    }

    /**
     * 蓄力中只召唤一个脊刺
     */
    private boolean summonSingleSpineDuringCharge(Player player, boolean hasAbyssWhisper) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        // Up to 20 random points on a 3 to 6 block ring around the player, searching from the
        // player's height. It returns true on the first spawn, and otherwise falls back to the
        // player's own column.
        for (int i = 0; i < 20; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double radius = CHARGE_SPAWN_RADIUS_MIN + (random.nextDouble() * (CHARGE_SPAWN_RADIUS_MAX - CHARGE_SPAWN_RADIUS_MIN));

            double x = player.m_20185_() + Math.cos(angle) * radius;
            double z = player.m_20189_() + Math.sin(angle) * radius;

            Double groundY = findGroundHeight(level, x, z, player.m_20186_());

            if (groundY != null) {
                DistortedMemorySpineEntity spine = new DistortedMemorySpineEntity(
                        EntityRegister.DISTORTED_MEMORY_SPINE.get(), level);
                spine.m_6034_(x, groundY, z);
                spine.setOwner(player);
                spine.setAbyssWhisper(hasAbyssWhisper);
                spine.m_146922_(random.nextFloat() * 360);
                level.m_7967_(spine);

                level.m_5594_(null, BlockPos.m_274561_(x, groundY, z),
                        SoundEvents.f_215753_,
                        SoundSource.PLAYERS,
                        0.6F, 1.0F + random.nextFloat() * 0.3F);

                level.m_8767_(ParticleTypes.f_235898_,
                        x, groundY, z,
                        5, 0.2, 0.2, 0.2, 0.05);

                return true;
            }
        }

        // The fallback at the player's feet has no sound or particles; false means not even that
        // column had ground.
        Double groundY = findGroundHeight(level, player.m_20185_(), player.m_20189_(), player.m_20186_());
        if (groundY != null) {
            DistortedMemorySpineEntity spine = new DistortedMemorySpineEntity(
                    EntityRegister.DISTORTED_MEMORY_SPINE.get(), level);
            spine.m_6034_(player.m_20185_(), groundY, player.m_20189_());
            spine.setOwner(player);
            spine.setAbyssWhisper(hasAbyssWhisper);
            spine.m_146922_(random.nextFloat() * 360);
            level.m_7967_(spine);
            return true;
        }

        return false;
    }

    /**
     * 满蓄力时召唤5个脊刺
     */
    private void summonSpinesAroundPlayer(Player player, boolean hasAbyssWhisper) {
        // Always spawns five spines in total: one on each of up to five living targets, then
        // random points to fill the remaining slots.
        ServerLevel level = (ServerLevel) player.m_9236_();

        // The player's bounding box grown by 8 blocks on every side.
        AABB searchBox = player.m_20191_().m_82400_(CHARGE_SPINE_RADIUS);

        // Excludes the player, every fragment and spine (not only the player's own), tamed animals
        // owned by this player, and all players. Only entities passing m_6084_ remain.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, searchBox, entity -> {
            if (entity == player) return false;
            if (entity instanceof DistortedMemoryFragmentEntity) return false;
            if (entity instanceof DistortedMemorySpineEntity) return false;
            if (entity instanceof TamableAnimal tamable && tamable.m_21824_() && tamable.m_269323_() == player) return false;
            if (entity instanceof Player) return false;
            return entity.m_6084_();
        });

        // The first five in the order the level returns them are taken, with no sorting by
        // distance.
        List<LivingEntity> selectedTargets = targets.stream()
                .limit(CHARGE_SPINE_MAX_TARGETS)
                .toList();

        for (LivingEntity target : selectedTargets) {
            spawnSpineAt(level, player,
                    target.m_20185_(),
                    target.m_20186_(),
                    target.m_20189_(),
                    hasAbyssWhisper);
        }

        // Example: two targets found gives three random filler spines.
        int spawnedCount = selectedTargets.size();
        for (int i = spawnedCount; i < CHARGE_SPINE_MAX_TARGETS; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Filler radius is 3 to 7 blocks, since the span is a literal 4.0 rather than the
            // max-minus-min used in the single charge spine.
            double radius = CHARGE_SPAWN_RADIUS_MIN + random.nextDouble() * 4.0;

            double x = player.m_20185_() + Math.cos(angle) * radius;
            double z = player.m_20189_() + Math.sin(angle) * radius;

            Double groundY = findGroundHeight(level, x, z, player.m_20186_());
            // Without ground the filler spine still spawns, at the player's height.
            double y = groundY != null ? groundY : player.m_20186_();

            spawnSpineAt(level, player, x, y, z, hasAbyssWhisper);
        }

        level.m_8767_(ParticleTypes.f_235898_,
                player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                20, CHARGE_SPINE_RADIUS, 1.0, CHARGE_SPINE_RADIUS, 0.1);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12558_,
                SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    /**
     * Places a spine exactly at the given point with no ground search; callers are responsible for
     * the height.
     */
    private void spawnSpineAt(ServerLevel level, Player owner, double x, double y, double z, boolean hasAbyssWhisper) {
        DistortedMemorySpineEntity spine = new DistortedMemorySpineEntity(
                EntityRegister.DISTORTED_MEMORY_SPINE.get(), level);
        spine.m_6034_(x, y, z);
        spine.setOwner(owner);
        spine.setAbyssWhisper(hasAbyssWhisper);
        spine.m_146922_(random.nextFloat() * 360);
        level.m_7967_(spine);
    }

    /**
     * Places TEMP_FRAGMENT_COUNT fragments on a shallow arc about 2.5 blocks in front of the
     * player's facing, each set non-permanent with the given lifespan.
     */
    private void summonTemporaryFragments(Player player, int lifespan, boolean hasAbyssWhisper) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        float yaw = player.m_146908_();

        for (int i = 0; i < TEMP_FRAGMENT_COUNT; i++) {
            // For five fragments this gives offsets -1.25, -0.75, -0.25, 0.25 and 0.75, since
            // 5/2.0 is 2.5.
            double angleOffset = (i - TEMP_FRAGMENT_COUNT / 2.0) * 0.5;
            double radius = 2.5;

            // At yaw 0 the forward vector is (0, 1) along +Z and the right vector is (1, 0); the
            // arc spreads the fragments along that right vector.
            double rad = Math.toRadians(yaw);
            double forwardX = -Math.sin(rad);
            double forwardZ = Math.cos(rad);
            double rightX = Math.cos(rad);
            double rightZ = Math.sin(rad);

            // Example: the -1.25 offset gives sin(-1.25)·1.5 ≈ -1.42 blocks sideways and a lift of
            // 1.0 + 0.625 above the player's feet.
            double arcOffset = Math.sin(angleOffset) * 1.5;
            double x = player.m_20185_() + forwardX * radius + rightX * arcOffset;
            double z = player.m_20189_() + forwardZ * radius + rightZ * arcOffset;
            double y = player.m_20186_() + 1.0 + Math.abs(angleOffset) * 0.5;

            BlockPos checkPos = BlockPos.m_274561_(x, y, z);
            // The spot is kept if m_46859_ passes at either the block or the one above it;
            // otherwise a random fallback is used.
            if (level.m_46859_(checkPos) || level.m_46859_(checkPos.m_7494_())) {
                // 位置有效
            } else {
                // The fallback is a random point within ±1.5 blocks on x and z, 2 blocks above the
                // player.
                x = player.m_20185_() + (player.m_217043_().m_188500_() - 0.5) * 3.0;
                y = player.m_20186_() + 2.0;
                z = player.m_20189_() + (player.m_217043_().m_188500_() - 0.5) * 3.0;
            }

            DistortedMemoryFragmentEntity fragment = new DistortedMemoryFragmentEntity(
                    EntityRegister.DISTORTED_MEMORY_FRAGMENT.get(), level);
            fragment.m_6034_(x, y, z);
            fragment.setSummoner(player);
            fragment.setPermanent(false);
            fragment.setAbyssWhisper(hasAbyssWhisper);
            fragment.setTemporaryLifespan(lifespan);
            level.m_7967_(fragment);
        }
    }

    /**
     * Spawns one fragment 3 blocks from the player at a random angle. Permanent fragments are
     * subject to the MAX_FRAGMENTS cap; temporary ones skip it and get a 400-tick lifespan.
     */
    private void summonFragment(Player player, LivingEntity target, boolean temporary, boolean hasAbyssWhisper) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        if (!temporary) {
            // Counts this player's permanent fragments that pass m_6084_ within 32 blocks, so ones
            // farther away do not count toward the cap.
            long permanentCount = level.m_6443_(DistortedMemoryFragmentEntity.class,
                            player.m_20191_().m_82400_(32.0),
                            f -> f.getSummoner() == player && f.m_6084_() && f.isPermanent())
                    .size();

            if (permanentCount >= MAX_FRAGMENTS) {
                return;
            }
        }

        double angle = player.m_217043_().m_188500_() * Math.PI * 2;
        double x = player.m_20185_() + Math.cos(angle) * SPAWN_RADIUS;
        double z = player.m_20189_() + Math.sin(angle) * SPAWN_RADIUS;
        double y = player.m_20186_() + 1.0;

        BlockPos checkPos = BlockPos.m_274561_(x, y, z);
        // Here both the block and the one above must pass m_46859_, a stricter test than in
        // summonTemporaryFragments.
        if (level.m_46859_(checkPos) && level.m_46859_(checkPos.m_7494_())) {
            // 位置有效
        } else {
            // The fallback is straight above the player, 2 blocks up.
            x = player.m_20185_();
            y = player.m_20186_() + 2.0;
            z = player.m_20189_();
        }

        DistortedMemoryFragmentEntity fragment = new DistortedMemoryFragmentEntity(
                EntityRegister.DISTORTED_MEMORY_FRAGMENT.get(), level);
        fragment.m_6034_(x, y, z);
        fragment.setSummoner(player);
        fragment.setPermanent(!temporary);
        fragment.setAbyssWhisper(hasAbyssWhisper);

        if (temporary) {
            fragment.setTemporaryLifespan(TEMP_FRAGMENT_LIFESPAN);
        }

        // The fragment is aimed at the hit target only when the target is non-null and passes
        // m_6084_.
        if (target != null && target.m_6084_()) {
            fragment.m_6710_(target);
        }

        level.m_7967_(fragment);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Both branches return this same stack, so using the item never replaces it.
        ItemStack stack = player.m_21120_(hand);

        // Sneaking starts a charge; any other use is an instant summon.
        if (player.m_6144_()) {
            // 长按蓄力
            if (level.f_46443_) {
                // The client returns at once in the sneaking branch, so the charge is started only
                // on the server.
                return InteractionResultHolder.m_19090_(stack);
            }

            // During the cooldown the charge cannot start.
            if (player.m_36335_().m_41519_(this)) {
                return InteractionResultHolder.m_19100_(stack);
            }

            // Clearing the old step is needed. A stale value of 72 from the last charge gives
            // lastStep 9, and no new step can exceed 9 (72/8), so the new charge would spawn no
            // spines.
            lastSpawnTicks.remove(player.m_20148_());
            player.m_6672_(hand);

            return InteractionResultHolder.m_19096_(stack);
        } else {
            // 点按
            if (!level.f_46443_) {
                // Cooldown is checked only on the server; the client branch falls through to the
                // success-style return below.
                if (player.m_36335_().m_41519_(this)) {
                    return InteractionResultHolder.m_19100_(stack);
                }

                boolean hasAbyssWhisper = DistortedMemoryMagicEffects.hasAbyssWhisper(stack);
                // Uses the full 400-tick lifespan; the abyss whisper flag is read from the stack
                // on each use.
                summonTemporaryFragments(player, TEMP_FRAGMENT_LIFESPAN, hasAbyssWhisper);

                player.m_5496_(SoundEvents.f_12563_, 1.0F, 0.8F);
                player.m_5496_(SoundEvents.f_11860_, 1.0F, 1.0F);

                if (level instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123799_,
                            player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                            30, 1.5, 1.0, 1.5, 0.1);

                    serverLevel.m_8767_(ParticleTypes.f_123746_,
                            player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                            20, 1.5, 1.0, 1.5, 0.05);
                }

                // 200 ticks of cooldown after the instant summon blocks both uses until it
                // expires.
                player.m_36335_().m_41524_(this, GLOBAL_COOLDOWN_TICKS);
            }

            return InteractionResultHolder.m_19096_(stack);
        }
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingCharge) {
        // Charge effects run only for a player on the server, and stop the moment the player stops
        // sneaking.
        if (!(entity instanceof Player player) || level.f_46443_) return;
        if (!player.m_6144_()) return;

        // Counts up from 0, since the use duration is 75 and remainingCharge counts down; for
        // example, remaining 67 gives charge 8.
        int chargeTime = this.m_8105_(stack) - remainingCharge;

        // 持续蓄力期间每8游戏刻召唤一个脊刺
        if (chargeTime >= CHARGE_SPINE_SPAWN_INTERVAL && chargeTime < CHARGE_DURATION_TICKS) {
            int currentStep = chargeTime / CHARGE_SPINE_SPAWN_INTERVAL;
            // The default -1 divided by 8 is 0 in integer division, so the first spine spawns at
            // tick 8 (step 1 > 0).
            int lastStep = lastSpawnTicks.getOrDefault(player.m_20148_(), -1) / CHARGE_SPINE_SPAWN_INTERVAL;

            // The exact-multiple test restricts spawns to step boundaries, and the step comparison
            // stops a second spawn within the same step.
            if (currentStep > lastStep && chargeTime % CHARGE_SPINE_SPAWN_INTERVAL == 0) {
                boolean hasAbyssWhisper = DistortedMemoryMagicEffects.hasAbyssWhisper(stack);
                summonSingleSpineDuringCharge(player, hasAbyssWhisper);
                lastSpawnTicks.put(player.m_20148_(), chargeTime);
            }
        }

        // Every 5 ticks, three particles ring the player. For example, at tick 30 progress is 0.4,
        // giving a radius of 1.4 and a height of 1.4 above the feet.
        if (chargeTime % 5 == 0 && chargeTime < CHARGE_DURATION_TICKS) {
            double progress = (double) chargeTime / CHARGE_DURATION_TICKS;

            if (level instanceof ServerLevel serverLevel) {
                for (int i = 0; i < 3; i++) {
                    double angle = player.m_217043_().m_188500_() * Math.PI * 2;
                    double radius = 1.2 + progress * 0.5;

                    double x = player.m_20185_() + Math.cos(angle) * radius;
                    double z = player.m_20189_() + Math.sin(angle) * radius;
                    double y = player.m_20186_() + 1.0 + progress;

                    serverLevel.m_8767_(ParticleTypes.f_123760_,
                            x, y, z,
                            1, 0.0, 0.1, 0.0, 0.0);
                }
            }
        }

        // Plays once at tick 70, 5 ticks before the full-charge burst becomes available at 75.
        if (chargeTime == ATTACK_SUMMON_COOLDOWN_TICKS) {
            player.m_5496_(SoundEvents.f_11739_, 1.0F, 1.2F);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeCharged) {
        super.m_5551_(stack, level, entity, timeCharged);

        if (!level.f_46443_ && entity instanceof Player player) {
            // Charge is computed as in m_5922_; only a release between 1 and 74 ticks gets the
            // early-release cooldown and sound.
            int useTime = this.m_8105_(stack) - player.m_21212_();

            // A release at 75 or beyond does nothing here.
            if (useTime < CHARGE_DURATION_TICKS && useTime > 0) {
                lastSpawnTicks.remove(player.m_20148_());
                player.m_36335_().m_41524_(this, GLOBAL_COOLDOWN_TICKS);
                player.m_5496_(SoundEvents.f_11738_, 0.8F, 1.0F);
            }
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The full-charge burst needs the player still sneaking and a computed charge of at least
        // 75. The player's spine step is reset and the cooldown set on every server call here
        // either way.
        if (entity instanceof Player player && !level.f_46443_) {
            if (player.m_6144_()) {
                int chargeTime = this.m_8105_(stack) - player.m_21212_();

                // At 75 the burst fires; a shorter charge falls through to the cooldown and reset
                // below without it.
                if (chargeTime >= CHARGE_DURATION_TICKS) {
                    boolean hasAbyssWhisper = DistortedMemoryMagicEffects.hasAbyssWhisper(stack);
                    summonSpinesAroundPlayer(player, hasAbyssWhisper);
                    player.m_36335_().m_41524_(this, GLOBAL_COOLDOWN_TICKS);
                    player.m_5496_(SoundEvents.f_215750_, 1.0F, 1.0F);
                }
            }

            player.m_36335_().m_41524_(this, GLOBAL_COOLDOWN_TICKS);
            lastSpawnTicks.remove(player.m_20148_());
            return stack;
        }

        return stack;
    }

    /**
     * Sets both the maximum use length and the full-charge threshold; changing it shifts every
     * charge calculation in this class.
     */
    @Override
    public int m_8105_(ItemStack stack) {
        return CHARGE_DURATION_TICKS;
    }

    /**
     * Shows the bow pull pose while charging.
     */
    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    /**
     * Paired with the zero durability set in the constructor; reports that the stack never takes
     * damage.
     */
    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    /**
     * Unconditional true for every stack.
     */
    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    /**
     * One controller named state_controller with no transition ticks, playing at 0.3 speed.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        AnimationController<DistortedMemorySpecialItem> controller =
                new AnimationController<>(this, "state_controller", 0, this::animationPredicate);
        controller.setAnimationSpeed(0.3F);
        controllers.add(controller);
    }

    /**
     * Called each animation frame; it always sets the looping distort animation and always
     * continues.
     */
    private PlayState animationPredicate(AnimationState<DistortedMemorySpecialItem> event) {
        event.getController().setAnimation(RawAnimation.begin().then("distort", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Animation time follows the global render tick, not anything stored on the stack.
     */
    @Override
    public double getTick(Object itemStack) {
        return RenderUtils.getCurrentTick();
    }

    /**
     * The renderer is built lazily on the first request and reused afterwards by this extension
     * object.
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private DistortedMemorySpecialRenderer renderer;

            @Override
            public DistortedMemorySpecialRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new DistortedMemorySpecialRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // The three lines are translation keys, added after the parent's tooltip lines.
        tooltip.add(Component.m_237115_("item.lwwwwmod.distorted_memory_special.desc.line1"));
        tooltip.add(Component.m_237115_("item.lwwwwmod.distorted_memory_special.desc.line2"));
        tooltip.add(Component.m_237115_("item.lwwwwmod.distorted_memory_special.desc.line3"));
    }
}
