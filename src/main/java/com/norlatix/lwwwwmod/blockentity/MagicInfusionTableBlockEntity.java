/*
 * Runs a timed infusion on a two-slot table (weapon and crystal) that writes a MagicInstance into
 * one of three magic slots on the weapon. A caller checks canStartInfusion and then calls
 * startInfusion. After that, serverTick raises progress each tick, sends particles every 5 ticks,
 * and calls finishInfusion once progress reaches totalTicks; it calls cancelInfusion if the result
 * or an infusable weapon goes missing. The block entity also keeps a pending result tied to a
 * crystal type and a weapon snapshot, plus menu selection state (slot, count, reroll flag), and
 * checks these again on every tick, item change and load. The WORKING block-state property mirrors
 * the working flag and picks the animation.
 */
package com.norlatix.lwwwwmod.blockentity;

import com.norlatix.lwwwwmod.blocks.MagicInfusionTableBlock;
import com.norlatix.lwwwwmod.init.BlockEntityInit;
import com.norlatix.lwwwwmod.item.NightmareEdgeWoodenBladeItem;
import com.norlatix.lwwwwmod.magic.InfusableWeapons;
import com.norlatix.lwwwwmod.magic.MagicCrystalType;
import com.norlatix.lwwwwmod.magic.MagicData;
import com.norlatix.lwwwwmod.magic.MagicInstance;
import com.norlatix.lwwwwmod.magic.MagicRegistry;
import com.norlatix.lwwwwmod.menu.MagicInfusionTableMenu;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Serves as its own Container and MenuProvider, so the menu reads and writes the items list
 * directly through the overrides below.
 */
