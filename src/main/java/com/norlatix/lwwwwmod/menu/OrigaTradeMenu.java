/*
 * Runs the trade screen for a HunterKamishiroOrigaEntity: one input slot that accepts only resin
 * buds, above the player's 27 inventory slots and 9 hotbar slots. Button presses from the client
 * reach the button handler, which first re-runs the validity check, then either swaps one resin
 * bud for purple petals (button 0) or spends one to tame an unowned entity (button 1). The
 * validity check and the button handler share the bound entity and the input container. The client
 * builds the menu from a buffer carrying the entity id, and on close any bud left in the input
 * goes back to the player.
 */
package com.norlatix.lwwwwmod.menu;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.HunterKamishiroOrigaEntity;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.init.MenuInit;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class OrigaTradeMenu extends AbstractContainerMenu {

    /**
     * A private one-slot container that is not stored on the entity, so its contents live only
     * while this menu is open and are handed back on close.
     */
    private final Container tradeInput;
    /**
     * Null when the buffer's id did not resolve; the query helpers below then answer false and the
     * menu is never valid.
     */
    private HunterKamishiroOrigaEntity entity;

    public OrigaTradeMenu(int containerId, Inventory playerInv, HunterKamishiroOrigaEntity entity) {
        super(MenuInit.ORIGA_TRADE_MENU.get(), containerId);
        this.entity = entity;

        this.tradeInput = new SimpleContainer(1);
        // Menu slot 0; the override rejects anything but resin buds when placed directly, while
        // shift-clicks are filtered separately in the quick-move method.
        this.m_38897_(new Slot(this.tradeInput, 0, 28, 30) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_(ItemInit.RESIN_BUD.get());
            }
        });

        // Menu slots 1-27 map to inventory indices 9-35 in 18-pixel rows; for example, row 1, col
        // 2 is index 20, drawn at x 44, y 102.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }

        // Menu slots 28-36 map to hotbar indices 0-8 along y 142.
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInv, col, 8 + col * 18, 142));
        }
    }

    public OrigaTradeMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        this(containerId, playerInv, resolveEntity(playerInv, buf));
    }

    /**
     * Reads an int entity id and looks it up in the player's level; a missing entity or one of
     * another type yields null instead of an error.
     */
    private static HunterKamishiroOrigaEntity resolveEntity(Inventory inv, FriendlyByteBuf buf) {
        if (buf == null) return null;
        int eid = buf.readInt();
        Entity found = inv.f_35978_.m_9236_().m_6815_(eid);
        return (found instanceof HunterKamishiroOrigaEntity origa) ? origa : null;
    }

    @Override
    public boolean m_6875_(Player player) {
        if (entity == null || !entity.m_6084_()) return false;

        LivingEntity target = entity.m_5448_();
        if (target != null && target.m_6084_()) return false;

        if (!entity.isOwnedBy(player)) {
            double affinity = player.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (affinity >= 0.0) return false;
        }

        return player.m_20280_(entity) < 64.0;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Re-checks validity so a button press cannot trade or tame after the conditions lapse; in
        // both branches the bud is consumed only after every other check passes.
        if (!m_6875_(player)) return false;

        if (id == 0) {
            if (!hasInputResinBud()) return false;
            consumeInputResinBud();
            ItemStack result = new ItemStack(ItemInit.PURPLE_PETALS.get(), 1);
            // Petals that don't fit in the inventory are dropped at the player instead of being
            // lost.
            if (!player.m_150109_().m_36054_(result)) player.m_36176_(result, false);
            return true;
        }

        if (id == 1) {
            if (entity == null) return false;

            if (entity.isOwnedBy(player)) return false;

            // Taming is refused if the entity is tamed or already has a stored owner id.
            if (entity.isTamed() || entity.getOwnerUUID().isPresent()) return false;

            if (!hasInputResinBud()) return false;
            consumeInputResinBud();
            entity.tame(player);
            return true;
        }

        return false;
    }

    public boolean isEntityOwner(Player player) {
        return entity != null && entity.isOwnedBy(player);
    }

    public boolean canTameBy(Player player) {
        return entity != null && !entity.isTamed() && !entity.isOwnedBy(player);
    }

    public boolean hasInputResinBud() {
        ItemStack stack = tradeInput.m_8020_(0);
        return stack.m_150930_(ItemInit.RESIN_BUD.get()) && stack.m_41613_() >= 1;
    }

    private void consumeInputResinBud() {
        ItemStack stack = tradeInput.m_8020_(0);
        stack.m_41774_(1);
        tradeInput.m_6596_();
    }

    public boolean isEntityTamed() {
        return entity != null && entity.isTamed();
    }

    public boolean isOwner(Player player) {
        return entity != null && entity.isOwnedBy(player);
    }

    public boolean hasOwner() {
        return entity != null && entity.getOwnerUUID().isPresent();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index == 0) {
            if (!this.m_38903_(stack, 1, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else {
            if (!stack.m_150930_(ItemInit.RESIN_BUD.get())) return ItemStack.f_41583_;
            if (!this.m_38903_(stack, 0, 1, false)) return ItemStack.f_41583_;
        }
        // Clears an emptied slot or marks a partly moved one changed; the returned copy is the
        // stack as it was before the move.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (entity != null) entity.setTradeMenuOpen(false);
        // Only the server side returns the leftover bud, adding it to the inventory or dropping
        // it, and then empties the input slot.
        if (!player.m_9236_().f_46443_) {
            ItemStack stack = tradeInput.m_8020_(0);
            if (!stack.m_41619_()) {
                if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
                tradeInput.m_6836_(0, ItemStack.f_41583_);
            }
        }
    }

    public boolean hasInputDiamond$client() {
        return this.hasInputResinBud();
    }
}
