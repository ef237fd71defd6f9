/*
 * Flies a SporeEntity back to its summoner and hovers around it while the spore has no target and
 * is not swelling. m_8036_ starts the goal only when the summoner is at least startDistance away,
 * and stores it in owner. m_8037_ relies on that field and returns at once while it is null;
 * m_8041_ clears it along with the wander point. Each tick, m_8037_ chooses one of three bands by
 * squared distance: teleport beside the owner, fly straight at it, or drift between random points
 * above it with an occasional push toward it, paced by two countdown fields.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.SporeEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class FollowOwnerFlyingGoal extends Goal {
    private final SporeEntity entity;
    private final double speedModifier;
    private final float stopDistance;
    private final float startDistance;
    private LivingEntity owner;
    /**
     * Ticks left before a fresh wander point is drawn; updateWanderTarget resets it each time it
     * builds a point.
     */
    private int wanderCooldown = 0;
    /**
     * Ticks that must pass, once the wander point is reached, before the spore may push toward the
     * owner; m_8056_ seeds it and each push resets it.
     */
    private int approachCooldown = 0;
    private Vec3 wanderTarget;

    public FollowOwnerFlyingGoal(SporeEntity entity, double speed, float stopDist, float startDist) {
        this.entity = entity;
        this.speedModifier = speed;
        this.stopDistance = stopDist;
        this.startDistance = startDist;
    }

    @Override
    public boolean m_8036_() {
        if (this.entity.isSwelling()) return false;
        
        if (this.entity.m_5448_() != null) {
            return false;
        }
        
        LivingEntity owner = this.entity.getSummoner();
        if (owner == null) {
            return false;
        }
        if (this.entity.m_21827_()) {
            return false;
        }
        
        // Compares squared values, so no square root is needed: with startDistance 10, the goal
        // starts only at a squared distance of 100 or more.
        if (this.entity.m_20280_(owner) < (double)(this.startDistance * this.startDistance)) {
            return false;
        }
        
        this.owner = owner;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (this.entity.isSwelling()) return false;
        
        if (this.entity.m_21827_()) {
            return false;
        }
        // Unlike m_8036_, this never rechecks startDistance, so following goes on until the owner
        // is null or fails m_6084_, a target appears, swelling starts or m_21827_ holds.
        if (this.owner == null || !this.owner.m_6084_()) {
            return false;
        }
        
        if (this.entity.m_5448_() != null) {
            return false;
        }
        return true;
    }

    @Override
    public void m_8056_() {
        this.entity.m_20242_(true);
        // m_8036_ has just set owner, so updateWanderTarget has a point to build from here.
        updateWanderTarget();
        this.approachCooldown = this.entity.m_217043_().m_188503_(200) + 100;
    }

    @Override
    public void m_8041_() {
        this.owner = null;
        this.wanderTarget = null;
    }

    private void updateWanderTarget() {
        if (owner == null) return;
        
        // The horizontal offsets are centred on the owner: a draw of 0.25 gives (0.25 - 0.5) * 6 =
        // -1.5. The vertical offset adds 1.5 to a doubled draw, so a draw of 0 already lifts the
        // point 1.5 above the owner.
        double offsetX = (this.entity.m_217043_().m_188500_() - 0.5) * 6.0;
        double offsetZ = (this.entity.m_217043_().m_188500_() - 0.5) * 6.0;
        double offsetY = this.entity.m_217043_().m_188500_() * 2.0 + 1.5;
        
        wanderTarget = new Vec3(
            owner.m_20185_() + offsetX,
            owner.m_20186_() + offsetY,
            owner.m_20189_() + offsetZ
        );
        
        wanderCooldown = this.entity.m_217043_().m_188503_(60) + 40;
    }

    @Override
    public void m_8037_() {
        if (owner == null) {
            return;
        }
        
        // Re-reads the summoner each tick so a change is followed. If it is now null, the tick
        // does nothing and m_8045_ then stops the goal, because owner is null.
        owner = this.entity.getSummoner();
        if (owner == null) {
            return;
        }
        
        double distanceSqr = this.entity.m_20280_(owner);
        
        if (entity.isSwelling()) return;
        
        // 400 is 20 squared: beyond 20 the spore is placed 2 above the owner, keeping its
        // rotation, and gets a new wander point there.
        if (distanceSqr > 400.0) {
            this.entity.m_7678_(
                this.owner.m_20185_(), 
                this.owner.m_20186_() + 2.0, 
                this.owner.m_20189_(), 
                this.entity.m_146908_(), 
                this.entity.m_146909_()
            );
            updateWanderTarget();
        } else if (distanceSqr > (double)(this.stopDistance * this.stopDistance)) {
            double targetX = this.owner.m_20185_();
            double targetY = this.owner.m_20186_() + 2.0;
            double targetZ = this.owner.m_20189_();
            
            Vec3 direction = new Vec3(
                targetX - this.entity.m_20185_(),
                targetY - this.entity.m_20186_(),
                targetZ - this.entity.m_20189_()
            ).m_82541_();
            
            // Speed scales with squared distance up to a cap. At distance 5 (squared 25) it is
            // 0.25 of speedModifier; from distance 10 (squared 100) on, it is the full modifier.
            double speed = this.speedModifier * Math.min(1.0, distanceSqr / 100.0);
            this.entity.m_20256_(direction.m_82490_(speed));
            this.entity.m_21563_().m_24960_(this.owner, 30.0F, (float)this.entity.m_8132_());
            
            // Inside 1.5 times the squared stop radius, the wander point is refreshed every tick,
            // so a fresh point is ready when drifting begins.
            if (distanceSqr <= this.stopDistance * this.stopDistance * 1.5) {
                updateWanderTarget();
            }
        } else {
            // The current point is kept until its cooldown runs out; a null point is replaced at
            // once.
            if (wanderCooldown > 0 && wanderTarget != null) {
                wanderCooldown--;
            } else {
                updateWanderTarget();
            }
            
            if (approachCooldown > 0) {
                approachCooldown--;
            }
            
            if (wanderTarget != null) {
                Vec3 toTarget = new Vec3(
                    wanderTarget.f_82479_ - this.entity.m_20185_(),
                    wanderTarget.f_82480_ - this.entity.m_20186_(),
                    wanderTarget.f_82481_ - this.entity.m_20189_()
                );
                
                double distanceToTarget = toTarget.m_82553_();
                // The spore moves at 0.3 of speedModifier until it is within 0.5 of the point.
                // Once there, and only after approachCooldown has run down, it gets a single push
                // toward 1.5 above the owner, and the cooldown is rerolled.
                if (distanceToTarget > 0.5) {
                    toTarget = toTarget.m_82541_().m_82490_(this.speedModifier * 0.3);
                    this.entity.m_20256_(toTarget);
                } else if (approachCooldown <= 0) {
                    Vec3 toOwner = new Vec3(
                        owner.m_20185_() - entity.m_20185_(),
                        owner.m_20186_() + 1.5 - entity.m_20186_(),
                        owner.m_20189_() - entity.m_20189_()
                    ).m_82541_();
                    
                    this.entity.m_20256_(toOwner.m_82490_(this.speedModifier * 0.4));
                    approachCooldown = this.entity.m_217043_().m_188503_(300) + 200;
                }
            }
            
            this.entity.m_21563_().m_24960_(this.owner, 30.0F, (float)this.entity.m_8132_());
        }
    }
}
