// Stand-in for Minecraft's BlockState (not the real library): only the members lwwwwmod uses.
// A block plus its property values; states are shared per block, so setValue returns the one state with those values.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    public static final Codec<BlockState> f_61039_ = Codec.of(BlockState::encode, BlockState::decode);

    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = values; }

    public Block m_60734_() { return owner; }
    public boolean m_60713_(Block block) { return owner == block; }
    public boolean m_204336_(TagKey<Block> tag) { return net.minecraftforge.registries.ForgeRegistries.BLOCKS.tags().getTag(tag).contains(owner); }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.m_61709_().cast(v);
    }

    /**
     * Unlike the game, which throws IllegalArgumentException for a property the state lacks or a
     * disallowed value, this stub checks neither and asks the definition for a state with the
     * added entry.
     */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (value.equals(values.get(property))) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.m_49965_().state(next);
    }

    // ---- behaviour, read from the block and its properties ----
    private BlockBehaviour.Properties props() { return owner.properties(); }
    public boolean m_60795_() { return props().isAir; }
    public boolean m_278721_() { return props().liquid; }
    /**
     * Also true for air or liquid whose replaceable flag is off; the game reads only that flag.
     */
    public boolean m_247087_() { return props().replaceable || props().isAir || props().liquid; }
    public boolean m_60815_() { return props().canOcclude; }
    public boolean m_280555_() { return props().hasCollision && !props().isAir; }
    public boolean m_280296_() { return m_280555_() && !props().replaceable; }
    public int m_60791_() { return props().lightEmission.applyAsInt(this); }
    public float m_60800_(BlockGetter level, BlockPos pos) { return props().destroyTime; }
    public boolean m_60838_(BlockGetter level, BlockPos pos) { return props().isRedstoneConductor.m_61035_(this, level, pos); }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return props().canOcclude && m_280555_(); }
    /**
     * Ignores level, position and entity; the game checks that the top face of the entity's
     * collision shape is full.
     */
    public boolean m_60634_(BlockGetter level, BlockPos pos, Entity entity) { return m_280296_(); }
    public boolean m_60647_(BlockGetter level, BlockPos pos, PathComputationType type) { return owner.m_7357_(this, level, pos, type); }
    /**
     * Scales the packed position by a constant; the game hashes x, y and z with its own mixing
     * function.
     */
    public long m_60726_(BlockPos pos) { return pos.m_121878_() * 0x5DEECE66DL; }
    public FluidState m_60819_() { return owner.m_5888_(this); }
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return owner.m_5940_(this, level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.m_5939_(this, level, pos, CollisionContext.m_82749_()); }
    /**
     * Ignores face, level and position; the game tests the face against the support shape.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) { return m_280296_() && m_60815_(); }
    public float getFriction(net.minecraft.world.level.LevelReader level, BlockPos pos, Entity entity) { return owner.m_49958_(); }
    public boolean m_60710_(net.minecraft.world.level.LevelReader level, BlockPos pos) { return owner.m_7898_(this, level, pos); }
    public int m_60746_(BlockGetter level, BlockPos pos, net.minecraft.core.Direction direction) { return owner.m_6378_(this, level, pos, direction); }
    public boolean m_155947_() { return owner instanceof EntityBlock; }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_155944_(Level level, BlockEntityType<T> type) {
        return owner instanceof EntityBlock eb ? eb.m_142354_(level, this, type) : null;
    }

    public void m_60696_(Level level, BlockPos pos, BlockState old, boolean moving) { owner.m_6807_(this, level, pos, old, moving); }
    public void m_60753_(Level level, BlockPos pos, BlockState next, boolean moving) { owner.m_6810_(this, level, pos, next, moving); }
    public void m_60690_(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) { owner.m_6861_(this, level, pos, from, fromPos, moving); }
    public boolean m_60823_() { return props().isRandomlyTicking; }
    public void m_222954_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213898_(this, level, pos, random); }
    public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213897_(this, level, pos, random); }

    // ---- codec: {Name: id, Properties: {name: value}} ----
    private static Object encode(BlockState s) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(s.owner)));
        if (!s.values.isEmpty()) {
            Map<String, Object> p = new LinkedHashMap<>();
            s.values.forEach((k, v) -> p.put(k.m_61708_(), name(k, v)));
            out.put("Properties", p);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.m_6940_((T) v); }

    private static BlockState decode(Object plain) {
        if (!(plain instanceof Map<?, ?> map)) throw new IllegalArgumentException("Not a block state: " + plain);
        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(String.valueOf(map.get("Name"))));
        if (block == null) block = Blocks.f_50016_;
        BlockState state = block.m_49966_();
        if (map.get("Properties") instanceof Map<?, ?> props)
            for (Property<?> p : block.m_49965_().m_61092_()) {
                Object v = props.get(p.m_61708_());
                if (v != null) state = with(state, p, String.valueOf(v));
            }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState s, Property<T> p, String v) {
        for (T value : p.m_6908_()) if (p.m_6940_(value).equals(v)) return s.m_61124_(p, value);
        return s;
    }

    @Override public String toString() {
        // Properties print as a braced map joined by ", "; the game writes name=value pairs in
        // square brackets.
        return "Block{" + BuiltInRegistries.f_256975_.m_7981_(owner) + "}" + (values.isEmpty() ? "" : values.toString());
    }
}
