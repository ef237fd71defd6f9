// Stand-in for Minecraft's Block (not the real library): only the members lwwwwmod uses (with Forge's added methods).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    private static final java.util.List<BlockState> BY_ID = new java.util.ArrayList<>();
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.m_61101_(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void m_49959_(BlockState state) { defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /**
     * Ids are handed out in first-query order and found by linear search, not taken from
     * Minecraft's registered state id map.
     */
    public static int m_49956_(BlockState state) {
        int i = BY_ID.indexOf(state);
        if (i < 0) { BY_ID.add(state); i = BY_ID.size() - 1; }
        return i;
    }

    public String m_7705_() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public MutableComponent m_49954_() { return Component.m_237115_(m_7705_()); }
    public float m_155943_() { return f_60439_.destroyTime; }
    public float m_49958_() { return f_60439_.friction; }
    public float m_7325_() { return f_60439_.explosionResistance; }

    @Override public Item m_5456_() { return Item.f_41373_.getOrDefault(this, Items.f_41852_); }

    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {}
    public void m_6402_(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.LivingEntity placer, ItemStack stack) {}
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}

    /**
     * Only drops resources; Minecraft also awards the mined stat and adds exhaustion.
     */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        m_49892_(state, level, pos, blockEntity, player);
    }

    /**
     * Drops one of the block's own item instead of rolling its loot table; the entity argument is
     * ignored.
     */
    public static void m_49892_(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity) {
        if (state.m_60734_().f_60439_.noLootTable) return;
        Item item = state.m_60734_().m_5456_();
        if (item != Items.f_41852_) m_49840_(level, pos, new ItemStack(item));
    }

    /**
     * Spawns at the exact block centre with no random offset or block-drop game rule check, unlike
     * Minecraft.
     */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (level.f_46443_ || stack.m_41619_()) return;
        ItemEntity e = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        level.m_7967_(e);
    }

    public boolean supportsExternalFaceHiding(BlockState state) { return true; }

    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighborState, Direction dir) { return false; }

    @Override public String toString() { return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}"; }
}