public class MagicInfusionTableBlockEntity extends BlockEntity
        implements GeoBlockEntity, Container, MenuProvider {
    public static final int WEAPON_SLOT = 0;
    public static final int CRYSTAL_SLOT = 1;
    public static final int INVENTORY_SIZE = 2;
    /**
     * Int key written next to the crystal stack's own save data, so loadItems can restore its
     * exact count.
     */
    private static final String TAG_CRYSTAL_COUNT = "CrystalCount";
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WORK_ANIMATION = RawAnimation.begin().thenLoop("work");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(INVENTORY_SIZE, ItemStack.f_41583_);
    private int progress;
    private int totalTicks;
    /**
     * Is -1 while idle and 0 to 2 while working, the weapon magic slot that finishInfusion writes
     * to.
     */
    private int targetSlot = -1;
    private boolean working;
    @Nullable
    private MagicInstance result;
    @Nullable
    private UUID owner;
    /**
     * Rises by one on every finish, even when nothing was applied, is never reset, and is saved
     * with the block.
     */
    private int completionPulse;
    private int particleTimer;
    @Nullable
    private MagicInstance pendingResult;
    @Nullable
    private MagicCrystalType pendingCrystal;
    private ItemStack pendingWeapon = ItemStack.f_41583_;
    /**
     * Stays between 1 and getSelectionCap() because validateSelectionState clamps it on every tick
     * and item change.
     */
    private int selectedCount = 1;
    @Nullable
    private MagicCrystalType selectionCrystalType;
    private boolean rerollLockedMagic;
    private int selectedSlot;

    public MagicInfusionTableBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.MAGIC_INFUSION_TABLE_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * The three checks run before the working test, so selection and pending state stay consistent
     * even while the table is idle.
     */
    public void serverTick() {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }
        validateSelectionState();
        validateSelectedSlot();
        validatePendingState();
        if (!working) {
            return;
        }
        // Removing the weapon, or swapping in something not infusable, cancels the run without
        // applying anything.
        if (result == null || !InfusableWeapons.isInfusable(items.get(WEAPON_SLOT))) {
            cancelInfusion();
            return;
        }
        // With totalTicks of 100, finishInfusion runs on the 100th working tick and particles go
        // out on ticks 5, 10 … 100, 20 bursts in all.
        progress++;
        particleTimer++;
        if (particleTimer >= 5) {
            particleTimer = 0;
            spawnWorkingParticles();
        }
        if (progress >= totalTicks) {
            finishInfusion();
        }
    }

    /**
     * Checking result as well as working also blocks a start while a finished run's fields have
     * not yet been reset.
     */
    public boolean canStartInfusion() {
        return !working
                && result == null
                && f_58857_ != null
                && InfusableWeapons.isInfusable(items.get(WEAPON_SLOT));
    }

    /**
     * Returns false without changing anything on the client, while busy, with no infusable weapon,
     * or for a slot outside 0 to 2.
     */
    public boolean startInfusion(int slot, MagicInstance magic, @Nullable UUID owner) {
        if (f_58857_ == null || f_58857_.f_46443_ || !canStartInfusion()) {
            return false;
        }
        if (slot < 0 || slot >= 3) {
            return false;
        }
        targetSlot = slot;
        result = magic;
        // A quality duration of 0 or less still gives one tick, so progress >= totalTicks finishes
        // on the first tick.
        totalTicks = Math.max(1, magic.quality().getDurationTicks());
        progress = 0;
        particleTimer = 0;
        working = true;
        this.owner = owner;
        // Starting a run drops any preview stored as a pending result.
        clearPendingResult();
        // Flips the block-state property, which is what clients read through isWorking to play the
        // work animation.
        setWorkingState(true);
        m_6596_();
        if (f_58857_ instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, f_58858_, SoundEvents.f_11887_, SoundSource.BLOCKS, 0.9F, 0.85F);
            serverLevel.m_8767_(ParticleTypes.f_123809_,
                    f_58858_.m_123341_() + 0.5,
                    f_58858_.m_123342_() + 1.15,
                    f_58858_.m_123343_() + 0.5,
                    18,
                    0.45,
                    0.25,
                    0.45,
                    0.05);
        }
        return true;
    }

    /**
     * Copies result and targetSlot into locals first because the reset below nulls them before the
     * sounds and notification.
     */
    private void finishInfusion() {
        MagicInstance completed = result;
        int slot = targetSlot;
        boolean applied = false;
        if (completed != null && slot >= 0 && slot < 3) {
            ItemStack weapon = items.get(WEAPON_SLOT);
            if (InfusableWeapons.isInfusable(weapon)) {
                // This check comes before setSlot, so the m_41721_(34) call happens only when
                // SOUL_REFORGE is newly added to a NightmareEdgeWoodenBladeItem, not when the same
                // magic is applied again.
                boolean hadSoulReforge = MagicData.hasMagic(weapon, MagicRegistry.SOUL_REFORGE);
                MagicData.setSlot(weapon, slot, completed);
                if (!hadSoulReforge
                        && completed.type() == MagicRegistry.SOUL_REFORGE
                        && weapon.m_41720_() instanceof NightmareEdgeWoodenBladeItem) {
                    weapon.m_41721_(34);
                }
                items.set(WEAPON_SLOT, weapon);
                applied = true;
            }
        }
        working = false;
        progress = 0;
        totalTicks = 0;
        targetSlot = -1;
        result = null;
        particleTimer = 0;
        // Rises even for a failed run, so completions can be counted apart from successful
        // applications.
        completionPulse++;
        setWorkingState(false);
        m_6596_();
        if (f_58857_ instanceof ServerLevel serverLevel) {
            if (applied) {
                serverLevel.m_5594_(null, f_58858_, SoundEvents.f_12275_, SoundSource.BLOCKS, 0.7F, 1.35F);
                serverLevel.m_8767_(ParticleTypes.f_123810_,
                        f_58858_.m_123341_() + 0.5,
                        f_58858_.m_123342_() + 1.1,
                        f_58858_.m_123343_() + 0.5,
                        24,
                        0.35,
                        0.35,
                        0.35,
                        0.08);
                // Only a successful application notifies the owner; a failed run plays just the
                // other sound.
                notifyOwner(serverLevel);
            } else {
                serverLevel.m_5594_(null, f_58858_, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.7F, 0.7F);
            }
        }
        // Cleared only after notifyOwner has read it.
        owner = null;
    }

    /**
     * Resets the same run fields as finishInfusion but leaves completionPulse, the pending result
     * and the items alone, with no sound or message.
     */
    private void cancelInfusion() {
        working = false;
        progress = 0;
        totalTicks = 0;
        targetSlot = -1;
        result = null;
        owner = null;
        particleTimer = 0;
        setWorkingState(false);
        m_6596_();
    }

    /**
     * Looks the owner up among the server's online players; an offline owner gets no message. The
     * true flag sends it as an overlay message rather than a chat line.
     */
    private void notifyOwner(ServerLevel level) {
        if (owner == null || level.m_7654_() == null) {
            return;
        }
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(owner);
        if (player != null) {
            player.m_5661_(Component.m_237115_("message.lwwwwmod.infusion.completed"), true);
        }
    }

    /**
     * Each particle starts on a ring 1.25 to 2.5 blocks from the table centre and 0.55 to 1.45
     * above the base. The enchant glyph is sent at a point 0.9 above the base with count 0 and the
     * vector back to its start, so it flies from the start into that point. A start 2 blocks east
     * of the target gives 2.0 on x.
     */
    private void spawnWorkingParticles() {
        if (!(f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }
        double targetX = f_58858_.m_123341_() + 0.5;
        double targetY = f_58858_.m_123342_() + 0.9;
        double targetZ = f_58858_.m_123343_() + 0.5;
        // Two particles per burst; serverTick calls this every 5 working ticks.
        for (int i = 0; i < 2; i++) {
            double angle = serverLevel.f_46441_.m_188500_() * Math.PI * 2.0;
            double radius = 1.25 + serverLevel.f_46441_.m_188500_() * 1.25;
            double startX = targetX + Math.cos(angle) * radius;
            double startZ = targetZ + Math.sin(angle) * radius;
            double startY = f_58858_.m_123342_() + 0.55 + serverLevel.f_46441_.m_188500_() * 0.9;
            serverLevel.m_8767_(ParticleTypes.f_123809_, targetX, targetY, targetZ, 0, startX - targetX, startY - targetY, startZ - targetZ, 1.0);
        }
    }

    /**
     * Writes only when the block has the property and its value differs, which avoids needless
     * block updates; flag 3 updates neighbours and sends the change to clients.
     */
    private void setWorkingState(boolean value) {
        if (f_58857_ == null) {
            return;
        }
        BlockState state = m_58900_();
        if (state.m_61138_(MagicInfusionTableBlock.WORKING)
                && state.m_61143_(MagicInfusionTableBlock.WORKING) != value) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(MagicInfusionTableBlock.WORKING, value), 3);
        }
    }

    /**
     * Prefers the block-state property, which clients receive, over the field; the field is used
     * only with no level or when the block lacks the property.
     */
    public boolean isWorking() {
        if (f_58857_ != null) {
            BlockState state = m_58900_();
            if (state.m_61138_(MagicInfusionTableBlock.WORKING)) {
                return state.m_61143_(MagicInfusionTableBlock.WORKING);
            }
        }
        return working;
    }

    @Nullable
    public MagicInstance getInfusingResult() {
        return result;
    }

    public int getProgress() {
        return progress;
    }

    public int getTotalTicks() {
        return totalTicks;
    }

    public int getCompletionPulse() {
        return completionPulse;
    }

    @Nullable
    public MagicInstance getPendingResult() {
        return pendingResult;
    }

    @Nullable
    public MagicCrystalType getPendingCrystal() {
        return pendingCrystal;
    }

    public ItemStack getPendingWeapon() {
        return pendingWeapon;
    }

    public boolean hasPendingResult() {
        return pendingResult != null;
    }

    /**
     * Stores a copy of the weapon so later edits to the slot's stack cannot change the snapshot
     * that validatePendingState compares against.
     */
    public void setPendingResult(MagicInstance magic, MagicCrystalType crystal, ItemStack weapon) {
        pendingResult = magic;
        pendingCrystal = crystal;
        pendingWeapon = weapon.m_41777_();
        m_6596_();
    }

    /**
     * The early return skips marking the block changed when nothing is pending.
     */
    public void clearPendingResult() {
        if (pendingResult == null && pendingCrystal == null && pendingWeapon.m_41619_()) {
            return;
        }
        pendingResult = null;
        pendingCrystal = null;
        pendingWeapon = ItemStack.f_41583_;
        m_6596_();
    }

    /**
     * An empty crystal slot keeps the pending result; a different crystal type, or a weapon that
     * no longer matches the snapshot through m_150942_, clears it. A pending result without a
     * crystal or weapon snapshot is always cleared.
     */
    public void validatePendingState() {
        if (pendingResult == null) {
            return;
        }
        if (pendingCrystal == null || pendingWeapon.m_41619_()) {
            clearPendingResult();
            return;
        }
        MagicCrystalType currentCrystal = MagicCrystalType.from(items.get(CRYSTAL_SLOT));
        if (currentCrystal != null && currentCrystal != pendingCrystal) {
            clearPendingResult();
            return;
        }
        if (!ItemStack.m_150942_(items.get(WEAPON_SLOT), pendingWeapon)) {
            clearPendingResult();
        }
    }

    /**
     * Clamps again on read, so a getter call in between sees 0 to 2 even before
     * validateSelectedSlot has run.
     */
    public int getSelectedSlot() {
        return Math.max(0, Math.min(selectedSlot, 2));
    }

    public void setSelectedSlot(int slot) {
        int clamped = Math.max(0, Math.min(slot, 2));
        if (clamped != selectedSlot) {
            selectedSlot = clamped;
            m_6596_();
        }
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * With a cap of 4, a request of 7 stores 4 and a request of 0 stores 1; the block is marked
     * changed only when the stored value moves.
     */
    public void setSelectedCount(int count) {
        int clamped = Math.max(1, Math.min(count, getSelectionCap()));
        if (clamped != selectedCount) {
            selectedCount = clamped;
            m_6596_();
        }
    }

    @Nullable
    public MagicCrystalType getSelectionCrystalType() {
        return selectionCrystalType;
    }

    public boolean isRerollLockedMagic() {
        return rerollLockedMagic;
    }

    public void setRerollLockedMagic(boolean value) {
        if (rerollLockedMagic != value) {
            rerollLockedMagic = value;
            m_6596_();
        }
    }

    /**
     * Uses NORMAL's per-attempt maximum until some crystal type has been seen.
     */
    public int getSelectionCap() {
        return selectionCrystalType == null
                ? MagicCrystalType.NORMAL.getMaxPerAttempt()
                : selectionCrystalType.getMaxPerAttempt();
    }

    /**
     * The first crystal seen keeps the current count, switching to another type resets the count
     * to 1, and an empty slot keeps both the old type and the count. Afterwards the count is
     * clamped to the cap, so a cheaper crystal lowers it.
     */
    public void validateSelectionState() {
        MagicCrystalType currentCrystal = MagicCrystalType.from(items.get(CRYSTAL_SLOT));
        boolean changed = false;
        if (currentCrystal != null) {
            if (selectionCrystalType == null) {
                selectionCrystalType = currentCrystal;
                changed = true;
            } else if (selectionCrystalType != currentCrystal) {
                selectionCrystalType = currentCrystal;
                selectedCount = 1;
                changed = true;
            }
        }
        int clamped = Math.max(1, Math.min(selectedCount, getSelectionCap()));
        if (clamped != selectedCount) {
            selectedCount = clamped;
            changed = true;
        }
        if (changed) {
            m_6596_();
        }
    }

    public void validateSelectedSlot() {
        int clamped = Math.max(0, Math.min(selectedSlot, 2));
        if (clamped != selectedSlot) {
            selectedSlot = clamped;
            m_6596_();
        }
    }

    /**
     * Server only: spills both slots at the block position, empties them, and drops the pending
     * result that depended on them.
     */
    public void dropContents() {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }
        Containers.m_19002_(f_58857_, f_58858_, this);
        for (int i = 0; i < items.size(); i++) {
            items.set(i, ItemStack.f_41583_);
        }
        clearPendingResult();
        m_6596_();
    }

    /**
     * Items load first because the pending and selection checks further down read the weapon and
     * crystal slots.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        loadItems(tag);
        progress = tag.m_128451_("Progress");
        totalTicks = tag.m_128451_("TotalTicks");
        targetSlot = tag.m_128451_("TargetSlot");
        working = tag.m_128471_("Working");
        completionPulse = tag.m_128451_("CompletionPulse");
        // Tag type 10 is a compound, 8 a string and 3 an int, so keys with another type are
        // ignored.
        if (tag.m_128425_("Result", 10)) {
            result = MagicInstance.load(tag.m_128469_("Result"));
        }
        if (tag.m_128403_("Owner")) {
            owner = tag.m_128342_("Owner");
        }
        // Pending fields are reset before reading, so values from a previous state cannot outlive
        // a reload into the same object.
        pendingResult = null;
        pendingCrystal = null;
        pendingWeapon = ItemStack.f_41583_;
        if (tag.m_128425_("PendingResult", 10)) {
            pendingResult = MagicInstance.load(tag.m_128469_("PendingResult"));
        }
        if (tag.m_128425_("PendingCrystal", 8)) {
            pendingCrystal = MagicCrystalType.byName(tag.m_128461_("PendingCrystal"));
        }
        if (tag.m_128425_("PendingWeapon", 10)) {
            pendingWeapon = ItemStack.m_41712_(tag.m_128469_("PendingWeapon"));
        }
        // A crystal or weapon saved without a pending result is discarded; otherwise the trio is
        // checked against the items just loaded.
        if (pendingResult == null) {
            pendingCrystal = null;
            pendingWeapon = ItemStack.f_41583_;
        } else {
            validatePendingState();
        }
        // A missing key reads as 0, which becomes the minimum of 1.
        selectedCount = tag.m_128451_("SelectedCount");
        if (selectedCount <= 0) {
            selectedCount = 1;
        }
        selectionCrystalType = tag.m_128425_("SelectionCrystal", 8)
                ? MagicCrystalType.byName(tag.m_128461_("SelectionCrystal"))
                : null;
        rerollLockedMagic = tag.m_128471_("RerollLockedMagic");
        selectedSlot = tag.m_128451_("SelectedSlot");
        validateSelectionState();
        validateSelectedSlot();
        // A saved run that cannot resume (no result, no ticks, slot outside 0 to 2, or weapon not
        // infusable) is dropped instead of ticking on invalid state.
        if (working && (result == null || totalTicks <= 0 || targetSlot < 0 || targetSlot >= 3
                || !InfusableWeapons.isInfusable(items.get(WEAPON_SLOT)))) {
            working = false;
            progress = 0;
            totalTicks = 0;
            targetSlot = -1;
            result = null;
            owner = null;
        }
    }

    /**
     * Pending crystal and weapon are written only beside PendingResult, matching load, which
     * discards them otherwise.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        saveItems(tag);
        tag.m_128405_("Progress", progress);
        tag.m_128405_("TotalTicks", totalTicks);
        tag.m_128405_("TargetSlot", targetSlot);
        tag.m_128379_("Working", working);
        tag.m_128405_("CompletionPulse", completionPulse);
        if (result != null) {
            tag.m_128365_("Result", result.save());
        }
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
        if (pendingResult != null) {
            tag.m_128365_("PendingResult", pendingResult.save());
            if (pendingCrystal != null) {
                tag.m_128359_("PendingCrystal", pendingCrystal.name());
            }
            if (!pendingWeapon.m_41619_()) {
                tag.m_128365_("PendingWeapon", pendingWeapon.m_41739_(new CompoundTag()));
            }
        }
        tag.m_128405_("SelectedCount", selectedCount);
        if (selectionCrystalType != null) {
            tag.m_128359_("SelectionCrystal", selectionCrystalType.name());
        }
        tag.m_128379_("RerollLockedMagic", rerollLockedMagic);
        tag.m_128405_("SelectedSlot", selectedSlot);
    }

    /**
     * Brings the block-state property in line with the loaded flag, since loading may have
     * cancelled a saved run.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            setWorkingState(working);
        }
    }

    /**
     * One block grown by 0.5 on every side: a 2×2×2 box centred on the table, so the model still
     * renders near screen edges.
     */
    @Override
    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_).m_82400_(0.5);
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // Uses a 5-tick transition and switches loops on isWorking, which reads the synced block
        // state.
        controllers.add(new AnimationController<>(this, "main", 5, state -> {
            if (this.isWorking()) {
                return state.setAndContinue(WORK_ANIMATION);
            }
            return state.setAndContinue(IDLE_ANIMATION);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public int m_6643_() {
        return INVENTORY_SIZE;
    }

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An out-of-range slot returns the empty stack instead of throwing.
     */
    @Override
    public ItemStack m_8020_(int slot) {
        if (slot < 0 || slot >= items.size()) {
            return ItemStack.f_41583_;
        }
        return items.get(slot);
    }

    /**
     * The checks and the change mark run only when something was actually taken out.
     */
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = ContainerHelper.m_18969_(items, slot, amount);
        if (!stack.m_41619_()) {
            validatePendingState();
            validateSelectionState();
            m_6596_();
        }
        return stack;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = ContainerHelper.m_18966_(items, slot);
        validatePendingState();
        validateSelectionState();
        return stack;
    }

    /**
     * An out-of-range slot is ignored. A new item can clear the pending result or switch the
     * selection crystal type and count.
     */
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) {
            return;
        }
        items.set(slot, stack);
        validatePendingState();
        validateSelectionState();
        this.m_6596_();
    }

    /**
     * 64.0 is a squared distance, so the player must be within 8 blocks of the table centre in the
     * same level, and the block entity must still be the one at this position.
     */
    @Override
    public boolean m_6542_(Player player) {
        return f_58857_ != null
                && player.m_9236_() == f_58857_
                && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < items.size(); i++) {
            items.set(i, ItemStack.f_41583_);
        }
        clearPendingResult();
        m_6596_();
    }

    /**
     * Nothing can be inserted while a run is active, so the weapon being infused and the crystal
     * stay as they are.
     */
    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        if (working) {
            return false;
        }
        if (slot == WEAPON_SLOT) {
            return InfusableWeapons.isInfusable(stack);
        }
        if (slot == CRYSTAL_SLOT) {
            return MagicCrystalType.from(stack) != null;
        }
        return false;
    }

    /**
     * The crystal slot holds up to the larger of the NORMAL and ADVANCED per-attempt maximums,
     * enough for one full attempt of either.
     */
    @Override
    public int m_6893_() {
        return Math.max(MagicCrystalType.NORMAL.getMaxPerAttempt(), MagicCrystalType.ADVANCED.getMaxPerAttempt());
    }

    /**
     * The slot byte is read as unsigned (0–255), and anything at or above the items size is
     * skipped. The crystal entry's count comes from CrystalCount, or else from an int-typed Count,
     * and replaces the parsed count only when positive.
     */
    private void loadItems(CompoundTag tag) {
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < 0 || slot >= items.size()) {
                continue;
            }
            ItemStack stack = ItemStack.m_41712_(entry);
            // The crystal slot keeps its count separately as an int.
            if (slot == CRYSTAL_SLOT) {
                int count = -1;
                if (entry.m_128425_(TAG_CRYSTAL_COUNT, 3)) {
                    count = entry.m_128451_(TAG_CRYSTAL_COUNT);
                } else if (entry.m_128425_("Count", 3)) {
                    count = entry.m_128451_("Count");
                }
                if (count > 0) {
                    stack = restoreItemStack(entry, stack, count);
                }
            }
            items.set(slot, stack);
        }
    }

    /**
     * Empty slots are not written, so they load back as empty.
     */
    private void saveItems(CompoundTag tag) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41619_()) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.m_128344_("Slot", (byte) i);
            stack.m_41739_(entry);
            if (i == CRYSTAL_SLOT) {
                entry.m_128405_(TAG_CRYSTAL_COUNT, stack.m_41613_());
            }
            list.add(entry);
        }
        tag.m_128365_("Items", list);
    }

    /**
     * Sets the count on a parsed non-empty stack. If the standard parse gave an empty stack, it
     * rebuilds one from the id string and optional tag with the given count. An unparsable id or
     * one that resolves to air gives the empty stack.
     */
    private static ItemStack restoreItemStack(CompoundTag entry, ItemStack loaded, int count) {
        if (!loaded.m_41619_()) {
            loaded.m_41764_(count);
            return loaded;
        }
        ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
        if (id == null) {
            return ItemStack.f_41583_;
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == Items.f_41852_) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = new ItemStack(item, count);
        if (entry.m_128425_("tag", 10)) {
            stack.m_41751_(entry.m_128469_("tag"));
        }
        return stack;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.lwwwwmod.magic_infusion_table");
    }

    /**
     * The menu gets this block entity as its container, so slot edits in the menu go through the
     * Container overrides above.
     */
    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory playerInventory, Player player) {
        return new MagicInfusionTableMenu(id, playerInventory, this);
    }
}
