// Stand-in for Minecraft's Mob (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected MoveControl f_21342_;
    protected LookControl f_21365_;
    protected PathNavigation f_21344_;
    private final Sensing sensing;
    private final Map<BlockPathTypes, Float> pathfindingMalus = new EnumMap<>(BlockPathTypes.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    @Nullable private LivingEntity target;
    private boolean aggressive, noAi, persistenceRequired;
    protected int f_21364_;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21342_ = new MoveControl(this);
        this.f_21365_ = new LookControl(this);
        this.f_21344_ = this.m_6037_(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) this.m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    protected void m_8099_() {}
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation m_21573_() { return f_21344_; }
    public LookControl m_21563_() { return f_21365_; }
    public MoveControl m_21566_() { return f_21342_; }
    public Sensing m_21574_() { return sensing; }
    public float m_21439_(BlockPathTypes type) { return pathfindingMalus.getOrDefault(type, 0.0F); }
    public void m_21441_(BlockPathTypes type, float malus) { pathfindingMalus.put(type, malus); }
    public void m_21391_(Entity target, float maxYRot, float maxXRot) {
        double dx = target.m_20185_() - m_20185_(), dz = target.m_20189_() - m_20189_();
        double dy = target.m_20188_() - m_20188_();
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        float pitch = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI);
        m_146926_(turn(m_146909_(), pitch, maxXRot));
        m_146922_(turn(m_146908_(), yaw, maxYRot));
    }

    private static float turn(float from, float to, float maxTurn) {
        float d = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return from + Math.max(-maxTurn, Math.min(maxTurn, d));
    }

    /**
     * Always true in this stub; Minecraft checks the position against the mob's home restriction
     * radius.
     */
    public boolean m_21444_(net.minecraft.core.BlockPos pos) { return true; }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    @Nullable public LivingEntity m_5448_() { return target; }
    public void m_6710_(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }
    public boolean m_5912_() { return aggressive; }
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }
    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public void m_21530_() { persistenceRequired = true; }
    public boolean m_21532_() { return persistenceRequired; }
    public boolean m_8023_() { return m_20159_(); }
    public boolean m_6785_(double distanceToClosestPlayer) { return true; }
    public boolean m_6549_(EntityType<?> type) { return true; }
    /**
     * Never leashed here, and m_21463_ ignores its arguments, whereas Minecraft tracks a leash
     * holder.
     */
    public boolean m_21523_() { return false; }
    public void m_21463_(Entity holder, boolean sendPacket) {}
    protected boolean m_8028_() { return false; }
    public int m_8100_() { return 80; }
    public int m_8132_() { return 10; }
    public int m_8085_() { return 40; }
    public boolean m_5545_(LevelAccessor level, MobSpawnType spawnType) { return true; }

    /**
     * Only passes the group data back; Minecraft's version also randomises follow range and
     * handedness.
     */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        return data;
    }

    @Override
    protected boolean m_6107_() { return super.m_6107_() || noAi; }

    /**
     * Unlike Minecraft, this tick has no jump or body-rotation control to update, and it counts
     * down brain memories itself.
     */
    @Override
    protected void m_6140_() {
        this.f_20891_++;
        this.m_21574_().m_26789_();
        this.f_21346_.m_25373_();
        this.f_21345_.m_25373_();
        this.f_21344_.m_7638_();
        this.m_8024_();
        this.m_6274_().tickMemories();
        this.f_21342_.m_8126_();
        this.f_21365_.m_8128_();
    }

    protected void m_8024_() {}

    /**
     * Uses attack damage alone; Minecraft also applies knockback, enchantment bonuses and fire
     * aspect.
     */
    @Override
    public boolean m_7327_(Entity target) {
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        if (hurt) this.m_21335_(target);
        return hurt;
    }

    /**
     * Skips the leash and name-tag handling Minecraft runs before m_6071_.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return m_6084_() ? this.m_6071_(player, hand) : InteractionResult.PASS;
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Nullable protected SoundEvent m_7515_() { return null; }

    public void m_8032_() {
        SoundEvent sound = this.m_7515_();
        if (sound != null) this.m_5496_(sound, this.m_6121_(), this.m_6100_());
    }

    /**
     * Saves only these two flags; Minecraft also writes equipment, drop chances, leash and
     * handedness data.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
