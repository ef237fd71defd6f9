// Stand-in for Minecraft's ModelPart (not the real library): only the members lwwwwmod uses.
// A transform (position, rotation, scale, visibility) with its cubes and named children.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class ModelPart {
    public float f_104200_, f_104201_, f_104202_;
    public float f_104203_, f_104204_, f_104205_;
    public float f_233553_ = 1.0F, f_233554_ = 1.0F, f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    private final List<Cube> f_104212_;
    private final Map<String, ModelPart> f_104213_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.f_104212_ = cubes;
        this.f_104213_ = children;
    }


    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), f_104213_.values().stream().flatMap(ModelPart::m_171331_));
    }

    public static class Cube {
        public final float f_104335_, f_104336_, f_104337_;
        public final float f_104338_, f_104339_, f_104340_;

        /**
         * Takes only origin and size, whereas the game's Cube also takes texture offsets, growth
         * and mirroring and builds polygons.
         */
        public Cube(float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ) {
            this.f_104335_ = minX;
            this.f_104336_ = minY;
            this.f_104337_ = minZ;
            this.f_104338_ = minX + sizeX;
            this.f_104339_ = minY + sizeY;
            this.f_104340_ = minZ + sizeZ;
        }
    }
}
