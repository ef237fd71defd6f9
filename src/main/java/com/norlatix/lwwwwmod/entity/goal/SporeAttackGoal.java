/*
 * Runs a SporeEntity's attack as a cycle of states. State 1 circles the target, state 2 dashes
 * into it and deals damage on contact, and state 3 returns toward the summoner and waits out a
 * cooldown before circling again; state 0 marks the cycle as ended and has no case in the switch.
 * m_8036_ chooses the target, m_8056_ rolls the circle and cooldown values from it, and m_8045_
 * may swap the target mid-attack, setting hasSwitchedTarget so the next tick skips circling and
 * dashes at once. With a Player summoner, targets farther than 32 from the player are dropped.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.SporeEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class SporeAttackGoal extends Goal {
    private final SporeEntity spore;
    private LivingEntity target;
    private int state;
    private int circleTime;
    private int circleTimer;
    private double circleRadius;
    private double circleSpeed;
    private boolean clockwise;
    private int cooldownTime;
    private int cooldownTimer;
    private Vec3 circleCenter;
    private boolean hasSwitchedTarget = false;

    public SporeAttackGoal(SporeEntity spore) {
        this.spore = spore;
        // Claims the MOVE and LOOK flags, so other goals that need either flag cannot run
        // alongside this one.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (this.spore.isSwelling()) return false;
        
        LivingEntity summoner = this.spore.getSummoner();
        // With a Player summoner, only the spore's own live target counts, and it is refused when
        // more than 32 from the player.
        if (summoner instanceof Player) {
            LivingEntity currentTarget = this.spore.m_5448_();
            if (currentTarget != null && currentTarget.m_6084_()) {
                if (isTargetTooFarFromPlayer(currentTarget, (Player) summoner)) {
                    return false;
                }
                this.target = currentTarget;
                return true;
            }
            return false;
        }
        
        // For any other summoner, the spore's own target comes first. After that it takes the Mob
        // summoner's target, and then the summoner's m_21214_ result, writing the choice into the
        // spore through m_6710_.
        LivingEntity currentTarget = this.spore.m_5448_();
        if (currentTarget != null && currentTarget.m_6084_()) {
            target = currentTarget;
            return true;
        }
        
        if (summoner != null) {
            if (summoner instanceof Mob) {
                LivingEntity summonerTarget = ((Mob)summoner).m_5448_();
                if (summonerTarget != null && summonerTarget.m_6084_()) {
                    if (summoner instanceof Player && isTargetTooFarFromPlayer(summonerTarget, (Player) summoner)) {
                        return false;
                    }
                    spore.m_6710_(summonerTarget);
                    target = summonerTarget;
                    return true;
                }
            }
            
            LivingEntity lastHurt = summoner.m_21214_();
            if (lastHurt != null && lastHurt.m_6084_()) {
                if (summoner instanceof Player && isTargetTooFarFromPlayer(lastHurt, (Player) summoner)) {
                    return false;
                }
                spore.m_6710_(lastHurt);
                target = lastHurt;
                return true;
            }
        }
        
        return false;
    }

    @Override
    public boolean m_8045_() {
        if (this.spore.isSwelling()) return false;
        
        if (this.target == null || !this.target.m_6084_()) {
            return false;
        }
        
        LivingEntity summoner = this.spore.getSummoner();
        // For a Player summoner, the goal ends if the spore has lost its target or the target is
        // out of range. A live m_21214_ result that differs from the target replaces it.
        if (summoner instanceof Player) {
            if (spore.m_5448_() == null) return false;
            if (isTargetTooFarFromPlayer(target, (Player) summoner)) return false;
            
            LivingEntity summonerLastHurt = summoner.m_21214_();
            if (summonerLastHurt != null && summonerLastHurt.m_6084_() && !summonerLastHurt.equals(target)) {
                // If the new candidate is out of range, the whole goal ends instead of keeping the
                // old target.
                if (isTargetTooFarFromPlayer(summonerLastHurt, (Player) summoner)) return false;
                
                spore.m_6710_(summonerLastHurt);
                target = summonerLastHurt;
                // A redirect restarts at state 1 with hasSwitchedTarget set, so the next tick
                // passes straight to the dash.
                state = 1;
                hasSwitchedTarget = true;
                return true;
            }
        } else if (summoner != null && summoner instanceof Mob) {
            LivingEntity summonerTarget = ((Mob)summoner).m_5448_();
            if (summonerTarget != null && summonerTarget.m_6084_() && !summonerTarget.equals(target)) {
                spore.m_6710_(summonerTarget);
                target = summonerTarget;
                state = 1;
                hasSwitchedTarget = true;
                return true;
            }
        }
        
        return true;
    }

    private boolean isTargetTooFarFromPlayer(LivingEntity target, Player player) {
        double distanceSqr = target.m_20280_(player);
        // 1024 is 32 squared, so the limit is a straight-line distance of 32.
        return distanceSqr > 1024.0;
    }

    @Override
    public void m_8056_() {
        this.state = 1;
        // With draws of 0.5, the radius is 4.5 and the speed 0.75. circleTime is 20 plus
        // m_188503_(40) ticks, and cooldownTime is 100 plus m_188503_(100) ticks.
        this.circleRadius = 3.0 + spore.m_217043_().m_188500_() * 3.0;
        this.circleSpeed = 0.5 + spore.m_217043_().m_188500_() * 0.5;
        this.clockwise = spore.m_217043_().m_188499_();
        this.circleTime = 20 + spore.m_217043_().m_188503_(40);
        this.circleTimer = 0;
        this.cooldownTime = 100 + spore.m_217043_().m_188503_(100);
        this.cooldownTimer = 0;
        // Reads target, so m_8036_ must have set it before this runs.
        this.circleCenter = target.m_20182_();
        this.hasSwitchedTarget = false;
    }

    @Override
    public void m_8041_() {
        this.state = 0;
        this.target = null;
        // With a Player summoner, m_8036_ starts only from the spore's own target, so after this
        // reset the attack resumes only once that target is set again.
        spore.m_6710_(null);
    }

    @Override
    public void m_8037_() {
        if (this.target == null || !this.target.m_6084_()) {
            spore.m_6710_(null);
            this.state = 0;
            return;
        }

        LivingEntity summoner = this.spore.getSummoner();
        if (summoner instanceof Player) {
            // Setting state 0 and returning leaves the spore idle; on the next check m_8045_ fails
            // on the same condition and stops the goal.
            if (spore.m_5448_() == null) {
                this.state = 0;
                return;
            }
            if (isTargetTooFarFromPlayer(target, (Player) summoner)) {
                spore.m_6710_(null);
                this.state = 0;
                return;
            }
        }

        summoner = this.spore.getSummoner();
        if (summoner instanceof Mob) {
            Mob mobSummoner = (Mob)summoner;
            // A Mob summoner with no target ends the attack, unless a switch is pending, so a
            // freshly redirected dash is not cancelled.
            if (mobSummoner.m_5448_() == null && !hasSwitchedTarget) {
                spore.m_6710_(null);
                this.target = null;
                this.state = 0;
                return;
            }
        }

        switch(state) {
            case 1:
                circleTimer++;
                if (circleTimer < circleTime && !hasSwitchedTarget) {
                    circleCenter = target.m_20182_();
                    // The angle grows by circleSpeed / circleRadius each tick, so speed 0.75 on
                    // radius 4.5 sweeps about 0.167 radians per tick; the sign sets the direction.
                    // The centre is re-read every tick, so the ring follows a moving target, 1.5
                    // above it.
                    double angle = circleTimer * circleSpeed / circleRadius * (clockwise ? 1 : -1);
                    double targetX = circleCenter.f_82479_ + circleRadius * Math.cos(angle);
                    double targetZ = circleCenter.f_82481_ + circleRadius * Math.sin(angle);
                    double targetY = circleCenter.f_82480_ + 1.5;
                    Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                    Vec3 direction = targetPos.m_82546_(spore.m_20182_());
                    // Velocity is set rather than added, so each tick fully replaces the previous
                    // motion with a heading toward the next ring point.
                    spore.m_20256_(direction.m_82541_().m_82490_(circleSpeed));
                    spore.m_21563_().m_148051_(target);
                } else {
                    // After circleTime ticks, or at once after a target switch, the spore moves on
                    // to the dash and the switch flag is cleared.
                    state = 2;
                    hasSwitchedTarget = false;
                }
                break;
            case 2:
                // Flies at speed 2 toward m_146892_ of the target. A squared distance under 4
                // (closer than 2) deals 2.0 damage once and enters the cooldown.
                Vec3 toTarget = target.m_146892_().m_82546_(spore.m_20182_()).m_82541_();
                spore.m_20256_(toTarget.m_82490_(2.0));
                if (spore.m_20280_(target) < 4.0) {
                    target.m_6469_(this.spore.m_269291_().m_269333_(this.spore), 2.0F);
                    this.state = 3;
                    cooldownTimer = 0;
                }
                break;
            case 3:
                cooldownTimer++;
                LivingEntity owner = this.spore.getSummoner();
                if (owner != null) {
                    Vec3 toOwner = owner.m_20182_().m_82546_(this.spore.m_20182_());
                    double distanceToOwner = toOwner.m_82553_();
                    
                    // Within 5 of the summoner the spore holds still; farther away it flies back
                    // at 0.5. With no summoner, only the counter advances.
                    if (distanceToOwner < 5.0) {
                        this.spore.m_20256_(Vec3.f_82478_);
                    } else {
                        this.spore.m_20256_(toOwner.m_82541_().m_82490_(0.5));
                    }
                    
                    this.spore.m_21563_().m_148051_(owner);
                }
                
                if (cooldownTimer >= cooldownTime) {
                    state = 1;
                    circleTimer = 0;
                    // Only circleTime is rerolled; radius, speed, direction and cooldownTime keep
                    // their values from m_8056_.
                    circleTime = 20 + spore.m_217043_().m_188503_(40);
                    // If the recheck fails, state stays 0, so the spore idles until m_8045_ ends
                    // the goal. summoner here is the value re-read earlier in this tick.
                    if (target == null || !target.m_6084_() || 
                       (summoner instanceof Player && 
                        (this.spore.m_5448_() == null || isTargetTooFarFromPlayer(target, (Player) summoner)))) {
                        state = 0;
                    }
                }
                break;
        }
    }
}
