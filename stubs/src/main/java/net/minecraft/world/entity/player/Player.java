// Stand-in for Minecraft's Player (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final InventoryMenu f_36095_ = new InventoryMenu(inventory, true, this);
    public AbstractContainerMenu f_36096_ = f_36095_;
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;
    private int f_36110_;
    private int attackStrengthTicker;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.m_20084_(profile.getId());
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_)
                .m_22266_(Attributes.f_22286_);
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    /**
     * Fixed to false here; in the game each player type answers from its game mode.
     */
    public boolean m_7500_() { return false; }
    @Override public boolean m_5833_() { return false; }
    public boolean m_36341_() { return m_6144_(); }
    public void m_6915_() { f_36096_ = f_36095_; }
    @Override public SoundSource m_5720_() { return SoundSource.PLAYERS; }
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    /**
     * Here the invulnerable ability refuses all damage; the game still lets through damage that
     * bypasses invulnerability, such as the void.
     */
    @Override public boolean m_6673_(DamageSource source) { return super.m_6673_(source) || abilities.f_35934_; }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        attackStrengthTicker++;
        cooldowns.m_41518_();
        if (m_5803_()) f_36110_ = Math.min(100, f_36110_ + 1);
        else f_36110_ = 0;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public void m_5802_(BlockPos pos) {
        super.m_5802_(pos);
        f_36110_ = 0;
    }

    public void m_6145_(boolean wakeImmediately, boolean updateLevel) {
        super.m_5796_();
        f_36110_ = wakeImmediately ? 0 : 100;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_5796_() {
        super.m_5796_();
        f_36110_ = 0;
    }

    public boolean m_36317_() { return m_5803_() && f_36110_ >= 100; }
    public float m_36403_(float partialTick) {
        float delay = (float) (20.0 / m_21133_(Attributes.f_22283_));
        return Math.max(0F, Math.min(1F, (attackStrengthTicker + partialTick) / delay));
    }
    public void m_36334_() { attackStrengthTicker = 0; }
    public void m_36346_() {}
    public void m_5700_(Entity target) {}
    public void m_5704_(Entity target) {}
    public void m_36384_(boolean byAxe) { cooldowns.m_41524_(net.minecraft.world.item.Items.f_42740_, 100); m_5810_(); }
    public void m_36246_(net.minecraft.stats.Stat<?> stat) {}
    public void m_6330_(net.minecraft.sounds.SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_5661_(Component message, boolean actionBar) {}

    /** The attack-strength ticker is reset at the end, as Forge does, so m_36403_ still holds in the hurt events. */
    public void m_5706_(Entity target) {
        // Half charge gives 0.2 + 0.5 × 0.5 × 0.8 = 0.4 of the attack value; the game's attack
        // also adds enchantments, critical hits, sweeps and knockback.
        float damage = (float) m_21133_(Attributes.f_22281_) * (0.2F + m_36403_(0.5F) * m_36403_(0.5F) * 0.8F);
        if (target.m_6469_(m_269291_().m_269075_(this), damage)) {
            m_21335_(target);
            ItemStack held = m_21205_();
            if (!m_9236_().f_46443_ && !held.m_41619_() && target instanceof LivingEntity living) held.m_41640_(living, this);
        }
        m_36334_();
    }

    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) { return m_21205_().m_41720_().m_8102_(m_21205_(), state); }

    /** Gives (or takes) experience points: the total changes, and level and progress are recounted from it. */
    public void m_6756_(int points) {
        f_36079_ = (int) Math.max(0, Math.min(Integer.MAX_VALUE, (long) f_36079_ + points));
        // The game instead adds the points to the current progress and steps the level from there,
        // without recounting from the total, and also adds them to the score.
        int left = f_36079_;
        f_36078_ = 0;
        while (left >= m_36323_()) {
            left -= m_36323_();
            f_36078_++;
        }
        f_36080_ = left / (float) m_36323_();
    }

    /** Points from the current level to the next: 7 + 2 per level, then 5 per level from 15 and 9 from 30. */
    public int m_36323_() {
        return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        // No pickup delay, throw motion or thrower is set here; the game's dropped item moves
        // forward and waits 40 ticks before it can be picked up.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        if (!m_9236_().f_46443_) m_9236_().m_7967_(item);
        return item;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128350_("XpP", f_36080_);
        tag.m_128376_("SleepTimer", (short) f_36110_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_36078_ = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
        f_36080_ = tag.m_128457_("XpP");
        f_36110_ = tag.m_128451_("SleepTimer");
    }
}
