/*
 * Keeps a GhostEntity idling while it has no target. Near its effective master it alternates
 * between pausing in place and walking to random points on a ring around the master.
 * stayStillTimer counts a pause; during a pause, navigation is stopped and horizontal motion is
 * zeroed. lastWanderCheck counts ticks since the last decision, so after 60 ticks a point is
 * replaced. m_8056_ and m_8041_ reset the timers and stop navigation, so each run starts from a
 * clean state. If getEffectiveMaster yields null during a tick, a second branch pauses longer and
 * takes small steps around the ghost itself.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.GhostEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class GhostWanderGoal extends Goal {
    private final GhostEntity ghostEntity;
    private int wanderCooldown = 0;
    private Vec3 wanderTarget;
    private int lastWanderCheck = 0;
    private int stayStillTimer = 0;

    public GhostWanderGoal(GhostEntity ghostEntity) {
        this.ghostEntity = ghostEntity;
    }

    @Override
    public boolean m_8036_() {
        // Starting needs a master, no current target and m_21827_ false. m_8045_ applies the same
        // test, so the goal ends as soon as any of these changes.
        if (ghostEntity.getEffectiveMaster() == null) return false;
        
        return ghostEntity.m_5448_() == null && !this.ghostEntity.m_21827_();
    }

    @Override
    public boolean m_8045_() {
        if (ghostEntity.getEffectiveMaster() == null) return false;
        
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        wanderCooldown = 0;
        wanderTarget = null;
        lastWanderCheck = 0;
        stayStillTimer = 0;
        ghostEntity.m_21573_().m_26573_();
    }

    @Override
    public void m_8041_() {
        wanderTarget = null;
        stayStillTimer = 0;
        ghostEntity.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        lastWanderCheck++;
        
        LivingEntity master = ghostEntity.getEffectiveMaster();
        if (master != null) {
            double distanceSqr = this.ghostEntity.m_20280_(master);
            // Beyond 8 (64 squared), the ghost paths straight to the master at 0.8 and skips all
            // wandering for that tick.
            if (distanceSqr > 64.0) {
                this.ghostEntity.m_21573_().m_5624_(master, 0.8);
                return;
            }
            
            if (stayStillTimer > 0) {
                stayStillTimer--;
                ghostEntity.m_21573_().m_26573_();
                Vec3 currentMovement = ghostEntity.m_20184_();
                // Only the horizontal motion is cleared; the vertical component is kept, so a
                // pause does not change rising or falling.
                ghostEntity.m_20334_(0, currentMovement.f_82480_, 0);
                
                if (stayStillTimer <= 0) {
                    // When a pause ends, a draw of m_188503_(100) below 20 chains another pause of
                    // 80 plus a random extra. Otherwise a new point near the master is chosen and
                    // the staleness counter restarts.
                    if (ghostEntity.m_217043_().m_188503_(100) < 20) {
                        stayStillTimer = 80 + ghostEntity.m_217043_().m_188503_(80);
                    } else {
                        generateWanderTarget(master);
                        lastWanderCheck = 0;
                    }
                }
                return;
            }
            
            // A new decision is made when there is no point, the point is under 1.0 squared
            // distance away, or 60 ticks have passed. A draw below 60 starts a pause of 100 plus
            // an extra instead of a move.
            if (wanderTarget == null || this.ghostEntity.m_20238_(wanderTarget) < 1.0 || lastWanderCheck >= 60) {
                if (ghostEntity.m_217043_().m_188503_(100) < 60) {
                    stayStillTimer = 100 + ghostEntity.m_217043_().m_188503_(100);
                    ghostEntity.m_21573_().m_26573_();
                    Vec3 currentMovement = ghostEntity.m_20184_();
                    ghostEntity.m_20334_(0, currentMovement.f_82480_, 0);
                } else {
                    generateWanderTarget(master);
                }
                lastWanderCheck = 0;
            }
            
            // Checking stayStillTimer here keeps a pause begun just above from being overridden by
            // a move order in the same tick.
            if (wanderTarget != null && stayStillTimer <= 0) {
                this.ghostEntity.m_21573_().m_26519_(wanderTarget.f_82479_, wanderTarget.f_82480_, wanderTarget.f_82481_, 0.8);
            }
        } else {
            if (stayStillTimer > 0) {
                stayStillTimer--;
                ghostEntity.m_21573_().m_26573_();
                Vec3 currentMovement = ghostEntity.m_20184_();
                ghostEntity.m_20334_(0, currentMovement.f_82480_, 0);
                
                if (stayStillTimer <= 0) {
                    generateRandomWanderTarget();
                }
                return;
            }
            
            // Here there is no 60-tick limit, so a point is kept until it is reached. A draw below
            // 70 starts a longer pause of 120 plus an extra.
            if (wanderTarget == null || this.ghostEntity.m_20238_(wanderTarget) < 1.0) {
                if (ghostEntity.m_217043_().m_188503_(100) < 70) {
                    stayStillTimer = 120 + ghostEntity.m_217043_().m_188503_(120);
                    ghostEntity.m_21573_().m_26573_();
                    Vec3 currentMovement = ghostEntity.m_20184_();
                    ghostEntity.m_20334_(0, currentMovement.f_82480_, 0);
                } else {
                    generateRandomWanderTarget();
                }
            }
            
            if (wanderTarget != null && stayStillTimer <= 0) {
                this.ghostEntity.m_21573_().m_26519_(wanderTarget.f_82479_, wanderTarget.f_82480_, wanderTarget.f_82481_, 0.8);
            }
        }
    }

    private void generateWanderTarget(LivingEntity master) {
        // Builds a point on a horizontal ring around the master. The radius is 1.5 plus 2.5 times
        // a draw, so a draw of 0.4 gives 2.5. The height is f_82289_ of the master's m_20191_()
        // plus up to 1.5 times a draw.
        double angle = ghostEntity.m_217043_().m_188500_() * Math.PI * 2;
        double distance = 1.5 + ghostEntity.m_217043_().m_188500_() * 2.5;
        
        double x = master.m_20185_() + Math.cos(angle) * distance;
        double z = master.m_20189_() + Math.sin(angle) * distance;
        double y = master.m_20191_().f_82289_ + ghostEntity.m_217043_().m_188500_() * 1.5;
        
        wanderTarget = new Vec3(x, y, z);
    }

    private void generateRandomWanderTarget() {
        double angle = ghostEntity.m_217043_().m_188500_() * Math.PI * 2;
        // Builds a small step around the ghost itself: radius 0.5 plus 1.5 times a draw, and a
        // height change of (draw - 0.5) * 0.5, so a draw of 0.9 lifts the point by 0.2.
        double distance = 0.5 + ghostEntity.m_217043_().m_188500_() * 1.5;
        
        double x = ghostEntity.m_20185_() + Math.cos(angle) * distance;
        double z = ghostEntity.m_20189_() + Math.sin(angle) * distance;
        double y = ghostEntity.m_20186_() + (ghostEntity.m_217043_().m_188500_() - 0.5) * 0.5;
        
        wanderTarget = new Vec3(x, y, z);
    }
}
