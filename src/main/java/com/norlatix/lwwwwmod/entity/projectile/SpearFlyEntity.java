/*
 * Thrown spear projectile that carries a spear item's full compound data, deals enchantment-aware
 * damage when it hits entities, and either sticks into or drops at blocks it hits. setItemNBT
 * stores the item compound in synced data and derives the projectile type and piercing level from
 * it; getSpearItemStack lazily rebuilds the stack from that compound, and every damage and drop
 * path reads it. m_6532_ routes hits to handleEntityHit or handleBlockHit, and m_8119_ ages the
 * spear and re-aims it from its velocity on every call. Only the MAIN type drops or places its
 * item; MULTISHOT_EXTRA and INFINITY_EXTRA spears are removed without leaving anything.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.blockentity.SpearBlockEntity;
import com.norlatix.lwwwwmod.blocks.SpearBlock;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.ItemInit;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SpearFlyEntity extends ThrowableProjectile implements GeoEntity {

    // 标识不同类型的投射物
    public enum ProjectileType {
        /**
         * The type is stored as its ordinal in PROJECTILE_TYPE and in saved tags, so reordering
         * these constants changes what existing ordinals mean; MAIN is also the fallback for any
         * out-of-range ordinal.
         */
        MAIN,
        MULTISHOT_EXTRA,
        INFINITY_EXTRA
    }

    /**
     * GeckoLib cache returned by getAnimatableInstanceCache; registerControllers adds no
     * controllers, so nothing animates through it.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Holds the spear item's whole compound; an empty compound makes getSpearItemStack fall back
     * to a plain SPEAR_ITEM.
     */
    private static final EntityDataAccessor<CompoundTag> ITEM_NBT =
            SynchedEntityData.m_135353_(SpearFlyEntity.class, EntityDataSerializers.f_135042_);

    /**
     * Flat amount added on top of BASE_DAMAGE in getTotalDamage.
     */
    private static final EntityDataAccessor<Float> PLAYER_DAMAGE_BONUS =
            SynchedEntityData.m_135353_(SpearFlyEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Both piercing values are derived from the item's piercing enchantment in setItemNBT, or
     * restored from the tag on load.
     */
    private static final EntityDataAccessor<Boolean> HAS_PIERCING =
            SynchedEntityData.m_135353_(SpearFlyEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Integer> PIERCING_LEVEL =
            SynchedEntityData.m_135353_(SpearFlyEntity.class, EntityDataSerializers.f_135028_);

    // 投射物类型
    private static final EntityDataAccessor<Integer> PROJECTILE_TYPE =
            SynchedEntityData.m_135353_(SpearFlyEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Counts m_8119_ calls; m_7380_ does not write it, so a reloaded spear starts counting from 0
     * again.
     */
    private int age = 0;
    /**
     * Expiry happens on the call where age becomes 101, since the test is age > MAX_AGE.
     */
    private static final int MAX_AGE = 100;
    private static final float BASE_DAMAGE = 25.0f;

    /**
     * Rotation snapshot taken in the constructors and at the start of each m_8119_ call, before
     * the superclass and updateRotationFromMotion change it.
     */
    private float prevYRot;
    private float prevXRot;

    /**
     * The empty stack acts as a "rebuild on next read" marker for getSpearItemStack; setItemNBT
     * resets it to this value.
     */
    private ItemStack cachedItemStack = ItemStack.f_41583_;

    /**
     * maxPenetrations equals the piercing level and currentPenetrations counts entities passed
     * through, so with level 2 the first two entity hits let the spear continue and the third
     * removes it.
     */
    private int maxPenetrations = 0;
    private int currentPenetrations = 0;

    /**
     * All constructors snapshot the current rotation and then align it with the velocity, so the
     * spear faces its direction of travel from the start.
     */
    public SpearFlyEntity(EntityType<? extends ThrowableProjectile> entityType, Level level) {
        super(entityType, level);
        this.prevYRot = this.m_146908_();
        this.prevXRot = this.m_146909_();
        updateRotationFromMotion();
    }

    public SpearFlyEntity(Level level, LivingEntity shooter) {
        super(EntityRegister.SPEAR_FLY_ENTITY.get(), shooter, level);
        this.prevYRot = this.m_146908_();
        this.prevXRot = this.m_146909_();
        updateRotationFromMotion();
    }

    public SpearFlyEntity(Level level, double x, double y, double z) {
        super(EntityRegister.SPEAR_FLY_ENTITY.get(), x, y, z, level);
        this.prevYRot = this.m_146908_();
        this.prevXRot = this.m_146909_();
        updateRotationFromMotion();
    }

    /**
     * Stores the compound, then clears the cached stack so the getSpearItemStack call below parses
     * this new compound rather than returning an older stack.
     */
    public void setItemNBT(CompoundTag nbt) {
        this.f_19804_.m_135381_(ITEM_NBT, nbt);
        cachedItemStack = ItemStack.f_41583_;

        // 从NBT中读取投射物类型
        if (nbt.m_128441_("ProjectileType")) {
            // An out-of-range ordinal is ignored, leaving the previous type in place; a missing
            // key leaves it unchanged as well.
            int typeOrdinal = nbt.m_128451_("ProjectileType");
            if (typeOrdinal >= 0 && typeOrdinal < ProjectileType.values().length) {
                this.f_19804_.m_135381_(PROJECTILE_TYPE, typeOrdinal);
            }
        }

        // Must run after the cache reset above; piercing level 0 yields HAS_PIERCING false and a
        // limit of zero penetrations.
        ItemStack itemStack = getSpearItemStack();
        int piercingLevel = EnchantmentHelper.getTagEnchantmentLevel(Enchantments.f_44961_, itemStack);
        this.f_19804_.m_135381_(HAS_PIERCING, piercingLevel > 0);
        this.f_19804_.m_135381_(PIERCING_LEVEL, piercingLevel);
        this.maxPenetrations = piercingLevel;
    }

    // 获取投射物类型
    public ProjectileType getProjectileType() {
        // Guards against bad synced values, falling back to MAIN.
        int typeOrdinal = this.f_19804_.m_135370_(PROJECTILE_TYPE);
        if (typeOrdinal >= 0 && typeOrdinal < ProjectileType.values().length) {
            return ProjectileType.values()[typeOrdinal];
        }
        return ProjectileType.MAIN;
    }

    // 判断是否为额外投射物
    public boolean isExtraProjectile() {
        ProjectileType type = getProjectileType();
        return type == ProjectileType.MULTISHOT_EXTRA ||
                type == ProjectileType.INFINITY_EXTRA;
    }

    // 判断是否为主要投射物
    public boolean isMainProjectile() {
        return getProjectileType() == ProjectileType.MAIN;
    }

    public CompoundTag getItemNBT() {
        return this.f_19804_.m_135370_(ITEM_NBT);
    }

    public void setPlayerDamageBonus(float bonus) {
        this.f_19804_.m_135381_(PLAYER_DAMAGE_BONUS, bonus);
    }

    public float getPlayerDamageBonus() {
        return this.f_19804_.m_135370_(PLAYER_DAMAGE_BONUS);
    }

    public boolean hasPiercing() {
        return this.f_19804_.m_135370_(HAS_PIERCING);
    }

    public int getPiercingLevel() {
        return this.f_19804_.m_135370_(PIERCING_LEVEL);
    }

    private void incrementPenetrations() {
        currentPenetrations++;
    }

    private boolean canPenetrateMore() {
        return currentPenetrations < maxPenetrations;
    }

    /**
     * Parses the compound once and caches the result; the parsed stack's count is forced to 1 so
     * drops and placed spears always carry a single spear.
     */
    public ItemStack getSpearItemStack() {
        if (cachedItemStack.m_41619_()) {
            CompoundTag itemNBT = getItemNBT();
            if (!itemNBT.m_128456_()) {
                cachedItemStack = ItemStack.m_41712_(itemNBT);
                cachedItemStack.m_41764_(1);
            } else {
                cachedItemStack = new ItemStack(ItemInit.SPEAR_ITEM.get());
            }
        }
        return cachedItemStack;
    }

    /**
     * Sum of base, player bonus and sharpness; for example a bonus of 3 with Sharpness III gives
     * 25 + 3 + 2 = 30. Mob-specific bonuses are added later in applyMobSpecificDamage.
     */
    public float getTotalDamage() {
        float damage = BASE_DAMAGE;
        float playerBonus = getPlayerDamageBonus();
        damage += playerBonus;
        ItemStack itemStack = getSpearItemStack();
        // Sharpness is only looked up when m_41793_ holds for the stack; otherwise no sharpness is
        // added.
        if (itemStack.m_41793_()) {
            float sharpnessDamage = calculateSharpnessDamage(itemStack);
            damage += sharpnessDamage;
        }
        return damage;
    }

    private float calculateSharpnessDamage(ItemStack itemStack) {
        int sharpnessLevel = EnchantmentHelper.getTagEnchantmentLevel(Enchantments.f_44977_, itemStack);
        if (sharpnessLevel > 0) {
            // Level 1 gives 1.0, and each further level adds 0.5, so level 3 gives 1 + 2 * 0.5 =
            // 2.0 and level 5 gives 3.0.
            return 1.0f + Math.max(0, sharpnessLevel - 1) * 0.5f;
        }
        return 0.0f;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Registers defaults for all five synced keys: empty item compound, zero bonus, no piercing,
     * level 0 and MAIN.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(ITEM_NBT, new CompoundTag());
        this.f_19804_.m_135372_(PLAYER_DAMAGE_BONUS, 0.0f);
        this.f_19804_.m_135372_(HAS_PIERCING, false);
        this.f_19804_.m_135372_(PIERCING_LEVEL, 0);
        this.f_19804_.m_135372_(PROJECTILE_TYPE, ProjectileType.MAIN.ordinal());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        CompoundTag itemNBT = getItemNBT();
        if (!itemNBT.m_128456_()) {
            tag.m_128365_("ItemNBT", itemNBT);
        }
        tag.m_128350_("PlayerDamageBonus", getPlayerDamageBonus());
        tag.m_128379_("HasPiercing", hasPiercing());
        tag.m_128405_("PiercingLevel", getPiercingLevel());
        tag.m_128405_("PenetratedEntities", currentPenetrations);
        tag.m_128405_("ProjectileType", getProjectileType().ordinal());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("ItemNBT")) {
            this.f_19804_.m_135381_(ITEM_NBT, tag.m_128469_("ItemNBT"));
        }
        if (tag.m_128441_("PlayerDamageBonus")) {
            this.f_19804_.m_135381_(PLAYER_DAMAGE_BONUS, tag.m_128457_("PlayerDamageBonus"));
        }
        if (tag.m_128441_("HasPiercing")) {
            this.f_19804_.m_135381_(HAS_PIERCING, tag.m_128471_("HasPiercing"));
        }
        if (tag.m_128441_("PiercingLevel")) {
            this.f_19804_.m_135381_(PIERCING_LEVEL, tag.m_128451_("PiercingLevel"));
            this.maxPenetrations = tag.m_128451_("PiercingLevel");
        }
        if (tag.m_128441_("PenetratedEntities")) {
            this.currentPenetrations = tag.m_128451_("PenetratedEntities");
        }
        if (tag.m_128441_("ProjectileType")) {
            // Same range check as setItemNBT, so a corrupted ordinal keeps the existing type
            // instead of being stored.
            int typeOrdinal = tag.m_128451_("ProjectileType");
            if (typeOrdinal >= 0 && typeOrdinal < ProjectileType.values().length) {
                this.f_19804_.m_135381_(PROJECTILE_TYPE, typeOrdinal);
            }
        }
    }

    @Override
    protected float m_7139_() {
        return 0.05f;
    }

    @Override
    public void m_8119_() {
        prevYRot = this.m_146908_();
        prevXRot = this.m_146909_();
        super.m_8119_();
        this.age++;
        updateRotationFromMotion();
        if (this.age > MAX_AGE && !this.m_9236_().f_46443_) {
            // 只有主要投射物在超时后掉落
            if (isMainProjectile() && this.m_19749_() instanceof Player) {
                dropAsItem();
            }
            this.m_146870_();
        }
    }

    /**
     * Turns the velocity into yaw and pitch in degrees. Yaw is negated and wrapped into [0, 360):
     * motion (1, 0, 0) gives atan2(1, 0) = 90, negated to -90, wrapped to 270.
     */
    private void updateRotationFromMotion() {
        Vec3 motion = this.m_20184_();

        // Below this threshold the spear keeps its last rotation, so a nearly stopped spear does
        // not snap to an arbitrary angle.
        if (motion.m_82556_() > 0.001) {
            float yaw = (float) Math.toDegrees(Math.atan2(motion.f_82479_, motion.f_82481_));
            yaw = -yaw;
            while (yaw < 0) yaw += 360.0f;
            while (yaw >= 360.0f) yaw -= 360.0f;

            // f_82479_ and f_82481_ are the two components combined into the horizontal length, so
            // motion (0, -1, 1) gives length 1 and pitch atan2(-1, 1) = -45.
            float horizontalDistance = (float) Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
            float pitch = (float) Math.toDegrees(Math.atan2(motion.f_82480_, horizontalDistance));

            this.m_146922_(yaw);
            this.m_146926_(pitch);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (!this.m_9236_().f_46443_) {
            // 考虑附魔逻辑和额外投射物逻辑
            boolean isPlayerShooter = this.m_19749_() instanceof Player;
            ItemStack itemStack = getSpearItemStack();
            boolean hasSweepingEdge = false;

            if (itemStack.m_41793_()) {
                int sweepingLevel = EnchantmentHelper.getTagEnchantmentLevel(Enchantments.f_44983_, itemStack);
                hasSweepingEdge = sweepingLevel > 0;
            }

            if (result.m_6662_() == HitResult.Type.ENTITY) {
                handleEntityHit((EntityHitResult) result, hasSweepingEdge, isPlayerShooter);
            } else if (result.m_6662_() == HitResult.Type.BLOCK) {
                handleBlockHit((BlockHitResult) result, isPlayerShooter);
            }
        }

        this.m_9236_().m_5594_(null, this.m_20183_(),
                SoundEvents.f_12514_,
                SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    /**
     * Order of checks: a non-player shooter or extra projectile is removed with no drop; hitting
     * an existing spear block drops the item; otherwise the spear tries to join or place a spear
     * block on the neighbouring position.
     */
    private void handleBlockHit(BlockHitResult result, boolean isPlayerShooter) {
        if (!isPlayerShooter) {
            this.m_146870_();
            return;
        }

        // 额外投射物不能插在方块上
        if (isExtraProjectile()) {
            this.m_146870_(); // 直接破坏，不掉落
            return;
        }

        BlockPos hitPos = result.m_82425_();
        Direction hitFace = result.m_82434_();
        BlockState hitBlockState = this.m_9236_().m_8055_(hitPos);

        if (hitBlockState.m_60713_(BlockInit.SPEAR_BLOCK.get())) {
            dropAsItem();
            this.m_146870_();
            return;
        }

        // The spear is placed in the cell in front of the struck face, not inside the struck
        // block.
        BlockPos placementPos = hitPos.m_121945_(hitFace);
        BlockState targetState = this.m_9236_().m_8055_(placementPos);

        if (targetState.m_60734_() instanceof SpearBlock) {
            Direction spearFacing = targetState.m_61143_(SpearBlock.f_54117_);
            // Merges only into a spear block facing hitFace.m_122424_(), the same facing
            // placeSpearBlock would give a new block; if addSpearToBlock fails, the code falls
            // through to the placement checks below.
            if (spearFacing == hitFace.m_122424_()) {
                boolean success = SpearBlock.addSpearToBlock(
                        this.m_9236_(),
                        placementPos,
                        hitFace.m_122424_(),
                        getSpearItemStack(),
                        result.m_82450_()
                );
                if (success) {
                    this.m_146870_();
                    return;
                }
            }
        }

        // A new block is placed only when m_46859_ holds for the placement position and the face's
        // axis passes m_122479_; any other case drops the spear as an item.
        if (this.m_9236_().m_46859_(placementPos) && hitFace.m_122434_().m_122479_()) {
            placeSpearBlock(placementPos, hitFace, result.m_82450_());
        } else {
            dropAsItem();
            this.m_146870_();
        }
    }

    /**
     * Uses the spear's own position m_20182_ in place of an exact hit point.
     */
    private void placeSpearBlock(BlockPos pos, Direction facing) {
        placeSpearBlock(pos, facing, this.m_20182_());
    }

    /**
     * Extra projectiles are checked again here, so no path can turn them into a block.
     */
    private void placeSpearBlock(BlockPos pos, Direction facing, Vec3 hitPos) {
        // 额外投射物不能放置方块
        if (isExtraProjectile()) {
            this.m_146870_();
            return;
        }

        Block spearBlock = BlockInit.SPEAR_BLOCK.get();
        BlockState blockState = spearBlock.m_49966_();

        // The facing passed on is the opposite of the struck face, and the same opposite is used
        // for the X offset below so the block state and the stored spear offsets agree.
        blockState = SpearBlock.createStateWithOffset(blockState, hitPos, facing.m_122424_());

        // Flag 3 is passed to m_7731_; the block entity is looked up afterwards, so it exists only
        // if placement succeeded.
        this.m_9236_().m_7731_(pos, blockState, 3);

        BlockEntity blockEntity = this.m_9236_().m_7702_(pos);
        if (blockEntity instanceof SpearBlockEntity spearBlockEntity) {
            int offsetX = SpearBlock.calculateOffsetX(hitPos, facing.m_122424_());
            int offsetY = SpearBlock.calculateOffsetY(hitPos);

            spearBlockEntity.addSpear(getSpearItemStack(), offsetX, offsetY);
        }

        // Removed whether or not a SpearBlockEntity was found, so a failed lookup loses the spear
        // without a drop.
        this.m_146870_();
    }

    /**
     * Maps the hit point to a 0 to 15 sub-block column along the face: x = 10.25 facing NORTH
     * gives 0.25 * 16 = 4, and x = -2.75 floors to -3, also giving 4. UP and DOWN return the
     * centre value 8.
     */
    private int calculateOffsetX(Vec3 hitPos, Direction facing) {
        double relativeX = hitPos.f_82479_ - Math.floor(hitPos.f_82479_);
        double relativeZ = hitPos.f_82481_ - Math.floor(hitPos.f_82481_);

        switch (facing) {
            case NORTH:
            case SOUTH:
                return (int)(relativeX * 16);
            case EAST:
            case WEST:
                return (int)(relativeZ * 16);
            default:
                return 8;
        }
    }

    /**
     * Same mapping for height, so y = 64.5 gives 0.5 * 16 = 8.
     */
    private int calculateOffsetY(Vec3 hitPos) {
        double relativeY = hitPos.f_82480_ - Math.floor(hitPos.f_82480_);
        return (int)(relativeY * 16);
    }

    /**
     * Damages the struck entity, optionally sweeps around it, then either passes through
     * (piercing) or ends the flight.
     */
    private void handleEntityHit(EntityHitResult entityHit, boolean hasSweepingEdge, boolean isPlayerShooter) {
        Entity hitEntity = entityHit.m_82443_();
        Entity owner = this.m_19749_();
        ItemStack itemStack = getSpearItemStack();

        // 考虑引雷附魔
        boolean hasChanneling = false;
        if (itemStack.m_41793_()) {
            int channelingLevel = EnchantmentHelper.getTagEnchantmentLevel(Enchantments.f_44958_, itemStack);
            hasChanneling = channelingLevel > 0;
        }

        float mainDamage = applyDamageToEntity(hitEntity, itemStack, true, hasChanneling);

        // Sweeping needs a living main target and a nonzero computed damage; a target skipped by
        // applyDamageToEntity returns 0 and so triggers no sweep.
        if (hasSweepingEdge && hitEntity instanceof LivingEntity mainTarget && mainDamage > 0) {
            performSweepingAttack(mainTarget, itemStack);
        }

        // 可穿透时减速继续飞行；否则只有玩家发射且是非额外投射物时才掉落
        if (hasPiercing() && canPenetrateMore()) {
            incrementPenetrations();
            Vec3 motion = this.m_20184_().m_82490_(0.7);
            this.m_20256_(motion);
            this.m_9236_().m_5594_(null, this.m_20183_(),
                    SoundEvents.f_11685_,
                    SoundSource.NEUTRAL, 0.5F, 1.0F);
        } else {
            // 如果是玩家发射且是主要投射物，掉落物品
            if (isPlayerShooter && isMainProjectile()) {
                dropAsItem();
            }
            this.m_146870_();
        }
    }

    /**
     * Non-living targets and those where m_20147_ is true get nothing and return 0. The returned
     * value is the computed damage even if m_6469_ rejects the hit, while knockback, fire, looting
     * and channeling run only when m_6469_ returns true.
     */
    private float applyDamageToEntity(Entity target, ItemStack itemStack, boolean isMainTarget, boolean hasChanneling) {
        if (target instanceof LivingEntity livingEntity && !livingEntity.m_20147_()) {
            Entity owner = this.m_19749_();
            float damage = getTotalDamage();

            damage = applyMobSpecificDamage(itemStack, livingEntity, damage);

            DamageSource damageSource = this.m_269291_().m_269390_(this, owner);

            // Secondary (sweep) targets take half damage, so 30 becomes 15, and with a 30% roll
            // receive the f_19610_ effect for 40 ticks at amplifier 0.
            if (!isMainTarget) {
                damage = damage * 0.5f;
                if (this.m_9236_().f_46441_.m_188501_() < 0.3f) {
                    livingEntity.m_7292_(new MobEffectInstance(
                            MobEffects.f_19610_, 40, 0));
                }
            }

            boolean damaged = livingEntity.m_6469_(damageSource, damage);

            if (damaged) {
                applyKnockback(livingEntity, itemStack);
                applyFireAspect(livingEntity, itemStack);

                // Looting and channeling apply only to the main target; looting also needs a
                // living owner.
                if (isMainTarget && owner instanceof LivingEntity livingOwner) {
                    applyLooting(livingEntity, livingOwner, itemStack);
                }

                // 应用引雷附魔效果
                if (hasChanneling && isMainTarget) {
                    applyChanneling(livingEntity);
                }
            }

            return damage;
        }
        return 0;
    }

    // 引雷附魔效果：在目标位置召唤闪电
    private void applyChanneling(LivingEntity target) {
        // m_20615_ can return null, in which case no lightning is spawned.
        LightningBolt lightning = EntityType.f_20465_.m_20615_(this.m_9236_());
        if (lightning != null) {
            lightning.m_20219_(target.m_20182_());
            this.m_9236_().m_7967_(lightning);
        }
    }

    /**
     * Adds 2.5 per level for smite against f_21641_ targets and for bane against f_21642_ targets;
     * Smite III gives +7.5.
     */
    private float applyMobSpecificDamage(ItemStack itemStack, LivingEntity target, float baseDamage) {
        float damage = baseDamage;
        if (itemStack.m_41793_()) {
            int smiteLevel = EnchantmentHelper.getTagEnchantmentLevel(Enchantments.f_44978_, itemStack);
            if (smiteLevel > 0 && target.m_6336_() == MobType.f_21641_) {
                damage += smiteLevel * 2.5f;
            }

            int baneLevel = EnchantmentHelper.getTagEnchantmentLevel(Enchantments.f_44979_, itemStack);
            if (baneLevel > 0 && target.m_6336_() == MobType.f_21642_) {
                damage += baneLevel * 2.5f;
            }
        }
        return damage;
    }

    /**
     * Pushes the target along the spear's normalized direction. With knockback level 2 the
     * horizontal strength is 0.4 + 0.2 = 0.6 and the vertical is 0.06; without the enchantment it
     * is 0.5 horizontal and 0.1 vertical.
     */
    private void applyKnockback(LivingEntity target, ItemStack itemStack) {
        if (itemStack.m_41793_()) {
            int knockbackLevel = EnchantmentHelper.getTagEnchantmentLevel(Enchantments.f_44980_, itemStack);
            if (knockbackLevel > 0) {
                float knockbackStrength = 0.4f + knockbackLevel * 0.1f;
                Vec3 knockback = this.m_20184_().m_82541_().m_82490_(knockbackStrength);
                target.m_5997_(knockback.f_82479_, knockbackStrength * 0.1, knockback.f_82481_);
            } else {
                Vec3 knockback = this.m_20184_().m_82541_().m_82490_(0.5);
                target.m_5997_(knockback.f_82479_, 0.1, knockback.f_82481_);
            }
        } else {
            Vec3 knockback = this.m_20184_().m_82541_().m_82490_(0.5);
            target.m_5997_(knockback.f_82479_, 0.1, knockback.f_82481_);
        }
    }

    private void applyFireAspect(LivingEntity target, ItemStack itemStack) {
        if (itemStack.m_41793_()) {
            int fireAspectLevel = EnchantmentHelper.getTagEnchantmentLevel(Enchantments.f_44981_, itemStack);
            if (fireAspectLevel > 0) {
                // 80 per level divided by 20 passes 4 per level to m_20254_, so level 2 passes 8.
                int fireTime = 80 * fireAspectLevel;
                target.m_20254_(fireTime / 20);
            }
        }
    }

    /**
     * The only effect here is handing the attacker to target.m_6703_ when looting is present; no
     * drop amounts are changed in this code.
     */
    private void applyLooting(LivingEntity target, LivingEntity attacker, ItemStack itemStack) {
        if (itemStack.m_41793_()) {
            int lootingLevel = EnchantmentHelper.getTagEnchantmentLevel(Enchantments.f_44982_, itemStack);
            if (lootingLevel > 0) {
                target.m_6703_(attacker);
            }
        }
    }

    /**
     * Finds living entities in the main target's box grown by 3 horizontally and 0.25 vertically,
     * then keeps those whose m_20280_ to the main target is at most 9 (3 * 3).
     */
    private void performSweepingAttack(LivingEntity mainTarget, ItemStack itemStack) {
        float sweepRange = 3.0f;
        AABB sweepArea = mainTarget.m_20191_().m_82377_(sweepRange, 0.25, sweepRange);

        List<LivingEntity> nearbyEntities = this.m_9236_().m_6443_(
                LivingEntity.class, sweepArea,
                entity -> entity != mainTarget &&
                        entity != this.m_19749_() &&
                        (this.m_19749_() == null || !entity.m_7307_(this.m_19749_())) &&
                        entity.m_20280_(mainTarget) <= sweepRange * sweepRange
        );

        for (LivingEntity nearbyEntity : nearbyEntities) {
            // Secondary hits go through the half-damage path and never call lightning, whatever
            // the spear's enchantments.
            applyDamageToEntity(nearbyEntity, itemStack, false, false); // 不传递引雷效果
        }
    }

    /**
     * Spawns the cached spear stack at the spear's position with a small random spread of 0.05 per
     * axis and an extra 0.2 on the second component; it does not remove the spear, so callers
     * remove it themselves.
     */
    private void dropAsItem() {
        ItemStack spearItem = getSpearItemStack();
        ItemEntity itemEntity = new ItemEntity(this.m_9236_(),
                this.m_20185_(), this.m_20186_(), this.m_20189_(),
                spearItem);
        itemEntity.m_20334_(
                this.m_9236_().f_46441_.m_188583_() * 0.05,
                this.m_9236_().f_46441_.m_188583_() * 0.05 + 0.2,
                this.m_9236_().f_46441_.m_188583_() * 0.05
        );
        this.m_9236_().m_7967_(itemEntity);
    }
}
