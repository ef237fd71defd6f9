// Stand-in for Minecraft's Fluids (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fluids.FluidType;

public class Fluids {
    /**
     * Empty counts as a source here, unlike Minecraft's empty fluid; FluidState still reports no
     * source.
     */
    public static final Fluid f_76191_ = new Vanilla("empty", true);
    public static final Fluid f_76193_ = new Vanilla("water", true);
    public static final Fluid f_76192_ = new Vanilla("flowing_water", false);
    public static final Fluid f_76195_ = new Vanilla("lava", true);

    private static final class Vanilla extends Fluid {
        private final String name;
        private final boolean source;
        private FluidType type;

        Vanilla(String name, boolean source) { this.name = name; this.source = source; }

        private String kind() { return name.replace("flowing_", ""); }

        @Override public boolean m_7444_(net.minecraft.world.level.material.FluidState state) { return source; }
        @Override public boolean m_6212_(Fluid other) { return other instanceof Vanilla v && v.kind().equals(kind()); }
        @Override public boolean m_205067_(TagKey<Fluid> t) { return kind().equals("water") && FluidTags.f_13131_.equals(t) || super.m_205067_(t); }

        @Override protected BlockState m_5804_(FluidState state) {
            if (kind().equals("water")) return Blocks.f_49990_.m_49966_();
            if (kind().equals("lava")) return Blocks.f_49991_.m_49966_();
            return Blocks.f_50016_.m_49966_();
        }

        @Override public FluidType getFluidType() {
            // Only the description id is set here; Forge's vanilla fluid types also carry sounds
            // and more.
            if (type == null) type = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft." + kind()));
            return type;
        }

        @Override public String toString() { return "minecraft:" + name; }
    }
}
