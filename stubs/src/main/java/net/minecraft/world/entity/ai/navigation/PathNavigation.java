// Stand-in for Minecraft's PathNavigation (not the real library): only the members lwwwwmod uses.
// No path-finding: a path is the straight line to its target, followed through the mob's MoveControl.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected Path f_26496_;
    private double speedModifier;
    private final NodeEvaluator nodeEvaluator = new NodeEvaluator();
    private BlockPos targetPos;
    private float maxVisitedNodesMultiplier = 1.0F;
    private int tick;
    private int lastProgressTick;
    private Vec3 lastProgressPos = Vec3.f_82478_;
    private boolean stuck;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    public void m_26517_(double speed) {
        speedModifier = speed;
    }

    /**
     * The value is stored but never read, while Minecraft scales its path search's node limit by
     * it.
     */
    public void m_26529_(float multiplier) {
        maxVisitedNodesMultiplier = multiplier;
    }

    public void m_7008_(boolean canFloat) {
        nodeEvaluator.m_77358_(canFloat);
    }

    public NodeEvaluator m_26575_() {
        return nodeEvaluator;
    }

    /**
     * Unless pos or the level is null, a Path is always returned, while Minecraft's version also
     * returns null when it cannot update or find a path.
     */
    public Path m_7864_(BlockPos pos, int accuracy) {
        if (pos == null || f_26495_ == null) return null;
        Vec3 from = f_26494_.m_20182_().m_82520_(0.0, 0.5, 0.0);
        Vec3 to = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        return new Path(pos, from.m_82554_(to) <= accuracy + 1.0 || m_183431_(from, to));
    }

    public Path m_6570_(Entity entity, int accuracy) {
        return m_7864_(entity.m_20183_(), accuracy);
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(m_7864_(BlockPos.m_274561_(x, y, z), 1), speed);
    }

    public boolean m_5624_(Entity entity, double speed) {
        return m_26536_(m_6570_(entity, 1), speed);
    }

    public boolean m_26536_(Path path, double speed) {
        if (path == null) {
            f_26496_ = null;
            return false;
        }
        f_26496_ = path;
        targetPos = path.m_77406_();
        speedModifier = speed;
        stuck = false;
        lastProgressTick = tick;
        lastProgressPos = f_26494_.m_20182_();
        return !m_26571_();
    }

    public Path m_26570_() {
        return f_26496_;
    }

    public BlockPos m_26567_() {
        return targetPos;
    }

    public void m_7638_() {
        tick++;
        if (m_26571_()) return;
        if (m_7632_()) m_7636_();
        if (m_26571_()) return;
        BlockPos next = f_26496_.m_77400_();
        f_26494_.m_21566_().m_6849_(next.m_123341_() + 0.5, next.m_123342_(), next.m_123343_() + 0.5, speedModifier);
    }

    protected void m_7636_() {
        BlockPos next = f_26496_.m_77400_();
        Vec3 pos = f_26494_.m_20182_();
        double dx = next.m_123341_() + 0.5 - pos.f_82479_;
        double dy = next.m_123342_() - pos.f_82480_;
        double dz = next.m_123343_() + 0.5 - pos.f_82481_;
        double reach = Math.max(0.5, f_26494_.m_20205_() / 2.0 + 0.25);
        if (dx * dx + dz * dz < reach * reach && (!reachesByHeight() || Math.abs(dy) < 1.0)) {
            f_26496_.m_77374_();
            return;
        }
        if (tick - lastProgressTick >= 100) {
            if (pos.m_82557_(lastProgressPos) < 2.25 * speedModifier * speedModifier) {
                stuck = true;
                m_26573_();
            }
            lastProgressTick = tick;
            lastProgressPos = pos;
        }
    }

    boolean reachesByHeight() {
        return false;
    }

    protected boolean m_7632_() {
        return true;
    }

    protected boolean m_183431_(Vec3 from, Vec3 to) {
        return f_26495_.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, f_26494_)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Any non-air block below counts here, while Minecraft requires a solid full block there.
     */
    public boolean m_6342_(BlockPos pos) {
        return !f_26495_.m_8055_(pos.m_7495_()).m_60795_();
    }

    public boolean m_264193_(BlockPathTypes type) {
        return f_26494_.m_21439_(type) >= 0.0F;
    }

    public boolean m_26571_() {
        return f_26496_ == null || f_26496_.m_77392_();
    }

    public boolean m_26572_() {
        return !m_26571_();
    }

    public boolean m_26574_() {
        return stuck;
    }

    public void m_26573_() {
        f_26496_ = null;
    }
}
