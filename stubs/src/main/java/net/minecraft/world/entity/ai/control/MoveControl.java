// Stand-in for Minecraft's MoveControl (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob f_24974_;
    protected double f_24975_;
    protected double f_24976_;
    protected double f_24977_;
    protected double f_24978_;
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        f_24975_ = x;
        f_24976_ = y;
        f_24977_ = z;
        f_24978_ = speed;
        f_24981_ = Operation.MOVE_TO;
    }

    /** Plain steering: turns toward the wanted position and steps the mob horizontally by its speed, no path-finding. */
    public void m_8126_() {
        if (f_24981_ != Operation.MOVE_TO) {
            f_24974_.m_7910_(0.0F);
            return;
        }
        f_24981_ = Operation.WAIT;
        double dx = f_24975_ - f_24974_.m_20185_();
        double dz = f_24977_ - f_24974_.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        float speed = (float) (f_24978_ * f_24974_.m_21133_(Attributes.f_22279_));
        f_24974_.m_7910_(speed);
        if (dist < 1.0E-4) return;
        float yaw = (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0F;
        f_24974_.m_146922_(m_24991_(f_24974_.m_146908_(), yaw, 90.0F));
        // Minecraft's control leaves the step to the mob's travel and can also jump or strafe;
        // this stub moves the mob itself and treats STRAFE like WAIT.
        double step = Math.min(dist, speed);
        f_24974_.m_6478_(MoverType.SELF, new Vec3(dx / dist * step, 0.0, dz / dist * step));
    }

    protected float m_24991_(float from, float to, float maxTurn) {
        return Mth.m_14148_(from, to, maxTurn);
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE
    }
}
