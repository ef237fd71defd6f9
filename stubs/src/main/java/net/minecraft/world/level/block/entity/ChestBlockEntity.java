// Stand-in for Minecraft's ChestBlockEntity (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container {
    static final BlockEntityType<ChestBlockEntity> TYPE = BlockEntityType.Builder.m_155273_(ChestBlockEntity::new, Blocks.f_50087_).m_58966_(null);
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);
    private ResourceLocation lootTable;
    private long lootTableSeed;

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

    /**
     * Only stored; nothing here unpacks it into the items.
     */
    public void m_59626_(ResourceLocation lootTable, long seed) { this.lootTable = lootTable; this.lootTableSeed = seed; }

    public int m_6643_() { return items.size(); }
    public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }
    public ItemStack m_8020_(int slot) { return items.get(slot); }
    public ItemStack m_7407_(int slot, int count) { ItemStack s = items.get(slot).m_41620_(count); m_6596_(); return s; }
    public ItemStack m_8016_(int slot) { ItemStack s = items.get(slot); items.set(slot, ItemStack.f_41583_); return s; }
    public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); m_6596_(); }
    /**
     * Always true; Minecraft's chest also checks the block entity remains and the player is near.
     */
    public boolean m_6542_(Player player) { return true; }
    public void m_6211_() { items.clear(); }
}
