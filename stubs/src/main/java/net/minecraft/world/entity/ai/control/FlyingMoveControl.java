// Stand-in for Minecraft's FlyingMoveControl (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void m_8126_() {
        if (f_24981_ != Operation.MOVE_TO) {
            if (!hoversInPlace) f_24974_.m_20242_(false);
            f_24974_.m_7910_(0.0F);
            return;
        }
        f_24981_ = Operation.WAIT;
        f_24974_.m_20242_(true);
        double dx = f_24975_ - f_24974_.m_20185_();
        double dy = f_24976_ - f_24974_.m_20186_();
        double dz = f_24977_ - f_24974_.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double base = f_24974_.m_20096_() ? f_24974_.m_21133_(Attributes.f_22279_) : f_24974_.m_21133_(Attributes.f_22280_);
        float speed = (float) (f_24978_ * base);
        f_24974_.m_7910_(speed);
        if (dist < 1.0E-4) return;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-4) {
            float yaw = (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0F;
            f_24974_.m_146922_(m_24991_(f_24974_.m_146908_(), yaw, 90.0F));
        }
        float pitch = (float) (-(Mth.m_14136_(dy, horizontal) * 180.0 / Math.PI));
        f_24974_.m_146926_(m_24991_(f_24974_.m_146909_(), pitch, maxTurn));
        // Minecraft's control only sets the mob's speed and vertical acceleration and leaves the
        // movement to its travel; this stub moves the mob itself, straight toward the target, by
        // up to the speed each tick.
        double step = Math.min(dist, speed) / dist;
        f_24974_.m_6478_(MoverType.SELF, new Vec3(dx * step, dy * step, dz * step));
    }
}
