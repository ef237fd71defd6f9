/*
 * Builds a floating entity out of a list of block states, each placed at an offset from the
 * entity, and turns it into a single BlockProjectileEntity once it is hit or its hover countdown
 * runs out. The blockParts list is the working copy. The server publishes it through
 * DATA_BLOCK_PARTS and the custom serializer, and clients rebuild their own list in m_7350_.
 * Render parts and the bounding box are derived from that list and rebuilt lazily when their flags
 * are set. On the server, m_8119_ eases the entity up to targetY and then starts a 60-step
 * countdown. At the end of the countdown it fires at the summoner's mob target, or straight down
 * if there is none. Clients only smooth their Y toward the server's Y and mirror the synced flags.
 */
package com.norlatix.lwwwwmod.entity.block;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.client.model.tools.BlockModelProvider;
import com.norlatix.lwwwwmod.client.model.tools.BlockModelRenderer;
import com.norlatix.lwwwwmod.util.BlockUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BlockComposedMultiEntity extends Entity implements GeoEntity, BlockModelProvider {
    
    /**
     * Wire format: an int count, then for each part a compound tag holding the encoded state,
     * followed by relX, relY and relZ as doubles. m_6709_ reads the fields back in exactly this
     * order.
     */
    public static final EntityDataSerializer<List<BlockPartData>> BLOCK_PART_SERIALIZER = new EntityDataSerializer<>() {
        @Override
        public void m_6856_(FriendlyByteBuf buf, List<BlockPartData> value) {
            buf.writeInt(value.size());
            for (BlockPartData part : value) {
                // If encoding fails, an empty CompoundTag is written in its place, so every part
                // still takes one tag slot and the reader stays aligned.
                Tag blockStateTag = BlockState.f_61039_.encodeStart(NbtOps.f_128958_, part.state)
                        .result()
                        .orElse(new CompoundTag());
                buf.m_130079_((CompoundTag) blockStateTag);
                buf.writeDouble(part.relX);
                buf.writeDouble(part.relY);
                buf.writeDouble(part.relZ);
            }
        }

        @Override
        public List<BlockPartData> m_6709_(FriendlyByteBuf buf) {
            int size = buf.readInt();
            List<BlockPartData> parts = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // A null tag leaves the state at the default of Blocks.f_50016_, which then goes
                // through the same m_60795_ filter below.
                CompoundTag tag = buf.m_130260_();
                BlockState state = Blocks.f_50016_.m_49966_();
                if (tag != null) {
                    state = BlockState.f_61039_.parse(NbtOps.f_128958_, tag)
                            .result()
                            .orElse(Blocks.f_50016_.m_49966_());
                }
                // The three doubles are read for every entry, even ones about to be dropped, so
                // the next entry starts at the right byte.
                double relX = buf.readDouble();
                double relY = buf.readDouble();
                double relZ = buf.readDouble();
                // Dropped entries make the client list shorter than the written count. A
                // three-part list with one unparseable state arrives as two parts.
                if (!state.m_60795_()) {
                    parts.add(new BlockPartData(state, relX, relY, relZ));
                }
            }
            return parts;
        }

        @Override
        public List<BlockPartData> m_7020_(List<BlockPartData> value) {
            // Copies only the list. The BlockPartData entries have final fields and are shared
            // between the old and new lists.
            return new ArrayList<>(value);
        }
    };
    
    /**
     * Server-to-client copy of blockParts. It is written only by updateSyncedBlockParts and turned
     * back into BlockPart objects by m_7350_ on the client.
     */
    private static final EntityDataAccessor<List<BlockPartData>> DATA_BLOCK_PARTS = 
            SynchedEntityData.m_135353_(BlockComposedMultiEntity.class, BLOCK_PART_SERIALIZER);
    private static final EntityDataAccessor<Boolean> DATA_RISING = 
            SynchedEntityData.m_135353_(BlockComposedMultiEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Does two jobs. setTargetY and m_7378_ write the goal height here, but each server step in
     * m_8119_ overwrites it with the entity's current Y, and the client branch smooths toward that
     * value.
     */
    private static final EntityDataAccessor<Float> DATA_TARGET_Y = 
            SynchedEntityData.m_135353_(BlockComposedMultiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_RISE_SPEED = 
            SynchedEntityData.m_135353_(BlockComposedMultiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HOVER_HEIGHT = 
            SynchedEntityData.m_135353_(BlockComposedMultiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_SUMMONER_UUID = 
            SynchedEntityData.m_135353_(BlockComposedMultiEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> DATA_HOVER_WAIT_TIMER = 
            SynchedEntityData.m_135353_(BlockComposedMultiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_HAS_AUTO_FIRED = 
            SynchedEntityData.m_135353_(BlockComposedMultiEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Width and height computed on the server by updateBoundingBox. Clients copy them into
     * cachedWidth and cachedHeight in m_7350_.
     */
    private static final EntityDataAccessor<Float> DATA_BB_WIDTH = 
            SynchedEntityData.m_135353_(BlockComposedMultiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_BB_HEIGHT = 
            SynchedEntityData.m_135353_(BlockComposedMultiEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Order matters: m_7755_ takes its name from the first entry, and the three shoot methods hand
     * parts to the projectile in this order.
     */
    private final List<BlockPart> blockParts = new ArrayList<>();
    /**
     * Replaced wholesale by updateRenderParts rather than edited in place, so a caller holding an
     * older list keeps seeing the older renderers.
     */
    private List<BlockModelRenderer> renderParts = new ArrayList<>();
    private boolean needsRenderUpdate = false;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private boolean rising = false;
    private double targetY;
    private double riseSpeed = 0.05;
    private double hoverHeight = 1.0;
    /**
     * Gates the hover countdown in m_8119_. It is cleared by setTargetY, set when the rise snaps
     * to the target, and re-derived on load.
     */
    private boolean hasReachedTarget = false;
    private int hoverWaitTimer = 0;
    /**
     * Number of countdown steps before the automatic shot. The shot happens on the 60th decrement.
     */
    private static final int HOVER_WAIT_DURATION = 60;
    private boolean hasAutoFired = false;
    /**
     * Not saved. After a load, getSummoner refills it by UUID lookup, which only happens on the
     * server.
     */
    private LivingEntity cachedSummoner;
    
    // Fraction of the remaining distance the client moves toward the server Y each tick
    private static final double SMOOTHING_FACTOR = 0.15;
    
    /**
     * cachedWidth and cachedHeight feed m_6972_, m_6921_ and the projectile size. Both stay at 1.0
     * until a layout is computed or loaded.
     */
    private double cachedWidth = 1.0;
    private double cachedHeight = 1.0;
    /**
     * Starts true so the first m_8119_ computes the box before super.m_8119_ runs.
     */
    private boolean needsBoundingBoxUpdate = true;
    
    /**
     * Starts at 0, so the first server step calls m_6210_ right away. After that it is called
     * every REFRESH_COOLDOWN (5) steps.
     */
    private int refreshBoundingBoxCooldown = 0;
    private static final int REFRESH_COOLDOWN = 5;

    public BlockComposedMultiEntity(EntityType<? extends BlockComposedMultiEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    public BlockComposedMultiEntity(EntityType<? extends BlockComposedMultiEntity> type, Level level,
                                    LivingEntity caster, BlockPos pos) {
        this(type, level);
        // Centers the entity on the block in X and Z and keeps the block's Y. For pos (10, 64, -3)
        // the entity goes to (10.5, 64, -2.5).
        this.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        // With a null caster the UUID stays empty. getSummoner then returns null, so both
        // countdown shots call m_146870_ without spawning a projectile.
        if (caster != null) {
            this.f_19804_.m_135381_(DATA_SUMMONER_UUID, Optional.of(caster.m_20148_()));
            this.cachedSummoner = caster;
        }
    }

    /**
     * These defaults match the field initializers (rise speed 0.05, hover height 1.0, box 1x1), so
     * a client that has not received updates starts consistent with a fresh server instance.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_BLOCK_PARTS, new ArrayList<>());
        this.f_19804_.m_135372_(DATA_RISING, false);
        this.f_19804_.m_135372_(DATA_TARGET_Y, 0.0f);
        this.f_19804_.m_135372_(DATA_RISE_SPEED, 0.05f);
        this.f_19804_.m_135372_(DATA_HOVER_HEIGHT, 1.0f);
        this.f_19804_.m_135372_(DATA_SUMMONER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_HOVER_WAIT_TIMER, 0);
        this.f_19804_.m_135372_(DATA_HAS_AUTO_FIRED, false);
        this.f_19804_.m_135372_(DATA_BB_WIDTH, 1.0f);
        this.f_19804_.m_135372_(DATA_BB_HEIGHT, 1.0f);
    }

    /**
     * Only the client branch reacts. The server already changed its own fields before writing the
     * synced value.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> accessor) {
        super.m_7350_(accessor);
        
        // Rebuilds the parts and render parts right away, but only flags the box. The box is then
        // recomputed at the start of the next m_8119_.
        if (DATA_BLOCK_PARTS.equals(accessor) && this.m_9236_().f_46443_) {
            List<BlockPartData> partData = this.f_19804_.m_135370_(DATA_BLOCK_PARTS);
            updateBlockPartsFromData(partData);
            updateRenderParts();
            needsBoundingBoxUpdate = true;
        }
        
        if (DATA_HAS_AUTO_FIRED.equals(accessor) && this.m_9236_().f_46443_) {
            hasAutoFired = this.f_19804_.m_135370_(DATA_HAS_AUTO_FIRED);
        }
        
        // Width and height arrive as separate updates, so m_6210_ may run once with a new width
        // and an old height before the second update lands.
        if (DATA_BB_WIDTH.equals(accessor) && this.m_9236_().f_46443_) {
            cachedWidth = this.f_19804_.m_135370_(DATA_BB_WIDTH);
            this.m_6210_();
        }
        
        if (DATA_BB_HEIGHT.equals(accessor) && this.m_9236_().f_46443_) {
            cachedHeight = this.f_19804_.m_135370_(DATA_BB_HEIGHT);
            this.m_6210_();
        }
    }

    /**
     * Replaces the whole list. Partial updates are never sent because updateSyncedBlockParts
     * always publishes the full list.
     */
    private void updateBlockPartsFromData(List<BlockPartData> partData) {
        this.blockParts.clear();
        for (BlockPartData data : partData) {
            this.blockParts.add(new BlockPart(data.state, data.relX, data.relY, data.relZ));
        }
    }

    /**
     * States for which m_60795_ holds are ignored, and in that case no flags change. On the
     * server, each call republishes the entire list, so adding n blocks sends n lists of growing
     * size.
     */
    public void addBlock(BlockState state, double relX, double relY, double relZ) {
        if (!state.m_60795_()) {
            this.blockParts.add(new BlockPart(state, relX, relY, relZ));
            if (!this.m_9236_().f_46443_) {
                updateSyncedBlockParts();
            }
            // The render list is rebuilt on the next getBlockParts or m_8119_, whichever comes
            // first. The box is rebuilt on the next m_8119_.
            needsRenderUpdate = true;
            needsBoundingBoxUpdate = true;
        }
    }

    private void updateSyncedBlockParts() {
        // A new list on every call, so the synced entry always receives a different object from
        // the one it held before.
        List<BlockPartData> partData = new ArrayList<>();
        for (BlockPart part : blockParts) {
            partData.add(new BlockPartData(part.state, part.relX, part.relY, part.relZ));
        }
        this.f_19804_.m_135381_(DATA_BLOCK_PARTS, partData);
    }

    /**
     * One renderer per part, all bound to the bone "body" and offset by the part's relative
     * position.
     */
    private void updateRenderParts() {
        renderParts = new ArrayList<>();
        for (BlockPart part : blockParts) {
            BlockModelRenderer renderer = new BlockModelRenderer() {
                private BlockState state = part.state;
                
                @Override
                public BlockState getBlockState() { return state; }
                
                @Override
                public void setBlockState(BlockState state) {
                    this.state = state;
                }
                
                @Override
                public String getBoneName() { return "body"; }
                
                @Override
                public Vec3 getRelativePosition() { 
                    return new Vec3(part.relX, part.relY, part.relZ);
                }
            };
            renderParts.add(renderer);
        }
        needsRenderUpdate = false;
    }

    @Override
    public List<BlockModelRenderer> getBlockParts() {
        // Lazy rebuild, so a renderer asking before the next m_8119_ still sees parts added by
        // addBlock.
        if (needsRenderUpdate) {
            updateRenderParts();
        }
        return renderParts;
    }

    // Returns {bottomY, maxY, block count of the most populated layer, average Y of that layer}
    private double[] calculateLayoutInfo() {
        // Count 1 keeps the array shape. Both updateBoundingBox and getTopLayerY return before
        // calling this on an empty list.
        if (blockParts.isEmpty()) {
            return new double[]{0, 0, 1, 0};
        }
        
        Map<Integer, List<BlockPart>> yLevels = new HashMap<>();
        Map<Integer, Integer> yLevelCounts = new HashMap<>();
        
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        
        for (BlockPart part : blockParts) {
            // Parts are grouped into layers by rounded Y. Math.round sends 0.4 to 0 and 0.6 to 1,
            // and -0.5 rounds up to 0.
            int yLevel = (int) Math.round(part.relY);
            yLevels.computeIfAbsent(yLevel, k -> new ArrayList<>()).add(part);
            yLevelCounts.merge(yLevel, 1, Integer::sum);
            minY = Math.min(minY, part.relY);
            maxY = Math.max(maxY, part.relY);
        }
        
        int topYLevel = 0;
        int maxCount = 0;
        // The strict > keeps the first layer seen among those tied for the largest count. HashMap
        // iteration order decides which layer that is.
        for (Map.Entry<Integer, Integer> entry : yLevelCounts.entrySet()) {
            if (entry.getValue() > maxCount) {
                maxCount = entry.getValue();
                topYLevel = entry.getKey();
            }
        }
        
        double topY = 0;
        List<BlockPart> topLevelParts = yLevels.get(topYLevel);
        if (topLevelParts != null && !topLevelParts.isEmpty()) {
            // Averages the real relY values of the busiest layer. Parts at 1.9, 2.0 and 2.1 give
            // 2.0.
            topY = topLevelParts.stream().mapToDouble(p -> p.relY).average().orElse(topYLevel);
        } else {
            topY = topYLevel;
        }
        
        // Uses the layer that minY rounds into, so bottomY can sit above minY. Parts at -0.4 and
        // 0.4 both round to 0 and average 0.0, while minY is -0.4.
        double bottomY = minY;
        int bottomYLevel = (int) Math.round(minY);
        List<BlockPart> bottomLevelParts = yLevels.get(bottomYLevel);
        if (bottomLevelParts != null && !bottomLevelParts.isEmpty()) {
            bottomY = bottomLevelParts.stream().mapToDouble(p -> p.relY).average().orElse(minY);
        }
        
        // maxY is the raw highest relY and is not averaged like the other two heights.
        return new double[]{bottomY, maxY, maxCount, topY};
    }

    /**
     * When blockParts is empty, this returns without syncing or calling m_6210_ and leaves
     * needsBoundingBoxUpdate set, so every m_8119_ comes back here until a part exists.
     */
    private void updateBoundingBox() {
        if (blockParts.isEmpty()) {
            this.cachedWidth = 1.0;
            this.cachedHeight = 1.0;
            return;
        }

        double[] layoutInfo = calculateLayoutInfo();
        double bottomY = layoutInfo[0];
        double maxY = layoutInfo[1];
        double topFaceWidth = layoutInfo[2];
        
        // Treats the busiest layer as a square: 9 blocks give width 3.0 and 5 blocks give about
        // 2.236. Height spans bottom to top plus one block, so layers at 0, 1 and 2 give 3.0.
        this.cachedWidth = Math.sqrt(topFaceWidth) * 1.0;
        this.cachedHeight = (maxY - bottomY) + 1.0;
        
        // Clamping keeps a single block or a flat row at 1.0 or more in each dimension.
        this.cachedWidth = Math.max(this.cachedWidth, 1.0);
        this.cachedHeight = Math.max(this.cachedHeight, 1.0);
        
        // Only the server publishes the values. Clients take their copies from m_7350_ instead.
        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(DATA_BB_WIDTH, (float) this.cachedWidth);
            this.f_19804_.m_135381_(DATA_BB_HEIGHT, (float) this.cachedHeight);
        }
        
        this.m_6210_();
        needsBoundingBoxUpdate = false;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Every pose gets the same size, taken from the cached values.
        return EntityDimensions.m_20395_((float) cachedWidth, (float) cachedHeight);
    }

    @Override
    public AABB m_6921_() {
        // Pads the box by 2 blocks on every horizontal side and 2 below and above. With width 3
        // and height 3 at x = 0 it spans x from -3.5 to 3.5 and y from Y-2 to Y+5.
        double halfWidth = cachedWidth / 2.0 + 2.0;
        return new AABB(
                this.m_20185_() - halfWidth, 
                this.m_20186_() - 2.0, 
                this.m_20189_() - halfWidth,
                this.m_20185_() + halfWidth, 
                this.m_20186_() + cachedHeight + 2.0, 
                this.m_20189_() + halfWidth
        );
    }

    /**
     * The rise only runs on the server, and only while hasReachedTarget is false. m_8119_ re-reads
     * DATA_RISING every step, so the synced value is the one that counts.
     */
    public void setRising(boolean rising) {
        this.rising = rising;
        this.f_19804_.m_135381_(DATA_RISING, rising);
    }

    /**
     * Clearing hasReachedTarget allows a new rise. The synced copy written here is replaced by the
     * current Y on the next server step.
     */
    public void setTargetY(double targetY) {
        this.targetY = targetY;
        this.f_19804_.m_135381_(DATA_TARGET_Y, (float) targetY);
        this.hasReachedTarget = false;
    }

    public void setRiseSpeed(double speed) {
        this.riseSpeed = speed;
        this.f_19804_.m_135381_(DATA_RISE_SPEED, (float) speed);
    }

    public void setHoverHeight(double height) {
        this.hoverHeight = height;
        this.f_19804_.m_135381_(DATA_HOVER_HEIGHT, (float) height);
    }

    /**
     * The damage amount is ignored. Any source with a non-null m_7640_ fires the whole structure
     * and returns true, and sources without one return false.
     */
    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        if (this.m_9236_().f_46443_ || this.m_213877_()) return false;
        
        Entity directEntity = source.m_7640_();
        if (directEntity != null) {
            // Marked as fired first, so a countdown that ends in the same step cannot fire a
            // second time.
            hasAutoFired = true;
            this.f_19804_.m_135381_(DATA_HAS_AUTO_FIRED, true);
            shootAsMultiProjectileInAttackDirection(directEntity);
            return true;
        }
        
        return false;
    }

    /**
     * The shooter is the attacker itself if it is a LivingEntity, or the owner of a
     * ThrowableProjectile if that owner is living. Every other case calls m_146870_ without a
     * projectile.
     */
    private void shootAsMultiProjectileInAttackDirection(Entity attacker) {
        Level level = this.m_9236_();
        
        LivingEntity shooter = null;
        if (attacker instanceof LivingEntity living) {
            shooter = living;
        } else if (attacker instanceof ThrowableProjectile projectile) {
            Entity owner = projectile.m_19749_();
            if (owner instanceof LivingEntity living) {
                shooter = living;
            }
        }
        
        if (shooter == null) {
            this.m_146870_();
            return;
        }
        
        // blockStates and positions are parallel lists: index i in each describes the same part.
        List<BlockState> blockStates = new ArrayList<>();
        List<Vec3> positions = new ArrayList<>();
        for (BlockPart part : blockParts) {
            if (!part.state.m_60795_()) {
                blockStates.add(part.state);
                positions.add(new Vec3(part.relX, part.relY, part.relZ));
            }
        }
        
        if (blockStates.isEmpty()) {
            this.m_146870_();
            return;
        }
        
        BlockProjectileEntity projectile = new BlockProjectileEntity(
                EntityRegister.BLOCK_PROJECTILE.get(), level, shooter, blockStates, positions);
        
        projectile.setBoundingBoxSize(cachedWidth, cachedHeight);
        
        // Damage is the mean hardness level times 1.5. Parts with levels 2, 2 and 5 average 3,
        // giving 4.5.
        float totalDamage = 0;
        for (BlockState state : blockStates) {
            totalDamage += BlockUtils.getBlockHardnessLevel(state);
        }
        projectile.setDamage((totalDamage / blockStates.size()) * 1.5f);
        
        // Spawns halfway up the cached height above m_20227_(0.0), so a 3-block-tall structure
        // launches 1.5 above that point.
        double spawnY = this.m_20227_(0.0) + cachedHeight * 0.5;
        projectile.m_6034_(this.m_20185_(), spawnY, this.m_20189_());
        
        Vec3 attackDirection = getAttackDirection(attacker);
        
        // The same 1.5f and 1.0f arguments are used by all three firing paths. Only the direction
        // changes.
        projectile.m_6686_(attackDirection.f_82479_, attackDirection.f_82480_, attackDirection.f_82481_, 1.5f, 1.0f);
        level.m_7967_(projectile);
        
        // Runs after m_7967_, so the projectile is already added to the level when this entity
        // calls m_146870_.
        this.m_146870_();
    }

    /**
     * A living attacker supplies its own m_20154_ vector. A thrown projectile supplies its
     * normalized m_20184_. Anything else gets the direction from the attacker to this entity's
     * mid-height.
     */
    private Vec3 getAttackDirection(Entity attacker) {
        if (attacker instanceof LivingEntity living) {
            return living.m_20154_();
        } else if (attacker instanceof ThrowableProjectile projectile) {
            return projectile.m_20184_().m_82541_();
        }
        
        return this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0)
                .m_82546_(attacker.m_20182_()).m_82541_();
    }

    /**
     * Called once when the rise snaps to the target. It restarts the 60-step countdown and clears
     * the fired flag so the countdown can shoot.
     */
    private void startHoverWait() {
        hoverWaitTimer = HOVER_WAIT_DURATION;
        this.f_19804_.m_135381_(DATA_HOVER_WAIT_TIMER, hoverWaitTimer);
        hasAutoFired = false;
        this.f_19804_.m_135381_(DATA_HAS_AUTO_FIRED, false);
    }

    /**
     * Decrements once per call and syncs each value. Starting from 60, the shot happens on the
     * 60th call, when the timer reaches 0.
     */
    private void updateHoverWaitTimer() {
        if (hoverWaitTimer > 0) {
            hoverWaitTimer--;
            this.f_19804_.m_135381_(DATA_HOVER_WAIT_TIMER, hoverWaitTimer);
            
            if (hoverWaitTimer <= 0 && !hasAutoFired && !this.m_213877_()) {
                // Fires at the summoner's mob target if one is alive, otherwise straight down.
                if (!attemptAutoFire()) {
                    shootDownwards();
                }
                hasAutoFired = true;
                this.f_19804_.m_135381_(DATA_HAS_AUTO_FIRED, true);
            }
        }
    }

    /**
     * The cached reference is used while m_213877_ is false. Otherwise the UUID is looked up
     * through ServerLevel.m_8791_, so on the client this returns null unless the cached entity is
     * still usable.
     */
    @Nullable
    public LivingEntity getSummoner() {
        if (cachedSummoner != null && !cachedSummoner.m_213877_()) {
            return cachedSummoner;
        }
        
        Optional<UUID> uuidOpt = this.f_19804_.m_135370_(DATA_SUMMONER_UUID);
        if (uuidOpt.isPresent() && !this.m_9236_().f_46443_) {
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                Entity entity = serverLevel.m_8791_(uuidOpt.get());
                if (entity instanceof LivingEntity living) {
                    cachedSummoner = living;
                    return living;
                }
            }
        }
        
        return null;
    }

    @Nullable
    private LivingEntity getSummonerTarget() {
        LivingEntity summoner = getSummoner();
        // Only a Mob summoner supplies a target. Any other summoner leads to the downward shot.
        if (summoner instanceof Mob mob) {
            return mob.m_5448_();
        }
        return null;
    }

    /**
     * Returns false on the client, or when the target is null or m_6084_ is false. Those cases
     * lead updateHoverWaitTimer to shootDownwards.
     */
    private boolean attemptAutoFire() {
        if (this.m_9236_().f_46443_) {
            return false;
        }
        
        LivingEntity target = getSummonerTarget();
        
        if (target != null && target.m_6084_()) {
            shootAsProjectileAtTarget(target);
            return true;
        }
        
        return false;
    }

    /**
     * Unlike the hit path, the owner here is always the summoner. Without a summoner, no
     * projectile is spawned.
     */
    private void shootDownwards() {
        Level level = this.m_9236_();
        LivingEntity summoner = getSummoner();
        
        if (summoner == null) {
            this.m_146870_();
            return;
        }
        
        List<BlockState> blockStates = new ArrayList<>();
        List<Vec3> positions = new ArrayList<>();
        for (BlockPart part : blockParts) {
            if (!part.state.m_60795_()) {
                blockStates.add(part.state);
                positions.add(new Vec3(part.relX, part.relY, part.relZ));
            }
        }
        
        if (blockStates.isEmpty()) {
            this.m_146870_();
            return;
        }
        
        BlockProjectileEntity projectile = new BlockProjectileEntity(
                EntityRegister.BLOCK_PROJECTILE.get(), level, summoner, blockStates, positions);
        
        projectile.setBoundingBoxSize(cachedWidth, cachedHeight);
        
        float totalDamage = 0;
        for (BlockState state : blockStates) {
            totalDamage += BlockUtils.getBlockHardnessLevel(state);
        }
        projectile.setDamage((totalDamage / blockStates.size()) * 1.5f);
        
        double spawnY = this.m_20227_(0.0) + cachedHeight * 0.5;
        projectile.m_6034_(this.m_20185_(), spawnY, this.m_20189_());
        
        // Fires along (0, -1, 0), straight down from the spawn point.
        projectile.m_6686_(0, -1, 0, 1.5f, 1.0f);
        level.m_7967_(projectile);
        
        this.m_146870_();
    }

    private void shootAsProjectileAtTarget(LivingEntity target) {
        Level level = this.m_9236_();
        LivingEntity summoner = getSummoner();
        
        if (summoner == null) {
            this.m_146870_();
            return;
        }
        
        List<BlockState> blockStates = new ArrayList<>();
        List<Vec3> positions = new ArrayList<>();
        for (BlockPart part : blockParts) {
            if (!part.state.m_60795_()) {
                blockStates.add(part.state);
                positions.add(new Vec3(part.relX, part.relY, part.relZ));
            }
        }
        
        if (blockStates.isEmpty()) {
            this.m_146870_();
            return;
        }
        
        BlockProjectileEntity projectile = new BlockProjectileEntity(
                EntityRegister.BLOCK_PROJECTILE.get(), level, summoner, blockStates, positions);
        
        projectile.setBoundingBoxSize(cachedWidth, cachedHeight);
        
        float totalDamage = 0;
        for (BlockState state : blockStates) {
            totalDamage += BlockUtils.getBlockHardnessLevel(state);
        }
        projectile.setDamage((totalDamage / blockStates.size()) * 1.5f);
        
        double spawnY = this.m_20227_(0.0) + cachedHeight * 0.5;
        projectile.m_6034_(this.m_20185_(), spawnY, this.m_20189_());
        
        // Aims from the spawn point at the target's m_20227_(0.5) height. A target 10 blocks east
        // and level with the spawn point gives direction (1, 0, 0).
        Vec3 toTarget = new Vec3(
                target.m_20185_() - this.m_20185_(),
                target.m_20227_(0.5) - spawnY,
                target.m_20189_() - this.m_20189_()
        ).m_82541_();
        
        projectile.m_6686_(toTarget.f_82479_, toTarget.f_82480_, toTarget.f_82481_, 1.5f, 1.0f);
        level.m_7967_(projectile);
        
        this.m_146870_();
    }

    @Override
    public void m_8119_() {
        // Runs before super.m_8119_ so that step already uses the new width and height.
        if (needsBoundingBoxUpdate) {
            updateBoundingBox();
        }
        
        super.m_8119_();
        
        if (needsRenderUpdate) {
            updateRenderParts();
        }
        
        if (!this.m_9236_().f_46443_) {
            if (this.rising && !hasReachedTarget) {
                double currentY = this.m_20186_();
                if (currentY < targetY) {
                    // Eases the rise. When 0.5 or more remains, the multiplier is 1 and the step
                    // is the full riseSpeed. With riseSpeed 0.05 and 0.2 left, the multiplier is
                    // 0.4 and the step is 0.035. The step never drops below half of riseSpeed.
                    double remaining = targetY - currentY;
                    double speedMultiplier = Math.min(1.0, remaining * 2.0);
                    double moveSpeed = riseSpeed * (0.5 + speedMultiplier * 0.5);
                    // Capping the step at the remaining distance keeps the entity from passing
                    // targetY.
                    double newY = currentY + Math.min(moveSpeed, remaining);
                    this.m_6034_(this.m_20185_(), newY, this.m_20189_());
                }
                
                // Within 0.01 of the target, Y snaps exactly to targetY, rising turns off
                // everywhere, and the countdown starts.
                if (Math.abs(this.m_20186_() - targetY) < 0.01) {
                    hasReachedTarget = true;
                    this.rising = false;
                    this.f_19804_.m_135381_(DATA_RISING, false);
                    this.m_6034_(this.m_20185_(), targetY, this.m_20189_());
                    startHoverWait();
                }
            }
            
            // The synced value carries the current server Y, which clients interpolate toward
            this.f_19804_.m_135381_(DATA_TARGET_Y, (float) this.m_20186_());
            
            // Picks up setRising calls made since the last step, because setRising writes both the
            // field and the synced value.
            this.rising = this.f_19804_.m_135370_(DATA_RISING);
            
            // The countdown only runs after the target has been reached and rising has stopped.
            if (!rising && hasReachedTarget) {
                updateHoverWaitTimer();
            }
            
            // Calls m_6210_ every few steps on the server, independently of
            // needsBoundingBoxUpdate.
            refreshBoundingBoxCooldown--;
            if (refreshBoundingBoxCooldown <= 0) {
                this.m_6210_();
                refreshBoundingBoxCooldown = REFRESH_COOLDOWN;
            }
        } else {
            // Clients never run the rise or the countdown. They only mirror the server's flags and
            // timer.
            this.rising = this.f_19804_.m_135370_(DATA_RISING);
            this.hoverWaitTimer = this.f_19804_.m_135370_(DATA_HOVER_WAIT_TIMER);
            this.hasAutoFired = this.f_19804_.m_135370_(DATA_HAS_AUTO_FIRED);
            
            double serverY = this.f_19804_.m_135370_(DATA_TARGET_Y);
            
            // Moves 15% of the remaining gap each step. At Y 64 with server Y 66 the next Y is
            // 64.3, then 64.555. Movement stops once the gap is within 0.001.
            if (Math.abs(serverY - this.m_20186_()) > 0.001) {
                double newY = this.m_20186_() + (serverY - this.m_20186_()) * SMOOTHING_FACTOR;
                this.m_6034_(this.m_20185_(), newY, this.m_20189_());
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Every key is optional. A missing key keeps the current field and synced value.
        if (tag.m_128441_("Rising")) {
            this.rising = tag.m_128471_("Rising");
            this.f_19804_.m_135381_(DATA_RISING, this.rising);
        }
        if (tag.m_128441_("TargetY")) {
            this.targetY = tag.m_128459_("TargetY");
            this.f_19804_.m_135381_(DATA_TARGET_Y, (float) this.targetY);
        }
        if (tag.m_128441_("RiseSpeed")) {
            this.riseSpeed = tag.m_128459_("RiseSpeed");
            this.f_19804_.m_135381_(DATA_RISE_SPEED, (float) this.riseSpeed);
        }
        if (tag.m_128441_("HoverHeight")) {
            this.hoverHeight = tag.m_128459_("HoverHeight");
            this.f_19804_.m_135381_(DATA_HOVER_HEIGHT, (float) this.hoverHeight);
        }
        if (tag.m_128403_("SummonerUUID")) {
            this.f_19804_.m_135381_(DATA_SUMMONER_UUID, Optional.of(tag.m_128342_("SummonerUUID")));
        }
        if (tag.m_128441_("HoverWaitTimer")) {
            this.hoverWaitTimer = tag.m_128451_("HoverWaitTimer");
            this.f_19804_.m_135381_(DATA_HOVER_WAIT_TIMER, this.hoverWaitTimer);
            // Depends on Rising having been read above. A save taken mid-countdown resumes it, but
            // a save with timer 0 leaves hasReachedTarget false.
            this.hasReachedTarget = this.hoverWaitTimer > 0 && !this.rising;
        }
        if (tag.m_128441_("HasAutoFired")) {
            this.hasAutoFired = tag.m_128471_("HasAutoFired");
            this.f_19804_.m_135381_(DATA_HAS_AUTO_FIRED, this.hasAutoFired);
        }
        if (tag.m_128441_("BBWidth")) {
            this.cachedWidth = tag.m_128459_("BBWidth");
            this.f_19804_.m_135381_(DATA_BB_WIDTH, (float) this.cachedWidth);
        }
        if (tag.m_128441_("BBHeight")) {
            this.cachedHeight = tag.m_128459_("BBHeight");
            this.f_19804_.m_135381_(DATA_BB_HEIGHT, (float) this.cachedHeight);
        }
        
        // The part list is cleared even when the tag has no part list. In that case the render and
        // box flags stay as they were.
        this.blockParts.clear();
        
        if (tag.m_128425_("BlockParts", 9)) {
            ListTag listTag = tag.m_128437_("BlockParts", 10);
            for (int i = 0; i < listTag.size(); i++) {
                CompoundTag partTag = listTag.m_128728_(i);
                
                // An entry with no BlockState key, or one that fails to parse, keeps the f_50016_
                // default and is then filtered by m_60795_ like on the wire.
                BlockState state = Blocks.f_50016_.m_49966_();
                if (partTag.m_128441_("BlockState")) {
                    CompoundTag blockStateTag = partTag.m_128469_("BlockState");
                    state = BlockState.f_61039_.parse(NbtOps.f_128958_, blockStateTag)
                            .result()
                            .orElse(Blocks.f_50016_.m_49966_());
                }
                
                double relX = partTag.m_128459_("RelX");
                double relY = partTag.m_128459_("RelY");
                double relZ = partTag.m_128459_("RelZ");
                
                if (!state.m_60795_()) {
                    this.blockParts.add(new BlockPart(state, relX, relY, relZ));
                }
            }
            
            // Republishes the loaded parts so clients receive the same list.
            if (!this.m_9236_().f_46443_) {
                updateSyncedBlockParts();
            }
            needsRenderUpdate = true;
            needsBoundingBoxUpdate = true;
        }
        
        // Called in every case, using whatever cachedWidth and cachedHeight hold after loading.
        this.m_6210_();
    }

    /**
     * Key names must match those read in m_7378_. The summoner UUID is written only when present.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128379_("Rising", this.rising);
        tag.m_128347_("TargetY", this.targetY);
        tag.m_128347_("RiseSpeed", this.riseSpeed);
        tag.m_128347_("HoverHeight", this.hoverHeight);
        this.f_19804_.m_135370_(DATA_SUMMONER_UUID).ifPresent(uuid -> tag.m_128362_("SummonerUUID", uuid));
        tag.m_128405_("HoverWaitTimer", hoverWaitTimer);
        tag.m_128379_("HasAutoFired", hasAutoFired);
        tag.m_128347_("BBWidth", this.cachedWidth);
        tag.m_128347_("BBHeight", this.cachedHeight);
        
        ListTag listTag = new ListTag();
        for (BlockPart part : blockParts) {
            CompoundTag partTag = new CompoundTag();
            
            // A part whose state is null or satisfies m_60795_ is saved without a BlockState key,
            // and m_7378_ drops such entries on load.
            if (part.state != null && !part.state.m_60795_()) {
                BlockState.f_61039_.encodeStart(NbtOps.f_128958_, part.state)
                        .result()
                        .ifPresent(nbt -> partTag.m_128365_("BlockState", nbt));
            }
            
            partTag.m_128347_("RelX", part.relX);
            partTag.m_128347_("RelY", part.relY);
            partTag.m_128347_("RelZ", part.relZ);
            
            listTag.add(partTag);
        }
        tag.m_128365_("BlockParts", listTag);
    }

    /**
     * A single controller that loops the "idle" animation in every state.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("idle"));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public boolean m_6094_() {
        return false; 
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6090_() {
        return true;
    }

    @Override
    public boolean m_5829_() {
        return true; 
    }

    @Override
    public void m_20254_(int seconds) {
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    @Override
    public boolean m_6051_() {
        return false;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    /**
     * Named after the first part's block, unless that block is Blocks.f_50016_ or there are no
     * parts. In those cases the inherited name is used.
     */
    @Override
    public Component m_7755_() {
        if (!blockParts.isEmpty()) {
            Block block = blockParts.get(0).state.m_60734_();
            if (block != Blocks.f_50016_) {
                return block.m_49954_();
            }
        }
        return super.m_7755_();
    }

    /**
     * Live form of a part, held in blockParts. BlockPartData has the same fields and is the form
     * that travels through DATA_BLOCK_PARTS.
     */
    private static class BlockPart {
        final BlockState state;
        final double relX;
        final double relY;
        final double relZ;
        
        BlockPart(BlockState state, double relX, double relY, double relZ) {
            this.state = state;
            this.relX = relX;
            this.relY = relY;
            this.relZ = relZ;
        }
    }
    
    private static class BlockPartData {
        final BlockState state;
        final double relX;
        final double relY;
        final double relZ;
        
        BlockPartData(BlockState state, double relX, double relY, double relZ) {
            this.state = state;
            this.relX = relX;
            this.relY = relY;
            this.relZ = relZ;
        }
    }

    /**
     * Returns the average relY of the most populated layer, not of the highest layer. Ten blocks
     * at Y 0 and two at Y 3 give 0.0.
     */
    public double getTopLayerY() {
        if (blockParts.isEmpty()) {
            return 0;
        }
        
        double[] layoutInfo = calculateLayoutInfo();
        return layoutInfo[3];
    }

    /**
     * Repeats the layer counting from calculateLayoutInfo but returns the rounded layer key
     * instead of an average. Parts at 1.9, 2.0 and 2.1 give 2.
     */
    public int getTopLayerYLevel() {
        if (blockParts.isEmpty()) {
            return 0;
        }
        
        Map<Integer, Integer> yLevelCounts = new HashMap<>();
        
        for (BlockPart part : blockParts) {
            int yLevel = (int) Math.round(part.relY);
            yLevelCounts.merge(yLevel, 1, Integer::sum);
        }
        
        int topYLevel = 0;
        int maxCount = 0;
        for (Map.Entry<Integer, Integer> entry : yLevelCounts.entrySet()) {
            if (entry.getValue() > maxCount) {
                maxCount = entry.getValue();
                topYLevel = entry.getKey();
            }
        }
        
        return topYLevel;
    }

    /**
     * Returns bottomY from calculateLayoutInfo, the average of the layer the lowest part rounds
     * into, and 0 when there are no parts.
     */
    public double getBottomLayerY() {
        if (blockParts.isEmpty()) {
            return 0;
        }
        
        double[] layoutInfo = calculateLayoutInfo();
        return layoutInfo[0];
    }
}
