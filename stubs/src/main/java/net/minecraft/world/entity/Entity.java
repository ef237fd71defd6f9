// Stand-in for Minecraft's Entity (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.fluids.FluidType;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected static final EntityDataAccessor<Pose> f_19806_ = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135043_);

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private boolean onGround, glowing, invulnerable, noGravity, silent, invisible, sprinting;
    private int remainingFireTicks, ticksFrozen, airSupply = 300;
    private float maxUpStep;
    @Nullable private Component customName;
    @Nullable private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;
    public int f_19797_;
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    public float f_19787_, f_19867_;
    public float f_19789_;
    public int f_19802_;
    public boolean f_19862_, f_19863_, f_19864_, f_19811_, f_19812_, f_146808_, f_19794_, f_19850_;
    protected boolean f_19817_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19820_ = UUID.randomUUID();
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.f_19804_.m_135372_(f_19806_, Pose.STANDING);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
    }

    protected void m_8097_() {}
    protected void m_7378_(CompoundTag tag) {}
    protected void m_7380_(CompoundTag tag) {}

    public Level m_9236_() { return level; }
    public void m_284535_(Level level) { this.level = level; }
    @Nullable public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; }
    public String m_20149_() { return f_19820_.toString(); }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public RandomSource m_217043_() { return f_19796_; }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public static double m_20150_() { return 1.0; }

    public void m_8119_() { m_6075_(); }

    public void m_6075_() {
        f_19797_++;
        f_19854_ = f_19790_ = m_20185_(); f_19855_ = f_19791_ = m_20186_(); f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot; f_19860_ = xRot; f_19867_ = f_19787_;
        if (level == null) return;
        if (remainingFireTicks > 0 && !level.f_46443_) {
            if (m_5825_()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else if (remainingFireTicks-- % 20 == 0) m_6469_(m_269291_().m_269079_(DamageTypes.f_268631_), 1.0F);
        }
        if (m_20186_() < level.m_141937_() - 64) m_6088_();
    }

    protected void m_6088_() { m_146870_(); }

    // position
    public Vec3 m_20182_() { return position; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public double m_20227_(double scale) { return m_20186_() + m_20206_() * scale; }
    public double m_20188_() { return m_20186_() + m_20192_(); }
    public BlockPos m_20183_() { return blockPosition; }
    public BlockPos m_20097_() { return BlockPos.m_274561_(m_20185_(), m_20186_() - 0.2, m_20189_()); }
    public int m_146903_() { return blockPosition.m_123341_(); }
    public int m_146904_() { return blockPosition.m_123342_(); }
    public int m_146907_() { return blockPosition.m_123343_(); }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.m_274561_(x, y, z);
        bb = dimensions.m_20393_(x, y, z);
    }

    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_6027_(double x, double y, double z) { m_6021_(x, y, z); }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_20035_(BlockPos pos, float yRot, float xRot) { m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, xRot); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        m_146922_(yRot); m_146926_(xRot);
        f_19859_ = yRot; f_19860_ = xRot;
    }

    public void m_20359_(Entity other) { m_7678_(other.m_20185_(), other.m_20186_(), other.m_20189_(), other.m_146908_(), other.m_146909_()); }

    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot);
    }

    @Nullable
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        Entity moved = teleporter.placeEntity(this, (ServerLevel) level, destination, m_146908_(), spawn -> this);
        if (moved != null) { moved.m_284535_(destination); destination.m_7967_(moved); }
        return moved;
    }

    // motion
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); f_19812_ = true; }

    public void m_7334_(Entity other) {
        double dx = m_20185_() - other.m_20185_(), dz = m_20189_() - other.m_20189_(), d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d >= 0.01) m_5997_(dx / d * 0.05, 0, dz / d * 0.05);
    }

    public void m_6478_(MoverType type, Vec3 move) {
        double x = m_20185_() + move.f_82479_, y = m_20186_() + move.f_82480_, z = m_20189_() + move.f_82481_;
        BlockPos ground = null;
        if (!f_19794_ && level != null && move.f_82480_ <= 0) {
            int top = (int) Math.floor(m_20186_() - 1.0E-7), bottom = (int) Math.floor(y - 1.0E-7);
            for (int by = top; by >= bottom && by > top - 64; by--) {
                BlockPos p = new BlockPos((int) Math.floor(x), by, (int) Math.floor(z));
                BlockState s = level.m_8055_(p);
                if (s.m_280296_() && !s.m_60734_().m_5939_(s, level, p, new net.minecraft.world.phys.shapes.EntityCollisionContext(this)).m_83281_()) {
                    y = Math.max(y, by + 1); ground = p; break;
                }
            }
        }
        this.f_19863_ = ground != null && move.f_82480_ < 0;
        this.onGround = ground != null;
        if (this.f_19863_) deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        m_7840_(y - m_20186_(), onGround, ground == null ? null : level.m_8055_(ground), ground == null ? blockPosition : ground);
        m_6034_(x, y, z);
        f_19787_ += (float) move.m_165924_();
        if (!f_19794_ && level != null) m_20101_();
    }

    public void m_20219_(Vec3 pos) { m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot); }

    public void m_19920_(float speed, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.m_82541_() : input).m_82490_(speed);
        double sin = Math.sin(yRot * (Math.PI / 180)), cos = Math.cos(yRot * (Math.PI / 180));
        m_20256_(deltaMovement.m_82520_(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82481_ * cos + v.f_82479_ * sin));
    }

    public void m_146872_() {}
    public void m_217006_(double x, double y, double z) {}

    // rotation
    protected void m_19915_(float yRot, float xRot) { m_146922_(yRot % 360.0F); m_146926_(xRot % 360.0F); }
    public Vec3 m_20156_() { return m_20154_(); }
    public float m_146908_() { return yRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public float m_146909_() { return xRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_6080_() { return 0; }
    public void m_5616_(float yHeadRot) {}
    public void m_5618_(float yBodyRot) {}
    public void m_6053_(float yaw) {}
    public net.minecraft.core.Direction m_6350_() {
        net.minecraft.core.Direction[] h = {net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST, net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.EAST};
        return h[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }
    public Vec3 m_20252_(float partialTick) { return m_20154_(); }
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }
    public Vec3 m_20299_(float partialTick) { return m_146892_(); }

    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 from = m_20299_(partialTick);
        return level.m_45547_(new net.minecraft.world.level.ClipContext(from, from.m_82549_(m_20252_(partialTick).m_82490_(distance)),
                net.minecraft.world.level.ClipContext.Block.OUTLINE, fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    // size
    public AABB m_20191_() { return bb; }
    public AABB m_6921_() { return bb; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public float m_20192_() { return dimensions.f_20378_ * 0.85F; }
    public EntityDimensions m_6972_(Pose pose) { return type == null ? dimensions : type.m_20680_(); }
    public void m_6210_() { dimensions = m_6972_(m_20089_()); m_6034_(m_20185_(), m_20186_(), m_20189_()); }
    public Pose m_20089_() { return f_19804_.m_135370_(f_19806_); }
    public void m_20124_(Pose pose) { f_19804_.m_135381_(f_19806_, pose); }
    public float m_274421_() { return maxUpStep; }
    public void m_274367_(float step) { maxUpStep = step; }

    // distance
    public double m_20275_(double x, double y, double z) { return position.m_82531_(x, y, z); }
    public double m_20238_(Vec3 v) { return position.m_82557_(v); }
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public boolean m_6783_(double distSq) { return distSq < 4096.0 * m_20150_(); }
    public boolean m_6000_(double x, double y, double z) { return m_6783_(m_20275_(x, y, z)); }

    // state
    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    @Nullable public RemovalReason m_146911_() { return removalReason; }
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        m_20153_();
        m_8127_();
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public void onAddedToWorld() {}
    public void onRemovedFromWorld() {}
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_20069_() { return false; }
    public boolean m_20072_() { return m_20069_(); }
    public boolean m_6069_() { return false; }
    public boolean m_20071_() { return m_20069_(); }
    public boolean m_20077_() { return false; }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    public boolean m_6060_() { return !m_5825_() && remainingFireTicks > 0; }
    public void m_20254_(int seconds) { if (remainingFireTicks < seconds * 20) remainingFireTicks = seconds * 20; }
    public int m_20094_() { return remainingFireTicks; }
    public void m_7311_(int ticks) { remainingFireTicks = ticks; }
    public void m_20095_() { m_7311_(0); }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { ticksFrozen = ticks; }
    public boolean m_146890_() { return ticksFrozen >= m_146891_(); }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_20177_(Player player) { return m_20145_(); }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_) && !(source.m_7639_() instanceof Player p && p.m_7500_())
                || m_5825_() && source.m_269533_(DamageTypeTags.f_268745_);
    }
    public boolean m_203117_() { return f_146808_ && ticksFrozen > 0; }
    public void m_146924_(boolean inPowderSnow) { f_146808_ = inPowderSnow; }
    public void m_146915_(boolean glowing) { this.glowing = glowing; }
    public boolean m_213814_() { return true; }
    public boolean m_142391_() { return false; }
    public boolean m_142065_() { return false; }
    public boolean m_271807_() { return true; }
    public boolean m_6149_() { return true; }
    public boolean m_6125_() { return true; }
    public boolean m_7313_(Entity attacker) { return false; }
    public boolean m_6109_() { return m_6688_() instanceof Player p ? p.m_7578_() : !level.f_46443_; }
    public int m_146891_() { return 140; }
    public float getStepHeight() { return m_274421_(); }
    public boolean shouldRiderSit() { return true; }
    protected void m_7840_(double dy, boolean onGround, @Nullable BlockState state, BlockPos pos) {
        if (onGround) {
            if (f_19789_ > 0) m_142535_(f_19789_, 1.0F, m_269291_().m_269079_(DamageTypes.f_268671_));
            f_19789_ = 0;
        } else if (dy < 0) f_19789_ -= (float) dy;
    }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_20067_() { return silent; }
    public void m_20225_(boolean silent) { this.silent = silent; }
    public boolean m_5833_() { return false; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    private boolean shiftKeyDown;
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean m_6047_() { return m_6144_(); }
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { airSupply = air; }
    public int m_6062_() { return 300; }
    public boolean m_20310_(int level) { return false; }
    public boolean m_7578_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_7337_(Entity other) { return other.m_5829_() && !m_20365_(other); }
    public boolean m_6063_() { return true; }
    public boolean m_6051_() { return false; }
    public boolean m_6090_() { return false; }
    public boolean m_6129_() { return true; }
    public boolean m_6072_() { return true; }
    protected boolean m_142039_() { return true; }
    public boolean m_142265_(Level level, BlockPos pos) { return true; }
    protected void m_20101_() {
        AABB b = bb;
        BlockPos from = BlockPos.m_274561_(b.f_82288_ + 1.0E-7, b.f_82289_ + 1.0E-7, b.f_82290_ + 1.0E-7);
        BlockPos to = BlockPos.m_274561_(b.f_82291_ - 1.0E-7, b.f_82292_ - 1.0E-7, b.f_82293_ - 1.0E-7);
        for (int x = from.m_123341_(); x <= to.m_123341_(); x++)
            for (int y = from.m_123342_(); y <= to.m_123342_(); y++)
                for (int z = from.m_123343_(); z <= to.m_123343_(); z++) {
                    if (m_213877_()) return;
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(p);
                    state.m_60734_().m_7892_(state, level, p, this);
                }
    }
    protected MovementEmission m_142319_() { return MovementEmission.ALL; }
    public boolean canBeRiddenUnderFluidType(FluidType type, Entity rider) { return true; }
    public boolean canTrample(BlockState state, BlockPos pos, float fallDistance) { return fallDistance > 0.5F; }
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }
    public void m_6123_(Player player) {}
    public boolean m_7306_(Entity other) { return this == other; }
    public boolean m_7307_(Entity other) { return false; }
    public void m_7350_(EntityDataAccessor<?> key) { if (f_19806_.equals(key)) m_6210_(); }
    public void m_7822_(byte id) {}
    public void m_141965_(ClientboundAddEntityPacket packet) {
        m_20234_(packet.id); m_20084_(packet.uuid);
        m_7678_(packet.x, packet.y, packet.z, packet.yRot, packet.xRot);
        m_20256_(packet.motion);
    }
    public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }

    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_19970_(LivingEntity attacker, Entity target) {}
    protected void m_5834_() { f_19864_ = true; }

    @Nullable
    public net.minecraft.world.entity.item.ItemEntity m_19998_(net.minecraft.world.level.ItemLike item) { return m_20000_(item, 0); }

    @Nullable
    public net.minecraft.world.entity.item.ItemEntity m_20000_(net.minecraft.world.level.ItemLike item, int yOffset) {
        return m_19983_(new net.minecraft.world.item.ItemStack(item));
    }

    @Nullable
    public net.minecraft.world.entity.item.ItemEntity m_19983_(net.minecraft.world.item.ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
        item.m_32010_(10);
        level.m_7967_(item);
        return item;
    }

    // sound
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}
    protected void m_7355_(BlockPos pos, BlockState state) {}

    // naming
    public Component m_7755_() { return customName != null ? customName : Component.m_237115_(type == null ? "entity" : type.m_20675_()); }
    public Component m_5446_() { return m_7755_(); }
    public void m_6593_(@Nullable Component name) { customName = name; }
    public boolean m_8077_() { return customName != null; }
    public void m_213846_(Component message) {}

    // tags and data
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", vec(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", vec(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        tag.m_128365_("Rotation", vec(yRot, xRot, 0));
        tag.m_128362_("UUID", f_19820_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128376_("Fire", (short) remainingFireTicks);
        tag.m_128405_("TicksFrozen", ticksFrozen);
        tag.m_128376_("Air", (short) airSupply);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("Invulnerable", invulnerable);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (silent) tag.m_128379_("Silent", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public boolean m_20223_(CompoundTag tag) {
        if (removalReason != null && !removalReason.m_146966_()) return false;
        tag.m_128359_("id", String.valueOf(EntityType.m_20613_(type)));
        m_20240_(tag);
        return true;
    }

    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("Pos")) {
            CompoundTag p = tag.m_128469_("Pos");
            m_7678_(p.m_128459_("x"), p.m_128459_("y"), p.m_128459_("z"), yRot, xRot);
        }
        if (tag.m_128441_("Motion")) {
            CompoundTag m = tag.m_128469_("Motion");
            m_20334_(m.m_128459_("x"), m.m_128459_("y"), m.m_128459_("z"));
        }
        if (tag.m_128441_("Rotation")) {
            CompoundTag r = tag.m_128469_("Rotation");
            m_146922_((float) r.m_128459_("x")); m_146926_((float) r.m_128459_("y"));
            f_19859_ = yRot; f_19860_ = xRot;
        }
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        onGround = tag.m_128471_("OnGround");
        remainingFireTicks = tag.m_128451_("Fire");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        if (tag.m_128441_("Air")) airSupply = tag.m_128451_("Air");
        f_19789_ = tag.m_128457_("FallDistance");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        tags.clear();
        ListTag list = tag.m_128437_("Tags", 8);
        for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    private static CompoundTag vec(double x, double y, double z) {
        CompoundTag t = new CompoundTag();
        t.m_128347_("x", x); t.m_128347_("y", y); t.m_128347_("z", z);
        return t;
    }

    // riding
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    @Nullable public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean m_20363_(Entity passenger) { return passengers.contains(passenger); }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_20159_() { return vehicle != null; }
    @Nullable public Entity m_20202_() { return vehicle; }
    @Nullable public LivingEntity m_6688_() { return null; }
    public boolean m_20329_(Entity vehicle) { return m_7998_(vehicle, false); }

    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this || !force && (!m_7341_(vehicle) || !vehicle.m_7310_(this))) return false;
        if (m_20159_()) m_8127_();
        this.vehicle = vehicle;
        vehicle.m_20348_(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) { Entity v = vehicle; vehicle = null; v.m_20351_(this); }
    }

    public void m_20153_() { for (Entity p : List.copyOf(passengers)) p.m_8127_(); }
    protected boolean m_7341_(Entity vehicle) { return !m_6144_(); }
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    protected void m_20348_(Entity passenger) { passengers.add(passenger); }
    protected void m_20351_(Entity passenger) { passengers.remove(passenger); }
    public boolean m_20365_(Entity other) { return vehicle != null && vehicle == other.m_20202_(); }
    public double m_6048_() { return m_20206_() * 0.75; }
    public double m_6049_() { return 0.0; }

    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) vehicle.m_20201_(this);
    }

    public void m_20201_(Entity passenger) {
        if (m_20363_(passenger)) m_19956_(passenger, Entity::m_6034_);
    }

    protected void m_19956_(Entity passenger, MoveFunction move) {
        move.m_20372_(passenger, m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
    }

    protected static Vec3 m_19903_(double vehicleWidth, double passengerWidth, float yRot) {
        double d = (vehicleWidth + passengerWidth + 1.0E-5) / 2.0;
        float sin = (float) -Math.sin(yRot * (Math.PI / 180)), cos = (float) Math.cos(yRot * (Math.PI / 180));
        float m = Math.max(Math.abs(sin), Math.abs(cos));
        return new Vec3(sin * d / m, 0.0, cos * d / m);
    }

    public Vec3 m_7688_(LivingEntity passenger) { return new Vec3(m_20185_(), m_20191_().f_82292_, m_20189_()); }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    public enum MovementEmission { NONE, SOUNDS, EVENTS, ALL }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy, save;

        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }

        public boolean m_146965_() { return destroy; }
        public boolean m_146966_() { return save; }
    }
}
