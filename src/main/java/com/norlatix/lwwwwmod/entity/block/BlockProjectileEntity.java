/*
 * Throwable projectile that carries either one block state or a set of block states at offsets,
 * draws them through BlockModelRenderer entries, and on impact deals falloff area damage with
 * horizontal knockback and block particles. Constructors, m_7378_ and setBlockProperties fill
 * storedBlockState or multiBlockParts, then initBlockParts rebuilds the renderer list in
 * blockParts and flags the bounding box for recomputation. Where f_46443_ is false,
 * updateBoundingBox derives cachedWidth and cachedHeight from the part offsets, and that side
 * pushes the block ID, mode flag, part list and size into synced entity data. m_7350_ copies those
 * values back into the same fields where f_46443_ is true. The mode flag has to arrive before the
 * part list, because part updates are applied only while isMultiBlock is already true.
 */
package com.norlatix.lwwwwmod.entity.block;

import com.norlatix.lwwwwmod.api.ICopiedBlockProperties;
import com.norlatix.lwwwwmod.client.model.tools.BlockModelProvider;
import com.norlatix.lwwwwmod.client.model.tools.BlockModelRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Keeps two part lists: multiBlockParts holds the states and offsets that are saved, synced and
 * used for damage, while blockParts holds the renderer objects built from them by initBlockParts;
 * any change to the first needs a rebuild of the second.
 */
