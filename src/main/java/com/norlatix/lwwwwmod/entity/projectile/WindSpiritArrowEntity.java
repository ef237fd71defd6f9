/*
 * Makes an arrow that can pierce many targets and cannot be picked up. It is removed on the
 * non-client side once f_19797_ reaches 200, and while it has not landed its rotation is set from
 * its velocity after each super update. Before the parent hit logic runs, it zeroes f_19802_ on
 * any living target.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class WindSpiritArrowEntity extends Arrow {
    private static final byte PIERCE_LEVEL = 127; //穿透
    private static final int LIFETIME_TICKS = 200;

    public WindSpiritArrowEntity(EntityType<? extends WindSpiritArrowEntity> entityType, Level level) {
        super(entityType, level);
        configure();
    }

    private void configure() {
        // PIERCE_LEVEL is 127, the largest value a byte can hold, so the pierce count cannot be
        // raised further through this constant.
        this.m_36767_(PIERCE_LEVEL);
        this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
    }

    @Override
    public void m_8119_() {
        // On the very first pass the f_19859_/f_19860_ pair is seeded from the current angles, so
        // both values agree before the parent update reads them.
        if (this.f_19797_ == 0) {
            this.f_19859_ = this.m_146908_();
            this.f_19860_ = this.m_146909_();
        }
        super.m_8119_(); // 调用父类以自然处理运动

        // The check runs after super.m_8119_(), and the early return skips the rotation update for
        // an arrow that has just been removed.
        if (!this.m_9236_().m_5776_() && this.f_19797_ >= LIFETIME_TICKS) {
            this.m_146870_();
            return;
        }

        // 未落地时根据速度方向手动更新旋转
        if (!this.f_36703_) {
            Vec3 velocity = m_20184_();
            // When the velocity measure falls below 1E-4, the last angles are kept, because atan2
            // on components that are nearly zero gives directions that jump around.
            if (velocity.m_82556_() > 1E-4D) {
                double horizontal = velocity.m_165924_();
                // Yaw is atan2(x, z) in degrees. For example, a velocity of (1, 0, 0) gives
                // atan2(1, 0) = 90°, and (0, 0, 1) gives 0°.
                this.m_146922_((float) Math.toDegrees(Math.atan2(velocity.f_82479_, velocity.f_82481_)));
                // Pitch is atan2 of the vertical component against the horizontal value. A
                // positive y gives a positive angle here.
                this.m_146926_((float) Math.toDegrees(Math.atan2(velocity.f_82480_, horizontal)));
                // The previous-angle fields are overwritten with the new angles, so they match the
                // current rotation.
                this.f_19859_ = this.m_146908_();
                this.f_19860_ = this.m_146909_();
            }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        if (target instanceof LivingEntity) {
            LivingEntity living = (LivingEntity) target;
            // This is zeroed before super.m_5790_, so the parent hit handling sees the reset
            // value, including on the second and later targets the arrow pierces.
            living.f_19802_ = 0;
        }
        super.m_5790_(result);
    }
}
