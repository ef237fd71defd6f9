// Stand-in for Minecraft's AbstractContainerMenu (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final int f_38840_;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected void m_38884_(ContainerData data) { dataSlots.add(data); }

    /**
     * The game throws UnsupportedOperationException here when the menu type is null; this stub
     * returns null.
     */
    public MenuType<?> getType() { return menuType; }

    /** Host hook: the number of synced int values (the data slots, in order), read on the server and set on the client. */
    public int dataCount() { return dataSlots.stream().mapToInt(ContainerData::m_6499_).sum(); }

    public int getData(int index) {
        for (ContainerData d : dataSlots) { if (index < d.m_6499_()) return d.m_6413_(index); index -= d.m_6499_(); }
        throw new IndexOutOfBoundsException(index);
    }

    public void setData(int index, int value) {
        for (ContainerData d : dataSlots) { if (index < d.m_6499_()) { d.m_8050_(index, value); return; } index -= d.m_6499_(); }
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    public NonNullList<ItemStack> m_38927_() {
        NonNullList<ItemStack> items = NonNullList.m_122779_();
        for (Slot slot : f_38839_) items.add(slot.m_7993_());
        return items;
    }

    public int m_182425_() { return stateId; }
    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack stack) { carried = stack; }
    public void m_38946_() { stateId = stateId + 1 & 32767; }
    public boolean m_6366_(Player player, int id) { return false; }
    public boolean m_5622_(Slot slot) { return true; }

    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);

    public void m_6877_(Player player) {
        // The game acts only for a server player, and drops the item rather than returning it when
        // that player is dead or gone.
        if (carried.m_41619_()) return;
        if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
        carried = ItemStack.f_41583_;
    }

    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.m_7993_();
                if (pass == 0 && !there.m_41619_() && ItemStack.m_150942_(stack, there)) {
                    int room = Math.min(slot.m_5866_(there), there.m_41741_()) - there.m_41613_();
                    if (room > 0) {
                        int put = Math.min(room, stack.m_41613_());
                        stack.m_41774_(put);
                        there.m_41769_(put);
                        slot.m_6654_();
                        moved = true;
                    }
                } else if (pass == 1 && there.m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