public class BlockProjectileEntity extends ThrowableProjectile implements GeoEntity, BlockModelProvider {
    /**
     * Registry ID of the single carried block; only read while isMultiBlock is false, and m_7350_
     * and getBlockState turn it back into the block's m_49966_ state.
     */
    private static final EntityDataAccessor<String> DATA_BLOCK_ID = SynchedEntityData.m_135353_(BlockProjectileEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Base damage, 3.0 from m_8097_ unless changed by setDamage or a saved Damage value.
     */
    private static final EntityDataAccessor<Float> DATA_DAMAGE = SynchedEntityData.m_135353_(BlockProjectileEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Mirrors isMultiBlock; m_7350_ copies it into the field where f_46443_ is true.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_MULTI = SynchedEntityData.m_135353_(BlockProjectileEntity.class, EntityDataSerializers.f_135035_);

    // 包围盒尺寸
    private static final EntityDataAccessor<Float> DATA_BB_WIDTH = SynchedEntityData.m_135353_(BlockProjectileEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Sizes travel as floats while the cache keeps doubles, so a received size has float
     * precision.
     */
    private static final EntityDataAccessor<Float> DATA_BB_HEIGHT = SynchedEntityData.m_135353_(BlockProjectileEntity.class, EntityDataSerializers.f_135029_);

    // 多方块数据序列化器
    public static final EntityDataSerializer<List<MultiBlockPartData>> MULTI_BLOCK_PART_SERIALIZER =
            new EntityDataSerializer<>() {

                // Writes the part count, then for each part its state as NBT and three doubles in
                // X, Y, Z order; a state that fails to encode is written as an empty CompoundTag.
                @Override
                public void m_6856_(FriendlyByteBuf buf, List<MultiBlockPartData> value) {
                    // 写入列表大小
                    buf.writeInt(value.size());
                    // 写入每个元素
                    for (MultiBlockPartData part : value) {
                        // 写入方块状态NBT
                        buf.m_130079_((CompoundTag) BlockState.f_61039_.encodeStart(NbtOps.f_128958_, part.state).result().orElse(new CompoundTag()));
                        buf.writeDouble(part.relX);
                        buf.writeDouble(part.relY);
                        buf.writeDouble(part.relZ);
                    }
                }

                // Reads exactly the layout written above; a missing or unparsable state tag falls
                // back to the Blocks.f_50016_ default state.
                @Override
                public List<MultiBlockPartData> m_6709_(FriendlyByteBuf buf) {
                    // 读取列表大小
                    int size = buf.readInt();
                    List<MultiBlockPartData> parts = new ArrayList<>(size);
                    // 读取每个元素
                    for (int i = 0; i < size; i++) {
                        // 读取方块状态NBT
                        CompoundTag tag = buf.m_130260_();
                        BlockState state = Blocks.f_50016_.m_49966_(); // 默认为空气
                        if (tag != null) {
                            state = BlockState.f_61039_.parse(NbtOps.f_128958_, tag)
                                    .result()
                                    .orElse(Blocks.f_50016_.m_49966_());
                        }
                        // The three doubles are consumed even for parts dropped below, keeping the
                        // buffer position in step with the writer, so the returned list can be
                        // shorter than size.
                        double relX = buf.readDouble();
                        double relY = buf.readDouble();
                        double relZ = buf.readDouble();

                        // 跳过空气方块
                        if (!state.m_60795_()) {
                            parts.add(new MultiBlockPartData(state, relX, relY, relZ));
                        }
                    }
                    return parts;
                }

                // Copies into a new ArrayList; the part objects are shared between copies, and
                // their fields are final.
                @Override
                public List<MultiBlockPartData> m_7020_(List<MultiBlockPartData> value) {
                    return new ArrayList<>(value);
                }
            };
    // 多方块数据同步
    private static final EntityDataAccessor<List<MultiBlockPartData>> DATA_MULTI_BLOCK_PARTS =
            SynchedEntityData.m_135353_(BlockProjectileEntity.class, MULTI_BLOCK_PART_SERIALIZER);
    /**
     * Single-block state; multi-block entities keep it at DEFAULT_BLOCK and getBlockState ignores
     * it for them.
     */
    protected BlockState storedBlockState;
    protected BlockBehaviour.Properties blockProperties;
    /**
     * Source of multi-block contents: saved to NBT, synced through DATA_MULTI_BLOCK_PARTS, and
     * used for damage, particles, the bounding box and the display name.
     */
    private final List<MultiBlockPart> multiBlockParts = new ArrayList<>();
    /**
     * Set by the multi-block constructor or m_7378_; where f_46443_ is true it follows
     * DATA_IS_MULTI through m_7350_.
     */
    private boolean isMultiBlock = false;
    private static final BlockState DEFAULT_BLOCK = Blocks.f_50440_.m_49966_();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Renderer entries returned by getBlockParts; initBlockParts clears and rebuilds the list, so
     * entries added through addBlockPart last only until the next rebuild.
     */
    protected final List<BlockModelRenderer> blockParts = new ArrayList<>();

    // 缓存包围盒尺寸
    private double cachedWidth = 1.0;
    /**
     * Read by m_6972_ and m_6921_; written by updateBoundingBox, setBoundingBoxSize, m_7378_ and,
     * where f_46443_ is true, by synced data.
     */
    private double cachedHeight = 1.0;

    // 标记包围盒是否需要更新
    private boolean needsBoundingBoxUpdate = true;

    /**
     * Holds DEFAULT_BLOCK with no synced block ID; initBlockParts builds one renderer because
     * isMultiBlock is still false.
     */
    public BlockProjectileEntity(EntityType<? extends BlockProjectileEntity> type, Level level) {
        super(type, level);
        this.storedBlockState = DEFAULT_BLOCK;
        this.initBlockParts();
    }

    /**
     * Same as the constructor above, but hands the shooter to the superclass.
     */
    public BlockProjectileEntity(EntityType<? extends BlockProjectileEntity> type, Level level, @Nullable LivingEntity shooter) {
        super(type, shooter, level);
        this.storedBlockState = DEFAULT_BLOCK;
        this.initBlockParts();
    }

    // 单方块构造函数
    public BlockProjectileEntity(EntityType<? extends BlockProjectileEntity> type, Level level, @Nullable LivingEntity shooter, BlockState blockState) {
        // A null state falls back to DEFAULT_BLOCK.
        super(type, shooter, level);
        this.storedBlockState = blockState != null ? blockState : DEFAULT_BLOCK;
        this.isMultiBlock = false;
        this.initBlockParts();

        // Synced values are written only where f_46443_ is false; the other side receives them
        // through m_7350_.
        if (!level.f_46443_) {
            if (this.storedBlockState != null && this.storedBlockState.m_60734_() != Blocks.f_50016_) {
                // Only the registry key of the block is synced, not the full state, so the
                // receiving side rebuilds just the block's m_49966_ state.
                ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this.storedBlockState.m_60734_());
                this.f_19804_.m_135381_(DATA_BLOCK_ID, id.toString());
                this.f_19804_.m_135381_(DATA_IS_MULTI, false);
                // 初始化包围盒
                this.updateBoundingBox();
            }
        }
    }

    // 多方块构造函数
    public BlockProjectileEntity(EntityType<? extends BlockProjectileEntity> type, Level level, @Nullable LivingEntity shooter,
                                 List<BlockState> blockStates, List<Vec3> positions) {
        // States and offsets pair by index, extra entries in the longer list are ignored, and
        // states testing m_60795_ are skipped. Example: three states and two positions give at
        // most two parts.
        super(type, shooter, level);
        // isMultiBlock has to be true before initMultiBlockParts runs, or initBlockParts would
        // build a single renderer instead of one per part.
        this.isMultiBlock = true;
        this.storedBlockState = DEFAULT_BLOCK;

        // 创建多方块组件
        for (int i = 0; i < blockStates.size() && i < positions.size(); i++) {
            if (!blockStates.get(i).m_60795_()) {
                this.multiBlockParts.add(new MultiBlockPart(blockStates.get(i), positions.get(i)));
            }
        }

        // 初始化多方块组件
        this.initMultiBlockParts();

        if (!level.f_46443_) {
            // The flag is set before the part list, matching m_7350_, which drops part updates
            // while isMultiBlock is false.
            this.f_19804_.m_135381_(DATA_IS_MULTI, true);
            this.updateSyncedMultiBlockParts();
            // 初始化包围盒
            this.updateBoundingBox();
        }
    }

    // 设置包围盒尺寸（提供给外部调用）
    public void setBoundingBoxSize(double width, double height) {
        // Overrides the computed size, but initBlockParts and m_7378_ set needsBoundingBoxUpdate,
        // after which the next m_8119_ where f_46443_ is false recomputes the size from the parts
        // and replaces these values.
        this.cachedWidth = width;
        this.cachedHeight = height;
        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(DATA_BB_WIDTH, (float) width);
            this.f_19804_.m_135381_(DATA_BB_HEIGHT, (float) height);
        }
        this.m_6210_();
    }

    // 更新包围盒
    private void updateBoundingBox() {
        // Size spans the part offsets plus one block, and width takes the larger of the X and Z
        // spans. Example: X from 0 to 2, Z at 0 and Y from 0 to 1 give width max(3, 1) = 3 and
        // height 2. Single blocks and multi-block entities with no parts get 1 by 1.
        if (this.isMultiBlock && !this.multiBlockParts.isEmpty()) {
            // 计算多方块的包围盒
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            double maxZ = -Double.MAX_VALUE;

            for (MultiBlockPart part : this.multiBlockParts) {
                minX = Math.min(minX, part.relativePos.f_82479_);
                minY = Math.min(minY, part.relativePos.f_82480_);
                minZ = Math.min(minZ, part.relativePos.f_82481_);
                maxX = Math.max(maxX, part.relativePos.f_82479_);
                maxY = Math.max(maxY, part.relativePos.f_82480_);
                maxZ = Math.max(maxZ, part.relativePos.f_82481_);
            }

            // 计算包围盒尺寸
            double width = Math.max(maxX - minX + 1.0, maxZ - minZ + 1.0);
            double height = maxY - minY + 1.0;

            // 确保最小尺寸
            this.cachedWidth = Math.max(width, 1.0);
            this.cachedHeight = Math.max(height, 1.0);
        } else {
            // 单方块默认尺寸
            this.cachedWidth = 1.0;
            this.cachedHeight = 1.0;
        }

        // 同步到客户端
        if (!this.m_9236_().f_46443_) {
            // Pushed only where f_46443_ is false; the other side copies them into the cache in
            // m_7350_.
            this.f_19804_.m_135381_(DATA_BB_WIDTH, (float) this.cachedWidth);
            this.f_19804_.m_135381_(DATA_BB_HEIGHT, (float) this.cachedHeight);
        }

        // 通知实体包围盒已更改
        this.m_6210_();
        // Cleared last, so m_8119_ recomputes again only after initBlockParts or m_7378_ raises
        // the flag.
        this.needsBoundingBoxUpdate = false;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Reads only the cache; updateBoundingBox, setBoundingBoxSize and m_7350_ call m_6210_
        // after changing it.
        return EntityDimensions.m_20395_((float) this.cachedWidth, (float) this.cachedHeight);
    }

    // 扩大渲染剔除用的包围盒
    @Override
    public AABB m_6921_() {
        // 返回一个更大的包围盒
        double halfWidth = this.cachedWidth / 2.0 + 1.0; // 扩大1格
        // Pads one block on every side around the cached size. Example: cachedWidth 3 and
        // cachedHeight 2 give halfWidth 2.5, so X and Z span 2.5 either side, and Y runs from one
        // below the position to three above it.
        return new AABB(
                this.m_20185_() - halfWidth,
                this.m_20186_() - 1.0,
                this.m_20189_() - halfWidth,
                this.m_20185_() + halfWidth,
                this.m_20186_() + this.cachedHeight + 1.0,
                this.m_20189_() + halfWidth
        );
    }

    // 同步多方块部分到同步数据
    private void updateSyncedMultiBlockParts() {
        // Converts each offset into MultiBlockPartData, the plain-double form that
        // MULTI_BLOCK_PART_SERIALIZER writes, and stores a fresh list in synced data.
        List<MultiBlockPartData> partData = new ArrayList<>();
        for (MultiBlockPart part : multiBlockParts) {
            partData.add(new MultiBlockPartData(
                    part.state,
                    part.relativePos.f_82479_,
                    part.relativePos.f_82480_,
                    part.relativePos.f_82481_
            ));
        }
        this.f_19804_.m_135381_(DATA_MULTI_BLOCK_PARTS, partData);
    }

    // 初始化方块部分
    private void initBlockParts() {
        // Clearing first keeps renderers from piling up across rebuilds.
        this.blockParts.clear();

        if (this.isMultiBlock) {
            // 多方块实体 - 为每个多方块组件创建渲染器
            for (MultiBlockPart part : multiBlockParts) {
                // Each renderer captures its part: the state starts as the part's state and can be
                // replaced through setBlockState, while the offset always stays the part's
                // relativePos.
                BlockModelRenderer renderer = new BlockModelRenderer() {
                    private BlockState state = part.state;

                    @Override
                    public BlockState getBlockState() {
                        return state;
                    }

                    @Override
                    public void setBlockState(BlockState state) {
                        this.state = state;
                    }

                    @Override
                    public String getBoneName() {
                        return "body";
                    }

                    @Override
                    public Vec3 getRelativePosition() {
                        return part.relativePos;
                    }
                };
                this.blockParts.add(renderer);
            }
        } else {
            // 单方块实体 - 创建单个渲染器
            BlockModelRenderer part = new BlockModelRenderer() {
                // Set to storedBlockState right after construction below; the lazy call to the
                // entity's getBlockState runs only if the state is later set back to null.
                private BlockState state;

                @Override
                public BlockState getBlockState() {
                    if (state == null) {
                        state = BlockProjectileEntity.this.getBlockState();
                    }
                    return state;
                }

                @Override
                public void setBlockState(BlockState state) {
                    this.state = state;
                }

                @Override
                public String getBoneName() {
                    return "body";
                }

                @Override
                public Vec3 getRelativePosition() {
                    return Vec3.f_82478_;
                }
            };
            part.setBlockState(this.storedBlockState);
            this.blockParts.add(part);
        }

        // 标记包围盒需要更新
        this.needsBoundingBoxUpdate = true;
    }

    // 初始化多方块组件渲染器
    private void initMultiBlockParts() {
        this.initBlockParts();
    }

    @Override
    protected void m_8097_() {
        // Defines every synced value with its default: no block ID, 3.0 damage, single-block mode,
        // an empty part list and a 1 by 1 box.
        this.f_19804_.m_135372_(DATA_BLOCK_ID, "");
        this.f_19804_.m_135372_(DATA_DAMAGE, 3.0F);
        this.f_19804_.m_135372_(DATA_IS_MULTI, false);
        this.f_19804_.m_135372_(DATA_MULTI_BLOCK_PARTS, new ArrayList<>());

        // 初始化包围盒数据
        this.f_19804_.m_135372_(DATA_BB_WIDTH, 1.0f);
        this.f_19804_.m_135372_(DATA_BB_HEIGHT, 1.0f);
    }

    @Override
    public void m_8119_() {
        // 如果需要，更新包围盒
        if (this.needsBoundingBoxUpdate && !this.m_9236_().f_46443_) {
            this.updateBoundingBox();
        }

        super.m_8119_();
        // Trail particles are spawned only where f_46443_ is true.
        if (this.m_9236_().f_46443_) {
            this.spawnTrailParticles();
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        Entity owner = this.m_19749_();
        if (result.m_6662_() == HitResult.Type.ENTITY) {
            EntityHitResult entityHit = (EntityHitResult) result;
            // Hitting the owner returns before m_146870_, so the projectile is not removed and
            // keeps going.
            if (entityHit.m_82443_() == owner) return;
        }
        if (!this.m_9236_().f_46443_) {
            float baseDamage = this.getDamage();
            int blockCount = this.isMultiBlock ? this.multiBlockParts.size() : 1;
            // Damage grows by one per extra part on top of the stored damage, 3.0 unless set: a
            // single block deals 3.0, and a 4-part entity deals 3 + 3 = 6.0. A multi-block entity
            // with no parts gets 3 + (0 - 1) = 2.0.
            float totalDamage = baseDamage + (blockCount - 1);
            Vec3 hitPos = result.m_82450_();

            if (this.isMultiBlock) {
                // 多方块实体 - 对每个方块位置都应用伤害
                for (MultiBlockPart part : multiBlockParts) {
                    // Each part that does not test m_60795_ applies the full totalDamage around
                    // its own point, hitPos plus the part offset, so an entity near several parts
                    // is damaged once per nearby part.
                    if (part.state.m_60795_()) continue;

                    Vec3 blockPos = hitPos.m_82549_(part.relativePos);
                    applyAreaDamage(blockPos, totalDamage);

                    // 在每个方块位置生成命中粒子
                    spawnHitParticlesAt(blockPos, part.state);
                }
            } else {
                // 单方块实体
                applyAreaDamage(hitPos, totalDamage);
                // The single block goes through getBlockState, which also picks up a newer synced
                // block ID.
                spawnHitParticlesAt(hitPos, this.getBlockState());
            }
        }
        // Removal happens on both sides for every hit except the owner case above.
        this.m_146870_();
    }

    // 应用区域伤害
    private void applyAreaDamage(Vec3 position, float damage) {
        // Works only on a ServerLevel; with no owner, the projectile itself fills both entity
        // slots of the damage source.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Entity owner = this.m_19749_();
            DamageSource damageSource = owner != null ?
                    this.m_269291_().m_269390_(this, owner) :
                    this.m_269291_().m_269390_(this, this);

            // 使用球体形状检测实体（更准确）
            double radius = 1.5;
            // Comparing squared distances skips a square root per target; the box query is only a
            // coarse prefilter for this sphere test.
            double radiusSq = radius * radius;
            AABB area = new AABB(
                    position.f_82479_ - radius,
                    position.f_82480_ - radius,
                    position.f_82481_ - radius,
                    position.f_82479_ + radius,
                    position.f_82480_ + radius,
                    position.f_82481_ + radius
            );

            // Keeps entities passing m_6084_, skipping every BlockProjectileEntity, this one
            // included, and the owner.
            List<Entity> entities = serverLevel.m_6249_(this, area, entity ->
                    entity.m_6084_() &&
                            !(entity instanceof BlockProjectileEntity) &&
                            entity != owner
            );

            for (Entity target : entities) {
                double distanceSq = target.m_20182_().m_82557_(position);

                // 检查是否在球体范围内
                if (distanceSq <= radiusSq) {
                    // 根据距离调整伤害（越近伤害越高）
                    float distanceFactor = 1.0F - (float) (Math.sqrt(distanceSq) / radius) * 0.5F;
                    // Damage falls linearly from full at the centre to half at the edge. Example:
                    // 6.0 damage at distance 0.75 gives factor 1 - 0.5 * 0.5 = 0.75 and 4.5
                    // damage; at distance 1.5 it gives 3.0.
                    float finalDamage = damage * distanceFactor;

                    target.m_6469_(damageSource, finalDamage);

                    if (target instanceof LivingEntity living) {
                        // Y is zeroed before normalizing, so the push is horizontal; the motion
                        // set below replaces the target's X and Z motion with 0.5 along this
                        // direction instead of adding to it.
                        Vec3 horizontalDir = new Vec3(
                                target.m_20185_() - position.f_82479_,
                                0,
                                target.m_20189_() - position.f_82481_
                        ).m_82541_();

                        // A near-zero vector means the target is straight above or below the
                        // point, so a random horizontal angle gives it a direction.
                        if (horizontalDir.m_82556_() < 0.001) {
                            // 如果实体就在爆炸中心，获得随机方向
                            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
                            horizontalDir = new Vec3(Math.cos(angle), 0, Math.sin(angle));
                        }

                        // 设置较小的击退力度
                        double knockbackStrength = 0.5;

                        // 获取当前运动向量
                        Vec3 currentMotion = living.m_20184_();

                        // 只修改水平方向的运动，保留垂直方向的运动
                        living.m_20334_(
                                horizontalDir.f_82479_ * knockbackStrength,
                                currentMotion.f_82480_,  // 保持当前Y轴运动不变
                                horizontalDir.f_82481_ * knockbackStrength
                        );

                        // 标记速度已更改
                        living.f_19864_ = true;
                    }
                }
            }
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // After super, break particles appear only where f_46443_ is true, one burst per part at
        // its offset from the hit point.
        super.m_8060_(result);

        if (this.m_9236_().f_46443_) {
            Vec3 hitPos = result.m_82450_();

            if (this.isMultiBlock) {
                // 多方块实体 - 在每个方块位置生成破坏粒子
                for (MultiBlockPart part : multiBlockParts) {
                    if (part.state.m_60795_()) continue;

                    Vec3 blockPos = hitPos.m_82549_(part.relativePos);
                    spawnBreakParticlesAt(blockPos, part.state);
                }
            } else {
                // 单方块实体
                spawnBreakParticlesAt(hitPos, this.getBlockState());
            }
        }
    }

    // 在指定位置生成破坏粒子
    private void spawnBreakParticlesAt(Vec3 position, BlockState state) {
        // Returns unless f_46443_ is true, so calls from the other side spawn no particles.
        if (!this.m_9236_().f_46443_) return;
        if (state.m_60795_()) return;

        // 主要破坏粒子
        for (int i = 0; i < 15; i++) {
            // A burst of 15 particles within 0.6 of the point on each axis, each moving outward at
            // 0.3 times its offset plus 0.1 upward. Example: offset (0.4, -0.2, 0) gives speed
            // (0.12, 0.04, 0).
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 1.2;
            double offsetY = (this.f_19796_.m_188500_() - 0.5) * 1.2;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 1.2;

            double speedX = offsetX * 0.3;
            double speedY = offsetY * 0.3 + 0.1;
            double speedZ = offsetZ * 0.3;

            this.m_9236_().m_7106_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    position.f_82479_ + offsetX,
                    position.f_82480_ + offsetY,
                    position.f_82481_ + offsetZ,
                    speedX, speedY, speedZ
            );
        }

        // 冲击波粒子
        for (int i = 0; i < 8; i++) {
            // Eight particles at 45-degree steps on a 0.8 ring half a block up, each drifting
            // outward at 0.2 and up at 0.1.
            double angle = i * Math.PI * 2 / 8;
            double radius = 0.8;
            double x = position.f_82479_ + Math.cos(angle) * radius;
            double z = position.f_82481_ + Math.sin(angle) * radius;

            this.m_9236_().m_7106_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    x, position.f_82480_ + 0.5, z,
                    Math.cos(angle) * 0.2, 0.1, Math.sin(angle) * 0.2
            );
        }
    }

