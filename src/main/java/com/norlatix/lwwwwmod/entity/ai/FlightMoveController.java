package com.norlatix.lwwwwmod.entity.ai;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

/**
 * Flying move control that pushes the mob's motion toward the wanted position each tick, scaled
 * by speed and the requested speed modifier. turnToTarget lets it also turn the mob toward the
 * goal; verticalMove lets the push include the height difference.
 */
public class FlightMoveController extends MoveControl {
    private final float speed;
    private final boolean turnToTarget;
    private final boolean verticalMove;

    public FlightMoveController(Mob mob, float speed, boolean turnToTarget, boolean verticalMove) {
        super(mob);
        this.speed = speed;
        this.turnToTarget = turnToTarget;
        this.verticalMove = verticalMove;
    }

    @Override
    public void m_8126_() {
        if (this.f_24981_ != Operation.MOVE_TO) {
            return;
        }
        Vec3 toTarget = new Vec3(
                this.f_24975_ - this.f_24974_.m_20185_(),
                this.verticalMove ? this.f_24976_ - this.f_24974_.m_20186_() : 0.0D,
                this.f_24977_ - this.f_24974_.m_20189_());
        double distance = toTarget.m_82553_();
        // Within half a block the goal counts as reached.
        if (distance < 0.5D) {
            this.f_24981_ = Operation.WAIT;
            return;
        }
        double push = this.f_24978_ * this.speed * 0.1D;
        this.f_24974_.m_20256_(this.f_24974_.m_20184_().m_82549_(toTarget.m_82490_(push / distance)));
        if (this.turnToTarget) {
            float yaw = (float) (Mth.m_14136_(toTarget.f_82481_, toTarget.f_82479_) * (180D / Math.PI)) - 90.0F;
            this.f_24974_.m_146922_(this.m_24991_(this.f_24974_.m_146908_(), yaw, 10.0F));
            this.f_24974_.f_20883_ = this.f_24974_.m_146908_();
        }
    }
}
