// Stand-in for Minecraft's AbstractFurnaceBlockEntity (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity implements Container {
    protected final NonNullList<ItemStack> items = NonNullList.m_122780_(3, ItemStack.f_41583_);
    int f_58316_;
    int f_58318_;
    int f_58319_ = 200;
    private final RecipeType<?> recipeType;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<?> recipeType) {
        super(type, pos, state);
        this.recipeType = recipeType;
    }

    /** The fuel's burn time as Forge gives it: the item's own for this furnace's recipe type; none for an item that isn't fuel. */
    protected int m_7743_(ItemStack fuel) { return fuel.m_41619_() ? 0 : Math.max(0, fuel.m_41720_().getBurnTime(fuel, recipeType)); }

    public static void m_155013_(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        if (furnace.f_58316_ > 0) furnace.f_58316_--;
        ItemStack input = furnace.items.get(0), fuel = furnace.items.get(1);
        if (furnace.f_58316_ <= 0 && !input.m_41619_() && !fuel.m_41619_()) {
            furnace.f_58316_ = furnace.m_7743_(fuel);
            // Fuel is spent without checking for a recipe, unlike Minecraft's, which burns only
            // when the input can be smelted.
            if (furnace.f_58316_ > 0) fuel.m_41774_(1);
        }
        if (furnace.f_58316_ > 0 && !input.m_41619_()) {
            furnace.f_58318_ = furnace.f_58318_ + 1;
            // Reaching the total only restarts the count here; Minecraft's furnace then smelts the
            // input into the result slot.
            if (furnace.f_58318_ >= furnace.f_58319_) furnace.f_58318_ = 0;
        } else {
            furnace.f_58318_ = 0;
        }
        furnace.m_6596_();
    }

    public int m_6643_() { return items.size(); }
    public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }
    public ItemStack m_8020_(int slot) { return items.get(slot); }
    public ItemStack m_7407_(int slot, int count) { return items.get(slot).m_41620_(count); }
    public ItemStack m_8016_(int slot) { ItemStack s = items.get(slot); items.set(slot, ItemStack.f_41583_); return s; }
    public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }
    public boolean m_6542_(Player player) { return true; }
    public void m_6211_() { items.clear(); }
}