    // 在指定位置生成命中粒子
    private void spawnHitParticlesAt(Vec3 position, BlockState state) {
        // Acts only when the level is a ServerLevel, so hit particles come from that side while
        // spawnBreakParticlesAt covers the f_46443_ side.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    position.f_82479_, position.f_82480_, position.f_82481_,
                    20, 0.5, 0.5, 0.5, 0.2
            );
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Spawns break particles for every renderer at its render position before super.m_142687_
        // runs, only where f_46443_ is true.
        if (this.m_9236_().f_46443_) {
            this.spawnBreakParticles();
        }
        super.m_142687_(reason);
    }

    private void spawnTrailParticles() {
        // Continues only when m_188503_(3) yields 0, thinning the trail; motion with m_82556_
        // under 0.01 also skips.
        if (this.f_19796_.m_188503_(3) != 0) return;
        Vec3 motion = this.m_20184_();
        if (motion.m_82556_() < 0.01) return;

        if (this.isMultiBlock) {
            // Iterates the renderers, not multiBlockParts, so a state changed through a renderer's
            // setBlockState shows in the trail.
            for (BlockModelRenderer part : blockParts) {
                BlockState state = part.getBlockState();
                if (state.m_60795_()) continue;

                // 使用调整后的渲染位置
                Vec3 renderPos = getPartRenderPosition(part);
                // Each trail point sits 0.3 behind its part along the unit motion direction; the
                // single block below uses 0.5.
                Vec3 trailPos = renderPos.m_82546_(motion.m_82541_().m_82490_(0.3));

                this.m_9236_().m_7106_(
                        new BlockParticleOption(ParticleTypes.f_123794_, state),
                        trailPos.f_82479_, trailPos.f_82480_, trailPos.f_82481_,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1
                );
            }
        } else {
            // Single mode relies on initBlockParts having built exactly one renderer at index 0.
            BlockModelRenderer part = this.blockParts.get(0);
            BlockState state = part.getBlockState();
            if (state.m_60795_()) return;

            Vec3 renderPos = this.getPartRenderPosition(part);
            Vec3 trailPos = renderPos.m_82546_(motion.m_82541_().m_82490_(0.5));

            this.m_9236_().m_7106_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    trailPos.f_82479_, trailPos.f_82480_, trailPos.f_82481_,
                    (this.f_19796_.m_188500_() - 0.5) * 0.1,
                    (this.f_19796_.m_188500_() - 0.5) * 0.1,
                    (this.f_19796_.m_188500_() - 0.5) * 0.1
            );
        }
    }

    // 方法来获取调整后的渲染位置
    private Vec3 getPartRenderPosition(BlockModelRenderer part) {
        // 基础位置
        double x = this.m_20185_() + part.getRelativePosition().f_82479_;
        // Starts from the entity position plus the part offset; for multi-block entities the Y
        // value is replaced below.
        double y = this.m_20186_() + part.getRelativePosition().f_82480_;
        double z = this.m_20189_() + part.getRelativePosition().f_82481_;

        // 只对多方块进行Y轴偏移
        if (this instanceof BlockProjectileEntity && this.isMultiBlock && !this.multiBlockParts.isEmpty()) {
            // 计算方块最多的那一层的平均Y坐标
            double topY = calculateTopY();

            // 计算当前方块相对于该层的位置
            double topYLevel = Math.round(topY);
            // Parts on the densest layer by rounded Y go to m_20206_() - 0.5 above the entity;
            // other parts keep their offset from that layer's average. Example: m_20206_ of 2 and
            // topY of 1 put a Y=1 part at +1.5 and a Y=0 part at +0.5.
            double blockYLevel = Math.round(part.getRelativePosition().f_82480_);

            // 如果当前方块在该层
            if (Math.abs(blockYLevel - topYLevel) < 0.1) {
                // 放在实体高度减0.5格处
                y = this.m_20186_() + this.m_20206_() - 0.5;
            } else {
                // 保持其他方块相对该层的位置
                double relativeY = part.getRelativePosition().f_82480_ - topY;
                y = this.m_20186_() + (this.m_20206_() - 0.5) + relativeY;
            }
        }

        return new Vec3(x, y, z);
    }

    // 计算方块最多的那一层的平均Y坐标
    private double calculateTopY() {
        // No parts means no layer, so 0 is returned.
        if (this.multiBlockParts.isEmpty()) return 0;

        // 统计每个Y层（整数层）的方块数量
        Map<Integer, Integer> yLevelCounts = new HashMap<>();
        for (MultiBlockPart part : this.multiBlockParts) {
            int yLevel = (int) Math.round(part.relativePos.f_82480_);
            // Offsets are grouped by rounded Y, so 0.4 and -0.4 share layer 0.
            yLevelCounts.merge(yLevel, 1, Integer::sum);
        }

        // 找到出现次数最多的Y层（可能是顶层）
        int topYLevel = 0;
        int maxCount = 0;
        for (Map.Entry<Integer, Integer> entry : yLevelCounts.entrySet()) {
            // The strict comparison keeps the first level found at the highest count, so HashMap
            // iteration order decides ties. Example: Y offsets 0, 0, 1, 1, 1 pick layer 1.
            if (entry.getValue() > maxCount) {
                maxCount = entry.getValue();
                topYLevel = entry.getKey();
            }
        }

        // 计算这一层的平均Y坐标
        double topY = 0;
        int count = 0;
        for (MultiBlockPart part : this.multiBlockParts) {
            if ((int) Math.round(part.relativePos.f_82480_) == topYLevel) {
                topY += part.relativePos.f_82480_;
                count++;
            }
        }

        // The chosen layer holds at least one part, so with parts present count is never 0 here.
        // Example: offsets 1.0, 1.2 and 0.8 on layer 1 average to 1.0.
        return count > 0 ? topY / count : topYLevel;
    }

    private void spawnBreakParticles() {
        if (!this.m_9236_().f_46443_) return;

        // Eight particles per renderer around its render position, with the same spread and speeds
        // as the burst in spawnBreakParticlesAt.
        for (BlockModelRenderer part : this.blockParts) {
            BlockState state = part.getBlockState();
            if (state.m_60795_()) continue;

            // 使用调整后的渲染位置
            Vec3 renderPos = getPartRenderPosition(part);

            for (int i = 0; i < 8; i++) {
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * 1.2;
                double offsetY = (this.f_19796_.m_188500_() - 0.5) * 1.2;
                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 1.2;

                double speedX = offsetX * 0.3;
                double speedY = offsetY * 0.3 + 0.1;
                double speedZ = offsetZ * 0.3;

                this.m_9236_().m_7106_(
                        new BlockParticleOption(ParticleTypes.f_123794_, state),
                        renderPos.f_82479_ + offsetX,
                        renderPos.f_82480_ + offsetY,
                        renderPos.f_82481_ + offsetZ,
                        speedX, speedY, speedZ
                );
            }
        }
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // Calls super first; each key below is then applied only where f_46443_ is true.
        super.m_7350_(key);
        if (DATA_IS_MULTI.equals(key)) {
            if (this.m_9236_().f_46443_) {
                this.isMultiBlock = this.f_19804_.m_135370_(DATA_IS_MULTI);
            }
        }
        if (DATA_MULTI_BLOCK_PARTS.equals(key)) {
            // Part updates that arrive while isMultiBlock is still false are ignored, so
            // DATA_IS_MULTI has to be applied first.
            if (this.m_9236_().f_46443_ && this.isMultiBlock) {
                // 从同步数据更新多方块部分
                List<MultiBlockPartData> partData = this.f_19804_.m_135370_(DATA_MULTI_BLOCK_PARTS);
                updateMultiBlockPartsFromData(partData);
            }
        }
        if (DATA_BLOCK_ID.equals(key)) {
            // Only single-block entities use the ID; an ID naming an unknown block or
            // Blocks.f_50016_ leaves the stored state as it was.
            if (this.m_9236_().f_46443_ && !this.isMultiBlock) {
                String blockId = this.f_19804_.m_135370_(DATA_BLOCK_ID);
                if (!blockId.isEmpty()) {
                    // 直接查询Block
                    Optional<Block> optional = BuiltInRegistries.f_256975_.m_6612_(
                            ResourceLocation.m_135820_(blockId)
                    );
                    Block block = optional.orElse(Blocks.f_50016_);
                    if (block != Blocks.f_50016_) {
                        // Only the block's m_49966_ state is restored, then the renderer is
                        // rebuilt to show it.
                        this.storedBlockState = block.m_49966_();
                        this.initBlockParts();
                    }
                }
            }
        }

        // 同步包围盒尺寸
        if (DATA_BB_WIDTH.equals(key)) {
            if (this.m_9236_().f_46443_) {
                // Copies the received float into the cache and calls m_6210_; the height below
                // works the same way.
                this.cachedWidth = this.f_19804_.m_135370_(DATA_BB_WIDTH);
                this.m_6210_();
            }
        }
        if (DATA_BB_HEIGHT.equals(key)) {
            if (this.m_9236_().f_46443_) {
                this.cachedHeight = this.f_19804_.m_135370_(DATA_BB_HEIGHT);
                this.m_6210_();
            }
        }
    }

    // 从同步数据更新多方块组件
    private void updateMultiBlockPartsFromData(List<MultiBlockPartData> partData) {
        // Replaces the part list instead of merging, then rebuilds the renderers from it.
        this.multiBlockParts.clear();
        for (MultiBlockPartData data : partData) {
            this.multiBlockParts.add(new MultiBlockPart(
                    data.state,
                    new Vec3(data.relX, data.relY, data.relZ)
            ));
        }

        // 更新渲染器
        this.initBlockParts();
        // 多方块数据更新后需要重新计算包围盒
        this.needsBoundingBoxUpdate = true;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The mode is read first because it decides which of the two layouts below is parsed.
        this.isMultiBlock = tag.m_128471_("IsMultiBlock");
        // Also written to synced data, so a loaded entity sends its mode out.
        this.f_19804_.m_135381_(DATA_IS_MULTI, this.isMultiBlock);
        if (this.isMultiBlock) {
            this.multiBlockParts.clear();
            if (tag.m_128425_("MultiBlockParts", 9)) { // 9是ListTag的ID
                ListTag listTag = tag.m_128437_("MultiBlockParts", 10); // 10是CompoundTag的ID
                for (int i = 0; i < listTag.size(); i++) {
                    CompoundTag partTag = listTag.m_128728_(i);
                    // 读取方块状态
                    BlockState state = DEFAULT_BLOCK;
                    // A part without a BlockState entry, or with one that fails to parse, loads as
                    // DEFAULT_BLOCK.
                    if (partTag.m_128441_("BlockState")) {
                        CompoundTag blockStateTag = partTag.m_128469_("BlockState");
                        state = BlockState.f_61039_.parse(NbtOps.f_128958_, blockStateTag)
                                .result()
                                .orElse(DEFAULT_BLOCK);
                    }
                    double x = partTag.m_128459_("RelX");
                    double y = partTag.m_128459_("RelY");
                    double z = partTag.m_128459_("RelZ");

                    if (!state.m_60795_()) {
                        this.multiBlockParts.add(new MultiBlockPart(state, new Vec3(x, y, z)));
                    }
                }
            }
            // Pushes the loaded parts into synced data so the other side rebuilds them.
            this.updateSyncedMultiBlockParts();
        } else {
            // 单方块加载
            if (tag.m_128441_("BlockState")) {
                CompoundTag blockStateTag = tag.m_128469_("BlockState");
                Optional<BlockState> optional = BlockState.f_61039_.parse(NbtOps.f_128958_, blockStateTag).result();
                this.storedBlockState = optional.orElse(DEFAULT_BLOCK);

                // Without a BlockState tag, the stored state keeps what the constructor set.
                if (this.storedBlockState != null &&
                        this.storedBlockState.m_60734_() != Blocks.f_50016_) {
                    ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this.storedBlockState.m_60734_());
                    this.f_19804_.m_135381_(DATA_BLOCK_ID, id.toString());
                }
            }

            // 存在 StoredBlockId 时用它覆盖同步的方块ID
            String blockId = tag.m_128461_("StoredBlockId");
            if (!blockId.isEmpty()) {
                this.f_19804_.m_135381_(DATA_BLOCK_ID, blockId);
            }
        }
        // 加载包围盒尺寸
        if (tag.m_128441_("BBWidth")) {
            this.cachedWidth = tag.m_128459_("BBWidth");
            this.f_19804_.m_135381_(DATA_BB_WIDTH, (float) this.cachedWidth);
        }
        if (tag.m_128441_("BBHeight")) {
            this.cachedHeight = tag.m_128459_("BBHeight");
            this.f_19804_.m_135381_(DATA_BB_HEIGHT, (float) this.cachedHeight);
        }
        if (tag.m_128441_("Damage")) {
            this.f_19804_.m_135381_(DATA_DAMAGE, tag.m_128457_("Damage"));
        }
        // Renderers are rebuilt last, once the mode and parts are final.
        this.initBlockParts();
        // 加载后需要重新计算包围盒
        this.needsBoundingBoxUpdate = true;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Both layouts share the IsMultiBlock key that m_7378_ reads first.
        tag.m_128379_("IsMultiBlock", this.isMultiBlock);

        if (this.isMultiBlock) {
            ListTag listTag = new ListTag();
            for (MultiBlockPart part : multiBlockParts) {
                CompoundTag partTag = new CompoundTag();
                // 只有当方块状态不是空气时才保存
                if (part.state != null && !part.state.m_60795_()) {
                    BlockState.f_61039_.encodeStart(NbtOps.f_128958_, part.state)
                            .result()
                            .ifPresent(nbt -> partTag.m_128365_("BlockState", nbt));
                }
                // Offsets are written even when the state entry is left out; m_7378_ then loads
                // that part as DEFAULT_BLOCK.
                partTag.m_128347_("RelX", part.relativePos.f_82479_);
                partTag.m_128347_("RelY", part.relativePos.f_82480_);
                partTag.m_128347_("RelZ", part.relativePos.f_82481_);
                listTag.add(partTag);
            }
            tag.m_128365_("MultiBlockParts", listTag);
        } else {
            if (this.storedBlockState != null) {
                BlockState.f_61039_.encodeStart(NbtOps.f_128958_, this.storedBlockState)
                        .result()
                        .ifPresent(nbt -> tag.m_128365_("BlockState", nbt));

                // The ID is saved next to the full state; on load, a non-empty StoredBlockId
                // overrides the synced ID derived from that state.
                ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this.storedBlockState.m_60734_());
                tag.m_128359_("StoredBlockId", id.toString());
            }
        }

        // 保存包围盒尺寸
        tag.m_128347_("BBWidth", this.cachedWidth);
        tag.m_128347_("BBHeight", this.cachedHeight);
        // Damage is read from synced data, so a value set through setDamage survives a reload.
        tag.m_128350_("Damage", this.getDamage());
    }

    // 重新初始化方块状态
    public void setBlockProperties(BlockBehaviour.Properties properties) {
        // The properties are stored in every case, but the block changes only for
        // ICopiedBlockProperties whose base block is non-null and not Blocks.f_50016_.
        this.blockProperties = properties;
        if (properties instanceof ICopiedBlockProperties copiedProps) {
            Block baseBlock = copiedProps.lwmod$getBaseBlock();
            if (baseBlock != null && baseBlock != Blocks.f_50016_) {
                this.storedBlockState = baseBlock.m_49966_();
                ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(baseBlock);
                this.f_19804_.m_135381_(DATA_BLOCK_ID, id.toString());
                // The renderer is rebuilt before the box is recomputed, and the recompute clears
                // the needsBoundingBoxUpdate flag that initBlockParts has just set.
                this.initBlockParts();
                // 更新包围盒尺寸（单方块默认1x1）
                this.updateBoundingBox();
            }
        }
    }

    /**
     * Multi-block entities report the first part's state. For single blocks, a synced ID naming a
     * known block other than Blocks.f_50016_ replaces storedBlockState with that block's m_49966_
     * state only when the stored state belongs to a different block, so a specific state of the
     * same block is kept.
     */
    public BlockState getBlockState() {
        if (this.isMultiBlock) {
            // 多方块实体返回第一个组件的状态
            return multiBlockParts.isEmpty() ? DEFAULT_BLOCK : multiBlockParts.get(0).state;
        } else {
            // 从同步数据中获取方块ID
            String blockId = this.f_19804_.m_135370_(DATA_BLOCK_ID);
            if (!blockId.isEmpty()) {
                // 直接通过 Optional 查询
                Optional<Block> optional = BuiltInRegistries.f_256975_.m_6612_(
                        ResourceLocation.m_135820_(blockId)
                );
                Block block = optional.orElse(Blocks.f_50016_); // 默认为空气

                // Runs on every call from either side, so reading the state can also rewrite
                // storedBlockState.
                if (block != Blocks.f_50016_ && (this.storedBlockState == null || this.storedBlockState.m_60734_() != block)) {
                    this.storedBlockState = block.m_49966_();
                }
            }

            // 返回存储的方块状态，如果没有则使用默认方块
            return this.storedBlockState != null ? this.storedBlockState : DEFAULT_BLOCK;
        }
    }

    public void setDamage(float damage) {
        // Goes through synced data, so m_6532_ and m_7380_ both read the new value.
        this.f_19804_.m_135381_(DATA_DAMAGE, damage);
    }

    public float getDamage() {
        return this.f_19804_.m_135370_(DATA_DAMAGE);
    }

    public void addBlockPart(BlockModelRenderer part) {
        this.blockParts.add(part);
    }

    @Override
    public List<BlockModelRenderer> getBlockParts() {
        return this.blockParts;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registers one controller named controller with a transition time of 0; its handler
        // always returns CONTINUE.
        controllers.add(new AnimationController<>(this, "controller", 0,
                this::animationController));
    }

    protected <E extends BlockProjectileEntity> PlayState animationController(AnimationState<E> state) {
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public @NotNull Component m_7755_() {
        // Multi-block names come from the first part. A multi-block entity with no parts falls to
        // the else branch, where getBlockState yields DEFAULT_BLOCK. When the chosen block is
        // Blocks.f_50016_, the superclass name is used.
        if (this.isMultiBlock && !this.multiBlockParts.isEmpty()) {
            // 多方块实体使用第一个方块的名称
            Block block = this.multiBlockParts.get(0).state.m_60734_();
            if (block != Blocks.f_50016_) {
                return block.m_49954_();
            }
        } else {
            BlockState state = this.getBlockState();
            Block block = state.m_60734_();
            if (block != Blocks.f_50016_) {
                return block.m_49954_();
            }
        }
        return super.m_7755_();
    }

    @Override
    public boolean m_8077_() {
        return false;
    }

    // 多方块组件内部类
    private static class MultiBlockPart {
        /**
         * Runtime part: a state plus its offset from the entity position, saved to NBT and turned
         * into renderers.
         */
        final BlockState state;
        final Vec3 relativePos;

        MultiBlockPart(BlockState state, Vec3 relativePos) {
            this.state = state;
            this.relativePos = relativePos;
        }
    }

    // PartData类用于序列化
    private static class MultiBlockPartData {
        /**
         * Wire form of a part, with the offset split into doubles, as MULTI_BLOCK_PART_SERIALIZER
         * writes and reads it.
         */
        final BlockState state;
        final double relX, relY, relZ;

        MultiBlockPartData(BlockState state, double relX, double relY, double relZ) {
            this.state = state;
            this.relX = relX;
            this.relY = relY;
            this.relZ = relZ;
        }
    }
}
