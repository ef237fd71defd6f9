// Stand-in for Minecraft's LivingEntity (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> f_20961_ = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    protected boolean f_20890_;
    @Nullable private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp, stingerCount;
    protected int f_20891_, f_20903_;
    protected boolean f_20899_;
    @Nullable private DamageSource lastDamageSource;
    @Nullable private InteractionHand usedHand;
    private int useItemRemaining;
    private float speed, absorption;
    @Nullable private BlockPos sleepingPos;
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public float f_20898_;
    public float f_20900_, f_20901_, f_20902_;
    public boolean f_20911_;
    public int f_20916_, f_20917_, f_20919_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.m_21153_(this.m_21233_());
    }

    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(f_20961_, 1.0F);
    }

    // health
    public float m_21223_() { return this.f_19804_.m_135370_(f_20961_); }
    public void m_21153_(float health) { this.f_19804_.m_135381_(f_20961_, Math.max(0, Math.min(health, m_21233_()))); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
    public float m_6103_() { return absorption; }
    public void m_7911_(float amount) { absorption = Math.max(0, amount); }

    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (amount > 0 && m_21223_() > 0) m_21153_(m_21223_() + amount);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (this.f_19802_ > 10 && !source.m_269533_(DamageTypeTags.f_273918_)) {
            if (amount <= this.f_20898_) return false;
            m_6475_(source, amount - this.f_20898_);
            this.f_20898_ = amount;
        } else {
            this.f_20898_ = amount;
            this.f_19802_ = 20;
            m_6475_(source, amount);
            this.f_20917_ = this.f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) m_6703_(living);
        if (attacker != null && source.m_7640_() != null) m_147240_(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        this.lastDamageSource = source;
        // No Totem of Undying check happens before dying here; in Minecraft a held totem can
        // cancel the death.
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected void m_6475_(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        m_6472_(source, amount);
        // Only absorption lowers the amount in this stub; Minecraft first applies armor, the
        // Resistance effect and protection enchantments.
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        amount -= absorbed;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount > 0) m_21153_(m_21223_() - amount);
    }

    protected void m_6472_(DamageSource source, float amount) {}

    public void m_6667_(DamageSource source) {
        if (m_213877_() || this.f_20890_) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        this.f_20890_ = true;
        this.lastDamageSource = source;
        LivingEntity killer = m_21232_();
        if (killer != null) killer.lastHurtMob = this;
        if (!m_9236_().f_46443_) m_6668_(source);
        m_21268_(killer);
    }

    protected void m_21268_(@Nullable LivingEntity killer) {}

    protected void m_6668_(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        // The drop list starts empty, so only items that event handlers add are spawned; Minecraft
        // also drops loot-table items, equipment and experience.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, lastHurtByMob instanceof Player))) {
            for (ItemEntity item : drops) m_9236_().m_7967_(item);
        }
    }

    protected void m_6153_() {
        // Removal is not limited to the server side here, unlike Minecraft, which removes the
        // entity only on the server.
        if (++this.f_20919_ >= 20 && !m_213877_() && !(this instanceof Player)) m_142687_(RemovalReason.KILLED);
    }

    /**
     * No LivingKnockBackEvent is posted here, unlike Forge, which lets handlers change or cancel
     * the knockback.
     */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0) return;
        this.f_19812_ = true;
        Vec3 m = m_20184_();
        Vec3 push = new Vec3(x, 0, z).m_82541_().m_82490_(strength);
        m_20334_(m.f_82479_ / 2 - push.f_82479_, m_20096_() ? Math.min(0.4, m.f_82480_ / 2 + strength) : m.f_82480_, m.f_82481_ / 2 - push.f_82481_);
    }

    // tick
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (this.f_20916_ > 0) this.f_20916_--;
        if (this.f_19802_ > 0) this.f_19802_--;
        if (m_21224_()) m_6153_();
        if (!m_9236_().f_46443_) detectEquipmentUpdates();
        m_21217_();
        if (!m_213877_()) m_8107_();
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
    }

    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
            if (ItemStack.m_150942_(old, now)) continue;
            lastEquipment.put(slot, now.m_41777_());
            itemModifiers(old, slot).forEach((a, m) -> { if (attributes.m_22171_(a)) attributes.m_22146_(a).m_22120_(m.m_22209_()); });
            itemModifiers(now, slot).forEach((a, m) -> {
                if (attributes.m_22171_(a)) { attributes.m_22146_(a).m_22120_(m.m_22209_()); attributes.m_22146_(a).m_22118_(m); }
            });
        }
    }

    private static com.google.common.collect.Multimap<Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> itemModifiers(ItemStack stack, EquipmentSlot slot) {
        if (stack.m_41619_()) return com.google.common.collect.ImmutableMultimap.of();
        net.minecraftforge.event.ItemAttributeModifierEvent event = new net.minecraftforge.event.ItemAttributeModifierEvent(stack, slot, stack.m_41720_().getAttributeModifiers(slot, stack));
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    public void m_8107_() {
        if (m_6107_()) m_20334_(0, 0, 0);
        else if (!m_9236_().f_46443_) m_6140_();
        m_7023_(new Vec3(this.f_20900_, this.f_20901_, this.f_20902_));
        if (!m_9236_().f_46443_) m_6138_();
        if (usedHand != null) {
            ItemStack stack = m_21211_();
            stack.m_41731_(m_9236_(), this, useItemRemaining);
            if (--useItemRemaining <= 0 && usedHand != null) {
                InteractionHand hand = usedHand;
                usedHand = null;
                m_21008_(hand, stack.m_41671_(m_9236_(), this));
            }
        }
    }

    protected void m_6140_() {}
    protected boolean m_6107_() { return m_21224_(); }
    protected void m_6138_() {
        for (Entity e : m_9236_().m_6249_(this, m_20191_(), Entity::m_6094_)) m_7324_(e);
    }

    protected void m_7324_(Entity entity) { entity.m_7334_(this); }

    public void m_7023_(Vec3 travel) {
        // The travel vector is ignored, and the friction assumes ordinary blocks; Minecraft steers
        // by that input and handles fluids, gliding and slippery blocks.
        if (m_20184_().m_82556_() > 1.0E-7 || !m_20068_()) m_6478_(MoverType.SELF, m_20184_());
        Vec3 m = m_20184_();
        double friction = m_20096_() ? 0.546 : 0.91;
        m_20334_(m.f_82479_ * friction, (m_20068_() ? m.f_82480_ : m.f_82480_ - 0.08) * 0.98, m.f_82481_ * friction);
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    @Override
    protected void m_6088_() { m_6469_(m_269291_().m_269079_(net.minecraft.world.damagesource.DamageTypes.f_268724_), 4.0F); }

    protected void m_6135_() {
        Vec3 m = m_20184_();
        // The vertical speed is always 0.42 here; Minecraft scales it by the block's jump factor,
        // adds Jump Boost and a sprint push, and Forge posts LivingJumpEvent.
        m_20334_(m.f_82479_, 0.42, m.f_82481_);
        this.f_19812_ = true;
    }

    public float m_6113_() { return speed; }
    public void m_7910_(float speed) { this.speed = speed; }
    public void m_21310_(int ticks) { f_20891_ = ticks; }
    public boolean m_21515_() { return !m_9236_().f_46443_; }
    protected void m_267651_(boolean flying) {}
    protected void m_21226_() {}

    // rotation
    @Override public float m_6080_() { return this.f_20885_; }
    @Override public void m_5616_(float rot) { this.f_20885_ = rot; }
    @Override public void m_5618_(float rot) { this.f_20883_ = rot; }

    // attributes
    public AttributeMap m_21204_() { return attributes; }
    @Nullable public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

    public double m_21133_(Attribute attribute) {
        AttributeInstance inst = m_21051_(attribute);
        return inst == null ? attribute.m_22082_() : inst.m_22135_();
    }

    public double m_21172_(Attribute attribute) {
        AttributeInstance inst = m_21051_(attribute);
        return inst == null ? attribute.m_22082_() : inst.m_22115_();
    }

    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    public Brain<?> m_6274_() { return brain; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    public MobType m_6336_() { return MobType.f_21640_; }
    public boolean m_6162_() { return false; }
    public boolean m_6040_() { return false; }
    public boolean m_21222_() { return m_6336_() == MobType.f_21641_; }
    public boolean m_142066_() { return !m_21224_() && !m_5833_(); }
    public boolean m_6126_() { return false; }
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_(); }
    public boolean m_5801_() { return true; }
    public boolean m_6779_(LivingEntity target) { return !(target instanceof Player p && (p.m_5833_() || p.m_7500_())); }
    public boolean m_7327_(Entity target) { m_21335_(target); return false; }

    public boolean m_142582_(Entity other) {
        // Only the level and a 128-block distance are checked; Minecraft also casts a ray and
        // fails when blocks are in the way.
        return other.m_9236_() == m_9236_() && other.m_20182_().m_82554_(m_146892_()) <= 128.0;
    }

    // combat memory
    @Nullable public DamageSource m_21225_() { return lastDamageSource; }
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }

    public void m_6703_(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = this.f_19797_;
    }

    @Nullable public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }

    public void m_21335_(Entity target) {
        if (target instanceof LivingEntity living) lastHurtMob = living;
        lastHurtMobTimestamp = this.f_19797_;
    }

    @Nullable public LivingEntity m_21232_() { return lastHurtByMob; }
    public int m_21235_() { return stingerCount; }
    public void m_21321_(int count) { stingerCount = count; }

    // effects
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public Map<MobEffect, MobEffectInstance> m_21221_() { return activeEffects; }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }
    /**
     * No undead rule is applied here; in Minecraft, undead mobs reject Regeneration and Poison
     * unless an event handler allows them.
     */
    public boolean m_7301_(MobEffectInstance effect) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() != Event.Result.DENY;
    }

    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        if (!m_7301_(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            effect.m_19544_().m_6385_(this, attributes, effect.m_19564_());
            return true;
        }
        if (!old.m_19558_(effect)) return false;
        if (!m_9236_().f_46443_) {
            old.m_19544_().m_6386_(this, attributes, old.m_19564_());
            old.m_19544_().m_6385_(this, attributes, old.m_19564_());
        }
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance old = activeEffects.get(effect);
        if (old == null || MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, old))) return false;
        activeEffects.remove(effect);
        effect.m_6386_(this, attributes, old.m_19564_());
        return true;
    }

    public boolean m_21219_() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffect effect : List.copyOf(activeEffects.keySet())) m_21195_(effect);
        return true;
    }

    protected void m_21217_() {
        for (MobEffectInstance inst : List.copyOf(activeEffects.values())) {
            if (!inst.m_19552_(this, () -> {}) && !m_9236_().f_46443_ && activeEffects.remove(inst.m_19544_(), inst)) {
                inst.m_19544_().m_6386_(this, attributes, inst.m_19564_());
            }
        }
    }

    // equipment and item use
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public Iterable<ItemStack> m_6168_() {
        return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }

    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public boolean m_6117_() { return usedHand != null; }
    public ItemStack m_21211_() { return usedHand == null ? ItemStack.f_41583_ : m_21120_(usedHand); }
    public int m_21212_() { return useItemRemaining; }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        usedHand = hand;
        useItemRemaining = stack.m_41779_();
    }

    public void m_5810_() {
        if (usedHand != null) m_21211_().m_41674_(m_9236_(), this, useItemRemaining);
        usedHand = null;
        useItemRemaining = 0;
    }

    @Nullable public InteractionHand m_7655_() { return usedHand == null ? InteractionHand.MAIN_HAND : usedHand; }
    public void m_6674_(InteractionHand hand) { this.f_20911_ = true; }
    public void m_21166_(EquipmentSlot slot) {}
    public void m_21190_(InteractionHand hand) {}

    public boolean m_21275_(DamageSource source) {
        Entity direct = source.m_7640_();
        if (!m_21254_() || direct == null) return false;
        Vec3 at = direct.m_20182_();
        Vec3 view = m_20252_(1.0F);
        Vec3 to = at.m_82546_(m_20182_()).m_82541_();
        return to.m_82526_(view) > 0.0;
    }

    /**
     * An in-use ShieldItem blocks at once here; Minecraft requires at least five ticks of use
     * first.
     */
    public boolean m_21254_() { return m_6117_() && m_21211_().m_41720_() instanceof net.minecraft.world.item.ShieldItem; }
    public boolean m_21209_() { return false; }
    public boolean m_6147_() { return false; }

    // sleeping
    public boolean m_5803_() { return sleepingPos != null; }
    public void m_21250_(BlockPos pos) { sleepingPos = pos; }

    public void m_5802_(BlockPos pos) {
        sleepingPos = pos;
        m_20124_(Pose.SLEEPING);
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
        m_20256_(Vec3.f_82478_);
    }

    public void m_5796_() {
        sleepingPos = null;
        m_20124_(Pose.STANDING);
    }

    /**
     * A sleeping entity always faces north in this stub; Minecraft reads the facing from the bed
     * block.
     */
    @Nullable public Direction m_21259_() { return m_5803_() ? Direction.NORTH : null; }

    // sounds
    protected float m_6121_() { return 1.0F; }
    /**
     * The pitch is fixed at 1.0 here; Minecraft randomizes it and raises it for babies.
     */
    public float m_6100_() { return 1.0F; }
    /**
     * This returns null here, so no sound plays; Minecraft returns the generic hurt and death
     * sounds.
     */
    @Nullable protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Nullable protected SoundEvent m_5592_() { return null; }

    /**
     * Moves to the exact spot and always succeeds; Minecraft looks downward for solid ground,
     * checks for free space and may fail.
     */
    public boolean m_20984_(double x, double y, double z, boolean particles) {
        m_6021_(x, y, z);
        return true;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only these four values are saved and read; Minecraft also stores effects, attributes,
        // the brain and the sleeping position.
        tag.m_128350_("Health", m_21223_());
        tag.m_128376_("HurtTime", (short) this.f_20916_);
        tag.m_128376_("DeathTime", (short) this.f_20919_);
        tag.m_128350_("AbsorptionAmount", absorption);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        this.f_20916_ = tag.m_128451_("HurtTime");
        this.f_20919_ = tag.m_128451_("DeathTime");
        absorption = tag.m_128457_("AbsorptionAmount");
    }
}
