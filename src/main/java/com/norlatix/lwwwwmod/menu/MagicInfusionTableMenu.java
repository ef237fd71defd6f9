/*
 * Backs the two-slot infusion table screen: slot 0 holds one infusable weapon and slot 1 holds
 * crystals of one kind. On the server, a data view computes twenty ints from the block entity on
 * every read, and the client getters read those same indices from a SimpleContainerData of equal
 * length. Button presses go through m_6366_ into tryStartInfusion. That method rolls or reuses a
 * pending magic result, may pause for a reroll confirmation, then rolls success and consumes the
 * selected crystals either way. Feedback is a code plus a sequence counter, and block-entity
 * completions are turned into a feedback code in m_38946_.
 */
package com.norlatix.lwwwwmod.menu;

import com.norlatix.lwwwwmod.blockentity.MagicInfusionTableBlockEntity;
import com.norlatix.lwwwwmod.config.MagicInfusionConfig;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.MenuInit;
import com.norlatix.lwwwwmod.magic.InfusableWeapons;
import com.norlatix.lwwwwmod.magic.MagicCrystalType;
import com.norlatix.lwwwwmod.magic.MagicData;
import com.norlatix.lwwwwmod.magic.MagicInstance;
import com.norlatix.lwwwwmod.magic.MagicQuality;
import com.norlatix.lwwwwmod.magic.MagicRegistry;
import com.norlatix.lwwwwmod.magic.MagicType;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class MagicInfusionTableMenu extends AbstractContainerMenu {

    /**
     * Indices into the synced data, read by the getters at the bottom; all twenty below DATA_COUNT
     * are answered by the server data view.
     */
    public static final int DATA_SELECTED_SLOT = 0;
    public static final int DATA_SELECTED_COUNT = 1;
    public static final int DATA_SUCCESS_PERMILLE = 2;
    public static final int DATA_PROGRESS = 3;
    public static final int DATA_TOTAL_TICKS = 4;
    public static final int DATA_WORKING = 5;
    public static final int DATA_WEAPON_PRESENT = 6;
    public static final int DATA_CRYSTAL_KIND = 7;
    public static final int DATA_MAX_COUNT = 8;
    public static final int DATA_PENDING = 9;
    public static final int DATA_FEEDBACK_SEQ = 10;
    public static final int DATA_FEEDBACK_CODE = 11;
    public static final int DATA_PENDING_TYPE = 12;
    public static final int DATA_PENDING_QUALITY = 13;
    /**
     * A pending value is a double, so its 64 raw bits are split across two int slots, high half
     * here and low half next.
     */
    public static final int DATA_PENDING_VALUE_HIGH = 14;
    public static final int DATA_PENDING_VALUE_LOW = 15;
    public static final int DATA_REROLL_LOCKED = 16;
    public static final int DATA_CONFIRM_REROLL = 17;
    public static final int DATA_CRYSTAL_COUNT = 18;
    public static final int DATA_SUCCESS_OVERFLOW = 19;
    public static final int DATA_COUNT = 20;

    /**
     * Feedback codes; the client tells a repeated code apart from a new one only through
     * DATA_FEEDBACK_SEQ.
     */
    public static final int FEEDBACK_NONE = 0;
    public static final int FEEDBACK_FAILED = 1;
    public static final int FEEDBACK_STARTED = 2;
    public static final int FEEDBACK_COMPLETED = 3;
    public static final int FEEDBACK_NO_CRYSTAL = 4;
    public static final int FEEDBACK_NO_WEAPON = 5;
    public static final int FEEDBACK_NOT_ENOUGH = 6;

    /**
     * Button ids handled by m_6366_; the three slot ids double as the slot number passed to
     * setSelectedSlot.
     */
    private static final int BUTTON_SELECT_SLOT_0 = 0;
    private static final int BUTTON_SELECT_SLOT_1 = 1;
    private static final int BUTTON_SELECT_SLOT_2 = 2;
    private static final int BUTTON_COUNT_DOWN = 3;
    private static final int BUTTON_COUNT_UP = 4;
    private static final int BUTTON_COUNT_MAX = 5;
    private static final int BUTTON_INFUSE = 6;
    private static final int BUTTON_TOGGLE_REROLL = 7;
    private static final int BUTTON_CONFIRM_REROLL = 8;
    private static final int BUTTON_CANCEL_REROLL = 9;

    private final BlockPos pos;
    @Nullable
    private final MagicInfusionTableBlockEntity blockEntity;
    private final Container container;
    private final Inventory playerInventory;
    private final ContainerData data;

    /**
     * Last completion counter seen from the block entity; a change is reported once as
     * FEEDBACK_COMPLETED.
     */
    private int lastCompletionPulse;
    /**
     * Incremented on every pushFeedback, so two failures in a row still look like two events.
     */
    private int feedbackSeq;
    private int feedbackCode = FEEDBACK_NONE;
    /**
     * Set when an infusion attempt must be confirmed; while set, only confirm and cancel buttons
     * are accepted.
     */
    private boolean confirmReroll;

    /** Server-side constructor, bound to actual block entity. */
    public MagicInfusionTableMenu(int id, Inventory playerInventory, MagicInfusionTableBlockEntity blockEntity) {
        super(MenuInit.MAGIC_INFUSION_TABLE_MENU.get(), id);
        this.pos = blockEntity.m_58899_();
        this.blockEntity = blockEntity;
        this.container = blockEntity;
        this.playerInventory = playerInventory;
        // Starts from the current counter so completions from before the menu opened are not
        // reported again.
        this.lastCompletionPulse = blockEntity.getCompletionPulse();
        // State is validated before the data view exists so the first values read are already
        // consistent.
        blockEntity.validateSelectionState();
        blockEntity.validateSelectedSlot();
        blockEntity.validatePendingState();
        this.data = createServerData();
        addSlots();
        // The same data object is registered on both sides with equal length, which is what fills
        // the client's values.
        m_38884_(this.data);
    }

    /** Client-side constructor, receives block pos from network buffer. */
    public MagicInfusionTableMenu(int id, Inventory playerInventory, FriendlyByteBuf buf) {
        super(MenuInit.MAGIC_INFUSION_TABLE_MENU.get(), id);
        this.pos = buf.m_130135_();
        this.blockEntity = null;
        // A local two-slot container keeps slot indices 0 and 1 identical to the server layout.
        this.container = new SimpleContainer(2);
        this.playerInventory = playerInventory;
        this.data = new SimpleContainerData(DATA_COUNT);
        addSlots();
        m_38884_(this.data);
    }

    private void addSlots() {
        // Weapon slot: one item at most, and locked for insertion and removal while an infusion
        // runs.
        m_38897_(new Slot(container, 0, 19, 25) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return !isWorking() && InfusableWeapons.isInfusable(stack);
            }

            @Override
            public boolean m_8010_(Player player) {
                return !isWorking();
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });
        // Crystal slot: accepts a crystal only when empty or when m_150942_ matches the current
        // stack, so kinds are never mixed.
        m_38897_(new Slot(container, 1, 148, 25) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                if (isWorking() || MagicCrystalType.from(stack) == null) {
                    return false;
                }
                ItemStack current = m_7993_();
                return current.m_41619_() || ItemStack.m_150942_(current, stack);
            }

            @Override
            public boolean m_8010_(Player player) {
                return !isWorking();
            }

            @Override
            public ItemStack m_7993_() {
                if (blockEntity == null) {
                    // On the client the shown stack is rebuilt from synced kind and count, so
                    // screens see the server's crystals.
                    return getClientCrystalDisplay();
                }
                return super.m_7993_();
            }

            @Override
            public int m_6641_() {
                // The limit is the larger of the type's per-attempt cap and the current count,
                // e.g. cap 4 with 6 held reports 6, so an over-cap stack is never reported beyond
                // its limit.
                MagicCrystalType type = MagicCrystalType.from(this.m_7993_());
                int cap = type != null ? type.getMaxPerAttempt()
                        : Math.max(1, MagicInfusionTableMenu.this.getMaxCount());
                return Math.max(cap, this.m_7993_().m_41613_());
            }

            @Override
            public int m_5866_(ItemStack stack) {
                MagicCrystalType type = MagicCrystalType.from(stack);
                // Same rule for an incoming stack, using that stack's type when it is a crystal.
                int cap = type != null ? type.getMaxPerAttempt() : m_6641_();
                return Math.max(cap, this.m_7993_().m_41613_());
            }
        });

        // Player inventory rows map to inventory indices 9 to 35 and menu slots 2 to 28; the
        // hotbar below becomes menu slots 29 to 37.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 134 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, 192));
        }
    }

    private ContainerData createServerData() {
        // Every read recomputes from live state, so nothing here needs to be refreshed by hand.
        return new ContainerData() {
            @Override
            public int m_6413_(int index) {
                return switch (index) {
                    case DATA_SELECTED_SLOT -> blockEntity == null ? 0 : blockEntity.getSelectedSlot();
                    case DATA_SELECTED_COUNT -> computeSelectedCount();
                    case DATA_SUCCESS_PERMILLE -> computeSuccessPermille();
                    case DATA_PROGRESS -> blockEntity == null ? 0 : blockEntity.getProgress();
                    case DATA_TOTAL_TICKS -> blockEntity == null ? 0 : blockEntity.getTotalTicks();
                    case DATA_WORKING -> blockEntity != null && blockEntity.isWorking() ? 1 : 0;
                    case DATA_WEAPON_PRESENT -> InfusableWeapons.isInfusable(container.m_8020_(0)) ? 1 : 0;
                    case DATA_CRYSTAL_KIND -> {
                        MagicCrystalType type = MagicCrystalType.from(container.m_8020_(1));
                        // Stored as ordinal plus one so that 0 means no recognised crystal;
                        // getClientCrystalDisplay undoes the offset.
                        yield type == null ? 0 : type.ordinal() + 1;
                    }
                    case DATA_MAX_COUNT -> computeSelectionCap();
                    case DATA_PENDING -> getServerPendingResult() != null ? 1 : 0;
                    case DATA_FEEDBACK_SEQ -> feedbackSeq;
                    case DATA_FEEDBACK_CODE -> feedbackCode;
                    case DATA_PENDING_TYPE -> pendingTypeIndex();
                    case DATA_PENDING_QUALITY -> pendingQualityOrdinal();
                    case DATA_PENDING_VALUE_HIGH -> pendingValueHigh();
                    case DATA_PENDING_VALUE_LOW -> pendingValueLow();
                    case DATA_REROLL_LOCKED -> blockEntity != null && blockEntity.isRerollLockedMagic() ? 1 : 0;
                    case DATA_CONFIRM_REROLL -> confirmReroll ? 1 : 0;
                    case DATA_CRYSTAL_COUNT -> container.m_8020_(1).m_41613_();
                    case DATA_SUCCESS_OVERFLOW -> computeSuccessOverflow() ? 1 : 0;
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int index, int value) {
            }

            @Override
            public int m_6499_() {
                return DATA_COUNT;
            }
        };
    }

    private int computeSelectionCap() {
        // Without a block entity the NORMAL crystal's per-attempt cap is used.
        return blockEntity == null ? MagicCrystalType.NORMAL.getMaxPerAttempt() : blockEntity.getSelectionCap();
    }

    private int computeSelectedCount() {
        if (blockEntity == null) {
            return 1;
        }
        int cap = computeSelectionCap();
        // Clamped to 1 through cap, e.g. stored 7 with cap 5 gives 5, and stored 0 gives 1.
        return Math.max(1, Math.min(blockEntity.getSelectedCount(), cap));
    }

    private int computeSuccessPermille() {
        // Falls back to NORMAL so a percentage can be shown even with no crystal present.
        MagicCrystalType type = resolveCrystalType();
        if (type == null) {
            type = MagicCrystalType.NORMAL;
        }
        return type.getSuccessPermille(computeSelectedCount());
    }

    /** 当前选择数量的原始成功率（不计上限）是否超过 1。 */
    private boolean computeSuccessOverflow() {
        MagicCrystalType type = resolveCrystalType();
        if (type == null) {
            type = MagicCrystalType.NORMAL;
        }
        // The small epsilon keeps exact products from counting, e.g. 0.25 times 4 is not overflow
        // while 0.25 times 5 is.
        double raw = type.getSuccessPerCrystal() * computeSelectedCount();
        return raw > 1.0 + 1e-9;
    }

    @Nullable
    private MagicCrystalType resolveCrystalType() {
        // A crystal actually in the slot wins over the type remembered by the block entity.
        MagicCrystalType fromSlot = MagicCrystalType.from(container.m_8020_(1));
        if (fromSlot != null) {
            return fromSlot;
        }
        return blockEntity == null ? null : blockEntity.getSelectionCrystalType();
    }

    @Nullable
    private MagicInstance getServerPendingResult() {
        return blockEntity == null ? null : blockEntity.getPendingResult();
    }

    /**
     * 用于界面预览的魔法：空闲时为暂留的待确认结果，洗炼中为本次将注入的结果。
     */
    @Nullable
    private MagicInstance getPreviewMagic() {
        if (blockEntity == null) {
            return null;
        }
        if (blockEntity.isWorking()) {
            return blockEntity.getInfusingResult();
        }
        return blockEntity.getPendingResult();
    }

    private int pendingTypeIndex() {
        MagicInstance pending = getPreviewMagic();
        return pending == null ? -1 : MagicRegistry.indexOf(pending.type());
    }

    private int pendingQualityOrdinal() {
        MagicInstance pending = getPreviewMagic();
        return pending == null ? -1 : pending.quality().ordinal();
    }

    private int pendingValueHigh() {
        MagicInstance pending = getPreviewMagic();
        if (pending == null) return 0;
        // Raw bits keep the exact double; the upper 32 are shifted down unsigned.
        return (int) (Double.doubleToRawLongBits(pending.value()) >>> 32);
    }

    private int pendingValueLow() {
        MagicInstance pending = getPreviewMagic();
        if (pending == null) return 0;
        // The cast keeps only the lower 32 bits, which may come out negative; getPendingPreview
        // masks them back.
        return (int) Double.doubleToRawLongBits(pending.value());
    }

    @Override
    public void m_38946_() {
        // The guarded block revalidates block-entity state before the parent call, so values sent
        // reflect it.
        if (!playerInventory.f_35978_.m_9236_().f_46443_) {
            if (blockEntity != null) {
                blockEntity.validateSelectionState();
            }
            validatePending();
            // Drops a stale confirmation, for example once the weapon or crystal changed or the
            // reroll flag was turned off.
            if (confirmReroll && !isConfirmRerollStillValid()) {
                confirmReroll = false;
            }
            if (blockEntity != null) {
                int pulse = blockEntity.getCompletionPulse();
                if (pulse != lastCompletionPulse) {
                    lastCompletionPulse = pulse;
                    pushFeedback(FEEDBACK_COMPLETED);
                }
            }
        }
        super.m_38946_();
    }

    private void validatePending() {
        if (blockEntity != null) {
            blockEntity.validatePendingState();
        }
    }

    private boolean isConfirmRerollStillValid() {
        if (blockEntity == null || blockEntity.isWorking() || !blockEntity.isRerollLockedMagic()) {
            return false;
        }
        ItemStack weapon = container.m_8020_(0);
        MagicCrystalType crystal = MagicCrystalType.from(container.m_8020_(1));
        MagicInstance pending = getServerPendingResult();
        return pending != null && requiresRerollConfirmation(pending) && isPendingValid(weapon, crystal);
    }

    private static boolean requiresRerollConfirmation(MagicInstance magic) {
        // Only legendary results or exclusive magic types ask for confirmation before being
        // replaced.
        return magic.quality() == MagicQuality.LEGENDARY || magic.type().isExclusive();
    }

    @Override
    public void m_6877_(Player player) {
        // A confirmation prompt never survives closing and reopening the menu.
        confirmReroll = false;
        super.m_6877_(player);
    }

    @Override
    public boolean m_6875_(Player player) {
        // The block at pos must still be the table, and the distance measure to its centre must be
        // at most 64.
        return player.m_9236_().m_8055_(pos).m_60713_(BlockInit.MAGIC_INFUSION_TABLE.get())
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }

    /** Client->server request to set the selected crystal count via GUI. */
    public void setSelectedCountFromClient(Player player, int count) {
        if (blockEntity == null || blockEntity.isWorking() || !m_6875_(player)) {
            return;
        }
        int cap = computeSelectionCap();
        // Ignored while working or out of reach; the count is clamped, e.g. 9 with cap 5 stores 5.
        blockEntity.setSelectedCount(Math.max(1, Math.min(count, cap)));
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (blockEntity == null || !m_6875_(player)) {
            return false;
        }
        // No button does anything while an infusion runs.
        if (blockEntity.isWorking()) {
            return false;
        }
        if (confirmReroll) {
            // Confirming calls the infusion with confirmedReroll true, which skips the prompt and
            // rerolls.
            if (id == BUTTON_CONFIRM_REROLL) {
                confirmReroll = false;
                return tryStartInfusion(player, true);
            }
            if (id == BUTTON_CANCEL_REROLL) {
                confirmReroll = false;
                return true;
            }
            // Any other button is refused until the prompt is answered.
            return false;
        }
        switch (id) {
            case BUTTON_SELECT_SLOT_0, BUTTON_SELECT_SLOT_1, BUTTON_SELECT_SLOT_2 -> {
                blockEntity.setSelectedSlot(id);
                return true;
            }
            case BUTTON_COUNT_DOWN -> {
                int count = computeSelectedCount();
                if (count <= 1) {
                    // Returning false when the count cannot move leaves the block entity
                    // untouched.
                    return false;
                }
                blockEntity.setSelectedCount(count - 1);
                return true;
            }
            case BUTTON_COUNT_UP -> {
                int cap = computeSelectionCap();
                int count = computeSelectedCount();
                if (count >= cap) {
                    return false;
                }
                blockEntity.setSelectedCount(count + 1);
                return true;
            }
            case BUTTON_COUNT_MAX -> {
                int cap = computeSelectionCap();
                if (computeSelectedCount() >= cap) {
                    return false;
                }
                blockEntity.setSelectedCount(cap);
                return true;
            }
            case BUTTON_INFUSE -> {
                return tryStartInfusion(player);
            }
            case BUTTON_TOGGLE_REROLL -> {
                blockEntity.setRerollLockedMagic(!blockEntity.isRerollLockedMagic());
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    private boolean tryStartInfusion(Player player) {
        return tryStartInfusion(player, false);
    }

    /**
     * Checks run in order, weapon then crystal then count then block entity, and the first failure
     * sets its feedback code. A success starts the infusion; a failed chance still consumes
     * crystals and returns true.
     */
    private boolean tryStartInfusion(Player player, boolean confirmedReroll) {
        ItemStack weapon = container.m_8020_(0);
        ItemStack crystals = container.m_8020_(1);

        if (!InfusableWeapons.isInfusable(weapon)) {
            pushFeedback(FEEDBACK_NO_WEAPON);
            return false;
        }

        MagicCrystalType crystal = MagicCrystalType.from(crystals);
        int available = crystals.m_41613_();

        if (crystal == null || available <= 0) {
            pushFeedback(FEEDBACK_NO_CRYSTAL);
            return false;
        }

        int count = computeSelectedCount();
        if (count > available) {
            pushFeedback(FEEDBACK_NOT_ENOUGH);
            return false;
        }

        if (blockEntity == null || !blockEntity.canStartInfusion()) {
            pushFeedback(FEEDBACK_NO_WEAPON);
            return false;
        }
        validatePending();
        MagicInstance pending = getServerPendingResult();
        // First press on a confirmable pending result only opens the prompt; nothing is rolled or
        // consumed yet.
        if (!confirmedReroll && pending != null
                && blockEntity.isRerollLockedMagic()
                && requiresRerollConfirmation(pending)
                && isPendingValid(weapon, crystal)) {
            confirmReroll = true;
            return true;
        }

        // With the reroll flag on, any pending result is discarded so a fresh one is rolled; with
        // it off, a failed attempt keeps the same pending result for the next try.
        if (pending != null && blockEntity.isRerollLockedMagic()) {
            clearPending();
            pending = null;
        }
        // A pending result tied to another weapon or crystal type is replaced.
        if (pending == null || !isPendingValid(weapon, crystal)) {
            clearPending();
            pending = rollPending(player, weapon, crystal);
        }
        if (pending == null) {
            return false;
        }

        double chance = crystal.getSuccessChance(count);
        // Succeeds when the uniform roll is below the chance, e.g. chance 0.6 and roll 0.42.
        boolean success = player.m_217043_().m_188500_() < chance;
        if (success) {
            if (blockEntity.startInfusion(blockEntity.getSelectedSlot(), pending, player.m_20148_())) {
                // Crystals are taken only after startInfusion accepted, so a refused start keeps
                // them.
                crystals.m_41774_(count);
                container.m_6596_();
                clearPending();
                pushFeedback(FEEDBACK_STARTED);
                return true;
            }
            pushFeedback(FEEDBACK_NO_WEAPON);
            return false;
        }
        // A failed roll still uses up the selected crystals and keeps the pending result.
        crystals.m_41774_(count);
        container.m_6596_();
        pushFeedback(FEEDBACK_FAILED);
        player.m_9236_().m_5594_(null, pos, SoundEvents.f_12494_, SoundSource.BLOCKS, 0.8f, 0.9f);
        return true;
    }

    private boolean isPendingValid(ItemStack weapon, MagicCrystalType crystal) {
        if (blockEntity == null) {
            return false;
        }
        MagicInstance pending = blockEntity.getPendingResult();
        // Valid only when the stored result exists, was rolled for the same crystal type, and the
        // stored weapon matches by m_150942_.
        return pending != null
                && blockEntity.getPendingCrystal() == crystal
                && ItemStack.m_150942_(weapon, blockEntity.getPendingWeapon());
    }

    private MagicInstance rollPending(Player player, ItemStack weapon, MagicCrystalType crystal) {
        RandomSource random = player.m_217043_();
        MagicQuality quality = crystal.rollQuality(random);
        MagicType type;
        // An exclusive quality needs a weapon-specific type; when none is returned the quality
        // falls back to the configured one with a basic magic.
        if (quality == MagicQuality.EXCLUSIVE) {
            type = MagicRegistry.rollExclusive(weapon, random);
            if (type == null) {
                quality = MagicInfusionConfig.exclusiveFallbackQuality();
                type = MagicRegistry.rollBasicMagic(random);
            }
        } else {
            type = MagicRegistry.rollBasicMagic(random);
        }
        // Exclusive types carry no rolled value and always store 0.0.
        double value = type.isExclusive() ? 0.0 : type.rollValue(quality, random);
        MagicInstance magic = new MagicInstance(type, quality, value);
        if (blockEntity != null) {
            // Stored with its crystal type and weapon so isPendingValid can later tell whether it
            // still applies.
            blockEntity.setPendingResult(magic, crystal, weapon);
        }
        return magic;
    }

    private void clearPending() {
        if (blockEntity != null) {
            blockEntity.clearPendingResult();
        }
    }

    private void pushFeedback(int code) {
        feedbackCode = code;
        feedbackSeq++;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returns an empty stack to end the move, or a copy of the original stack when something
        // moved.
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index < 2) {
            // Table slots move into the player slots, searched from the end; nothing moves while
            // working.
            if (isWorking() || !this.m_38903_(stack, 2, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (InfusableWeapons.isInfusable(stack)) {
            // Weapons go only to slot 0, whose limit of one means a second weapon is refused.
            if (isWorking() || !this.m_38903_(stack, 0, 1, false)) {
                return ItemStack.f_41583_;
            }
        } else if (MagicCrystalType.from(stack) != null) {
            // Crystals use moveCrystalsToSlot so the per-attempt cap is respected.
            if (isWorking() || !moveCrystalsToSlot(stack)) {
                return ItemStack.f_41583_;
            }
        } else {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_5622_(Slot slot) {
        // The crystal slot is refused here when it holds more crystals than its type's per-attempt
        // cap.
        if (slot == this.m_38853_(1)) {
            ItemStack stack = slot.m_7993_();
            MagicCrystalType type = MagicCrystalType.from(stack);
            if (type != null && stack.m_41613_() > type.getMaxPerAttempt()) {
                return false;
            }
        }
        return super.m_5622_(slot);
    }

    private boolean moveCrystalsToSlot(ItemStack stack) {
        MagicCrystalType type = MagicCrystalType.from(stack);
        if (type == null) {
            return false;
        }
        ItemStack current = container.m_8020_(1);
        if (!current.m_41619_() && !ItemStack.m_150942_(current, stack)) {
            return false;
        }
        // Free room up to the cap, e.g. cap 8 holding 5 leaves 3; a stack of 10 then moves 3 and
        // keeps 7.
        int space = type.getMaxPerAttempt() - current.m_41613_();
        if (space <= 0) {
            return false;
        }
        int moved = Math.min(space, stack.m_41613_());
        if (current.m_41619_()) {
            // An empty slot receives a split-off part of the stack, so the source shrinks by the
            // same amount.
            container.m_6836_(1, stack.m_41620_(moved));
        } else {
            current.m_41769_(moved);
            stack.m_41774_(moved);
            container.m_6596_();
        }
        return true;
    }

    private ItemStack getClientCrystalDisplay() {
        ItemStack actual = container.m_8020_(1);
        int count = data.m_6413_(DATA_CRYSTAL_COUNT);
        int kind = data.m_6413_(DATA_CRYSTAL_KIND);
        // Falls back to the real stack when the synced kind or count is missing or out of range.
        if (count <= 0 || kind <= 0 || kind > MagicCrystalType.values().length) {
            return actual;
        }
        MagicCrystalType type = MagicCrystalType.values()[kind - 1];
        // Reuses the real stack when it already matches, to avoid building a new one each call.
        if (!actual.m_41619_() && MagicCrystalType.from(actual) == type && actual.m_41613_() == count) {
            return actual;
        }
        ItemStack display = new ItemStack(type.getItem(), count);
        if (actual.m_41782_()) {
            // A copy of the real stack's tag is carried over to the built display stack.
            display.m_41751_(actual.m_41783_().m_6426_());
        }
        return display;
    }

    public int getSelectedSlot() {
        return data.m_6413_(DATA_SELECTED_SLOT);
    }

    public int getSelectedCount() {
        return data.m_6413_(DATA_SELECTED_COUNT);
    }

    public int getSuccessPermille() {
        return data.m_6413_(DATA_SUCCESS_PERMILLE);
    }

    /** 当前选择数量的原始成功率是否超过 1。 */
    public boolean isSuccessOverflow() {
        return data.m_6413_(DATA_SUCCESS_OVERFLOW) != 0;
    }

    public int getProgress() {
        return data.m_6413_(DATA_PROGRESS);
    }

    public int getTotalTicks() {
        return data.m_6413_(DATA_TOTAL_TICKS);
    }

    public boolean isWorking() {
        return data.m_6413_(DATA_WORKING) != 0;
    }

    public boolean hasWeapon() {
        return data.m_6413_(DATA_WEAPON_PRESENT) != 0;
    }

    public int getCrystalKind() {
        return data.m_6413_(DATA_CRYSTAL_KIND);
    }

    public int getMaxCount() {
        return data.m_6413_(DATA_MAX_COUNT);
    }

    public boolean isPending() {
        return data.m_6413_(DATA_PENDING) != 0;
    }

    public boolean isRerollLocked() {
        return data.m_6413_(DATA_REROLL_LOCKED) != 0;
    }

    public boolean isConfirmReroll() {
        return data.m_6413_(DATA_CONFIRM_REROLL) != 0;
    }

    public int getFeedbackSeq() {
        return data.m_6413_(DATA_FEEDBACK_SEQ);
    }

    public int getFeedbackCode() {
        return data.m_6413_(DATA_FEEDBACK_CODE);
    }

    public ItemStack getWeaponStack() {
        return container.m_8020_(0);
    }

    public ItemStack getCrystalStack() {
        // Read through the slot so the client gets the synced crystal display rather than its
        // local container.
        return this.f_38839_.get(1).m_7993_();
    }

    /** 当前武器的魔法槽内容。 */
    public List<MagicInstance> getMagicSlots() {
        return MagicData.getSlots(getWeaponStack());
    }

    @Nullable
    public MagicInstance getPendingPreview() {
        // The preview exists either while a result is pending or while an infusion runs.
        if (data.m_6413_(DATA_PENDING) == 0 && data.m_6413_(DATA_WORKING) == 0) {
            return null;
        }
        int typeIndex = data.m_6413_(DATA_PENDING_TYPE);
        int qualityIndex = data.m_6413_(DATA_PENDING_QUALITY);
        // Negative indices mean no preview; an out-of-range quality is rejected before indexing
        // the enum.
        if (typeIndex < 0 || qualityIndex < 0 || qualityIndex >= MagicQuality.values().length) {
            return null;
        }
        MagicType type = MagicRegistry.byIndex(typeIndex);
        if (type == null) {
            return null;
        }
        // The mask keeps the low half unsigned, e.g. low -1 adds 0xFFFFFFFF instead of setting all
        // 64 bits.
        long valueBits = ((long) data.m_6413_(DATA_PENDING_VALUE_HIGH) << 32)
                | (data.m_6413_(DATA_PENDING_VALUE_LOW) & 0xFFFFFFFFL);
        return new MagicInstance(type, MagicQuality.values()[qualityIndex], Double.longBitsToDouble(valueBits));
    }
}
