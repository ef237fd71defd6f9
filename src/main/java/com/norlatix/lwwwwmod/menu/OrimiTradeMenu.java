/*
 * Runs the trade screen for a HunterKamiyoOrimiEntity, with one input slot that accepts only resin
 * buds above the player's inventory and hotbar. The button handler re-checks validity and then
 * either exchanges one bud for a dark cloak (button 0) or spends one to tame an entity that has no
 * owner (button 1). Both paths read the single input container and the bound entity, which the
 * client resolves from an entity id in the opening buffer. Closing the menu returns any unspent
 * bud to the player.
 */
package com.norlatix.lwwwwmod.menu;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.HunterKamiyoOrimiEntity;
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

public class OrimiTradeMenu extends AbstractContainerMenu {

    /**
     * A one-slot container owned by this menu alone; whatever it holds must be returned on close
     * or it would vanish with the menu.
     */
    private final Container tradeInput;
    /**
     * Stays null if the id lookup fails, which makes every query false and the menu invalid.
     */
    private HunterKamiyoOrimiEntity entity;

    public OrimiTradeMenu(int containerId, Inventory playerInv, HunterKamiyoOrimiEntity entity) {
        super(MenuInit.ORIMI_TRADE_MENU.get(), containerId);
        this.entity = entity;

        this.tradeInput = new SimpleContainer(1);
        // Direct placement into slot 0 admits only resin buds; the quick-move method applies its
        // own filter for shift-clicks.
        this.m_38897_(new Slot(this.tradeInput, 0, 28, 30) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_(ItemInit.RESIN_BUD.get());
            }
        });

        // Fills menu slots 1-27 from inventory indices 9-35; for example, row 2, col 0 is index
        // 27, drawn at x 8, y 120.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }

        // Hotbar indices 0-8 become menu slots 28-36.
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInv, col, 8 + col * 18, 142));
        }
    }

    public OrimiTradeMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        this(containerId, playerInv, resolveEntity(playerInv, buf));
    }

    /**
     * Without a buffer no id can be read; an id that finds nothing, or finds an entity of another
     * type, also gives null.
     */
    private static HunterKamiyoOrimiEntity resolveEntity(Inventory inv, FriendlyByteBuf buf) {
        if (buf == null) return null;
        int eid = buf.readInt();
        Entity found = inv.f_35978_.m_9236_().m_6815_(eid);
        return (found instanceof HunterKamiyoOrimiEntity orimi) ? orimi : null;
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
        // Running the validity check first keeps a late button press from working once the player
        // has walked off or the entity has started fighting.
        if (!m_6875_(player)) return false;

        if (id == 0) {
            if (!hasInputResinBud()) return false;
            consumeInputResinBud();
            ItemStack result = new ItemStack(ItemInit.DARK_CLOAK.get(), 1);
            // A full inventory drops the cloak at the player instead.
            if (!player.m_150109_().m_36054_(result)) player.m_36176_(result, false);
            return true;
        }

        if (id == 1) {
            if (entity == null) return false;

            if (entity.isOwnedBy(player)) return false;

            // Any tamed flag or stored owner id blocks taming, and the bud stays in the slot
            // because it is consumed only afterwards.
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
        // Empties or marks the source slot changed; the caller receives the pre-move copy.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (entity != null) entity.setTradeMenuOpen(false);
        // The leftover bud is restored only on the server side: into the inventory if it fits,
        // otherwise dropped, and then the slot is emptied.
        if (!player.m_9236_().f_46443_) {
            ItemStack stack = tradeInput.m_8020_(0);
            if (!stack.m_41619_()) {
                if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
                tradeInput.m_6836_(0, ItemStack.f_41583_);
            }
        }
    }
}
