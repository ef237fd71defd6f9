/*
 * Ties a high-affinity enderman to a high-affinity iron golem chosen by a vote among nearby
 * high-affinity endermen. The enderman teleports near the golem when far from it and takes the
 * golem's target when it has none. Every 20 to 39 calls, m_8037_ reruns searchForLeader, which
 * stores the chosen golem through the INeonLeader cast. Other endermen read that stored leader as
 * this enderman's vote, so each search depends on its neighbours' earlier choices. The goal stays
 * active exactly while the enderman's affinity is at least 1.0.
 */
package com.norlatix.lwwwwmod.ai.goal;

import com.norlatix.lwwwwmod.api.INeonLeader;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class NeonFollowLeaderGoal extends Goal {
    private final EnderMan enderman;
    /**
     * Starts at 0, so the first m_8037_ call decrements it to -1 and searches at once.
     */
    private int searchCooldown = 0;

    public NeonFollowLeaderGoal(EnderMan enderman) {
        this.enderman = enderman;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // 只有高亲缘属性的Enderman激活此目标
        return enderman.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()) >= 1.0D;
    }

    @Override
    public boolean m_8045_() {
        return this.m_8036_();
    }

    @Override
    public void m_8037_() {
        // 如果冷却时间到了，就搜索领袖
        if (--searchCooldown <= 0) {
            // m_188503_(20) adds 0 to 19, so searches are 20 to 39 calls apart.
            searchCooldown = 20 + enderman.m_217043_().m_188503_(20);
            searchForLeader();
        }

        // Assumes every EnderMan implements INeonLeader. The stored leader can be null, in which
        // case nothing else happens this call.
        IronGolem leader = ((INeonLeader)enderman).lwmod$getNeonLeader();
        if (leader != null && leader.m_6084_()) {
            // 如果离领袖太远，进行传送
            double distSq = enderman.m_20280_(leader);
            // 256 is 16 squared, so teleporting is tried only when the leader is more than 16
            // blocks away.
            if (distSq > 256.0D) {
                // 随机选择跟随点，实现环绕
                double angle = enderman.m_217043_().m_188500_() * 2.0 * Math.PI;
                // 随机化距离，防止停在同一个点上
                double radius = 1.0 + enderman.m_217043_().m_188500_();
                double dx = Math.cos(angle) * radius;
                double dz = Math.sin(angle) * radius;

                double targetX = leader.m_20185_() + dx;
                double targetZ = leader.m_20189_() + dz;

                // 使用领袖的高度作为基准
                // enderman.m_20984_ 会处理细节，我们这里给一个大致方向即可
                double targetY = leader.m_20186_();

                // 尝试传送
                boolean success = enderman.m_20984_(targetX, targetY, targetZ, true);
                // The target is cleared only after a successful teleport; a failed attempt leaves
                // it unchanged.
                if (success) {
                    enderman.m_6710_(null);
                }
            }

            // 目标传递逻辑：如果Enderman没有目标，继承领袖的目标
            if (enderman.m_5448_() == null) {
                LivingEntity leaderTarget = leader.m_5448_();
                if (leaderTarget != null && leaderTarget.m_6084_()) {
                    enderman.m_6710_(leaderTarget);
                }
            }

        }
    }

    private void searchForLeader() {
        Level level = enderman.m_9236_();
        if (level == null) return;

        // 获取周围的铁傀儡
        AABB searchBox = enderman.m_20191_().m_82400_(128.0D);
        // Only golems within 128 blocks with affinity of at least 1.0 are candidates. An empty
        // result clears the stored leader below.
        List<IronGolem> golems = level.m_6443_(IronGolem.class, searchBox,
            g -> g.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()) >= 1.0D);

        if (golems.isEmpty()) {
            ((INeonLeader)enderman).lwmod$setNeonLeader(null);
            return;
        }

        // 获取周围所有的符合条件的末影人
        AABB endermanBox = enderman.m_20191_().m_82400_(128.0D);
        // Excludes this enderman, so its own stored leader never counts as a vote.
        List<EnderMan> endermen = level.m_6443_(EnderMan.class, endermanBox,
            e -> e != enderman && e.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()) >= 1.0D);

        IronGolem bestLeader = null;
        // Starting at -1 means the first golem always wins even with 0 votes, so bestLeader is
        // non-null whenever golems is non-empty.
        int maxVotes = -1;
        double minDistance = Double.MAX_VALUE;

        for (IronGolem golem : golems) {
            int votes = 0;
            for (EnderMan otherEnderman : endermen) {
                // 如果其他末影人的领袖是当前这个铁傀儡
                if (((INeonLeader)otherEnderman).lwmod$getNeonLeader() == golem) {
                    votes++;
                }
            }

            // 计算我与这个铁傀儡的距离
            double distance = enderman.m_20280_(golem);

            // 选拔逻辑：
            // 1. 票数多的优先
            // 2. 如果票数相同，距离近的优先
            if (votes > maxVotes) {
                maxVotes = votes;
                minDistance = distance;
                bestLeader = golem;
            } else if (votes == maxVotes) {
                // Example: golem A has 2 votes at squared distance 100 and B has 2 votes at 400;
                // the tie goes to A as the nearer one.
                if (distance < minDistance) {
                    minDistance = distance;
                    bestLeader = golem;
                }
            }
        }

        if (bestLeader == null) {
            return;
        }

        // 检查当前领袖状态
        IronGolem currentLeader = ((INeonLeader)enderman).lwmod$getNeonLeader();

        // 转投逻辑
        if (currentLeader == null || !currentLeader.m_6084_() || !golems.contains(currentLeader)) {
            // 初始状态或当前领袖已失效，加入最佳领袖
            ((INeonLeader)enderman).lwmod$setNeonLeader(bestLeader);
        } else if (bestLeader != currentLeader) {
            // 当前有领袖，但有更好的选择

            // 如果新领袖有绝对优势（票数更多），则转投

            // 计算当前领袖的票数
            int currentVotes = 0;
            // bestLeader holds maxVotes, so switching needs strictly more votes than the current
            // leader. With 2 votes against 2, the current leader stays even when bestLeader is
            // closer. A current leader that has died or left the golems list is replaced
            // unconditionally above.
            for (EnderMan otherEnderman : endermen) {
                if (((INeonLeader)otherEnderman).lwmod$getNeonLeader() == currentLeader) {
                    currentVotes++;
                }
            }

            // 只有当新领袖的票数严格大于当前领袖时才切换（避免来回横跳）
            if (maxVotes > currentVotes) {
                ((INeonLeader)enderman).lwmod$setNeonLeader(bestLeader);
            }
        }
    }
}
