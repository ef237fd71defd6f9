// Stand-in for Minecraft's VoxelShape (not the game's code): only the members lwwwwmod uses. A plain list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); }

    public double m_83297_(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) max = Math.max(max, axis == Direction.Axis.X ? b.f_82291_ : axis == Direction.Axis.Y ? b.f_82292_ : b.f_82293_);
        return max;
    }

    public VoxelShape m_83216_(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(b -> b.m_82386_(x, y, z)).toList());
    }

    /** Where the segment from -> to first meets one of the boxes placed at pos, and on which face; null when it misses them. */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        // A zero-length segment gives null in Minecraft's VoxelShape.clip, but here it gives a hit
        // at from when from lies in a box.
        BlockHitResult nearest = null;
        double best = Double.MAX_VALUE;
        Vec3 d = to.m_82546_(from);
        for (AABB b : boxes) {
            AABB box = b.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Optional<Vec3> hit = box.m_82371_(from, to);
            if (hit.isEmpty() || hit.get().m_82557_(from) >= best) continue;
            Vec3 p = hit.get();
            best = p.m_82557_(from);
            Direction face = Direction.m_122366_(-d.f_82479_, -d.f_82480_, -d.f_82481_);
            if (Math.abs(p.f_82479_ - box.f_82288_) < 1.0E-7 && d.f_82479_ > 0) face = Direction.WEST;
            else if (Math.abs(p.f_82479_ - box.f_82291_) < 1.0E-7 && d.f_82479_ < 0) face = Direction.EAST;
            else if (Math.abs(p.f_82480_ - box.f_82289_) < 1.0E-7 && d.f_82480_ > 0) face = Direction.DOWN;
            else if (Math.abs(p.f_82480_ - box.f_82292_) < 1.0E-7 && d.f_82480_ < 0) face = Direction.UP;
            else if (Math.abs(p.f_82481_ - box.f_82290_) < 1.0E-7 && d.f_82481_ > 0) face = Direction.NORTH;
            else if (Math.abs(p.f_82481_ - box.f_82293_) < 1.0E-7 && d.f_82481_ < 0) face = Direction.SOUTH;
            nearest = new BlockHitResult(p, face, pos, box.m_82390_(from));
        }
        return nearest;
    }

    public void m_83286_(Shapes.DoubleLineConsumer c) {
        for (AABB b : boxes) c.m_83161_(b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_);
    }
}
