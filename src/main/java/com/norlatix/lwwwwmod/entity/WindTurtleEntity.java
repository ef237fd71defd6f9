/*
 * Defines an amphibious animal that swims freely, walks slowly on land and cannot breed. Goals
 * pick destinations and AmphibiousPathNavigation plans paths. The nested move control turns each
 * waypoint into a heading and a speed, using the speed attribute in water and the fixed LAND_SPEED
 * on land. The travel override then applies that motion with its own water drag. The animation
 * predicate picks one of four loops from whether the mob is in water and moving horizontally.
 * Spawning is allowed only below sea level plus four, with water within three blocks underneath.
 */
package com.norlatix.lwwwwmod.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class WindTurtleEntity extends Animal implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation SWIM = RawAnimation.begin().thenLoop("swim");
    private static final RawAnimation IDLE_SWIM = RawAnimation.begin().thenLoop("idle_swim");
    private static final RawAnimation MOVE = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

    private static final double LAND_SPEED = 0.125;
    /**
     * How many blocks below the spawn position isNearWater checks.
     */
    private static final int VERTICAL_RANGE = 3;

    public WindTurtleEntity(EntityType<? extends Animal> type, Level level) {
        super(type, level);
        // Water costs nothing to path through. Closed and open doors get -1, which the pathfinder
        // treats as impassable.
        this.m_21441_(BlockPathTypes.WATER, 0.0F);
        this.m_21441_(BlockPathTypes.DOOR_IRON_CLOSED, -1.0F);
        this.m_21441_(BlockPathTypes.DOOR_WOOD_CLOSED, -1.0F);
        this.m_21441_(BlockPathTypes.DOOR_OPEN, -1.0F);
        // Replaces the default mover; the speeds it sets feed the travel override below.
        this.f_21342_ = new WindTurtleMoveControl(this);
        // Lets it step up a full block without jumping.
        this.m_274367_(1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The 0.7 speed applies in water only; on land the move control uses LAND_SPEED instead.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.7D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new PanicGoal(this, 1.2D) {
            @Override
            protected boolean m_202729_() {
                // Panics when a mob has hurt it or while it is freezing.
                return WindTurtleEntity.this.m_21188_() != null ||
                        WindTurtleEntity.this.m_203117_();
            }
        });
        // Swims toward random water spots, with an interval of 40 ticks between attempts.
        this.f_21345_.m_25352_(1, new RandomSwimmingGoal(this, 1.0D, 40));
        this.f_21345_.m_25352_(2, new RandomStrollGoal(this, 1.0D, 100) {
            @Override
            public boolean m_8036_() {
                // Wanders only on land; in water the swimming goal takes over.
                return !WindTurtleEntity.this.m_20069_() && super.m_8036_();
            }
        });
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(
                this,
                "controller",
                5,
                this::predicate
        ));
    }

    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> state) {
        boolean isInWater = this.m_20069_();
        // Squared horizontal speed above 1e-4, meaning faster than 0.01 blocks per tick. Purely
        // vertical motion counts as idle.
        boolean isMoving = this.m_20184_().m_165925_() > 1.0E-4;

        if (isInWater) {
            // 水中动画优先级
            return state.setAndContinue(isMoving ? SWIM : IDLE_SWIM);
        } else {
            // 陆地动画优先级（确保切换到陆地逻辑）
            return state.setAndContinue(isMoving ? MOVE : IDLE);
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public boolean m_6040_() {
        // It never drowns.
        return true;
    }

    @Override
    public boolean m_6063_() {
        // Water currents do not push it.
        return false;
    }

    @Override
    public float m_5610_(BlockPos pos, LevelReader levelReader) {
        // Water positions score 10 as walk targets, so wandering favors water.
        if (levelReader.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
            return 10.0F;
        } else {
            return super.m_5610_(pos, levelReader);
        }
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        return new AmphibiousPathNavigation(this, level);
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        // In water it accelerates by a fixed 0.1 along the input, then keeps 90% of its velocity
        // each tick, so 0.5 becomes 0.45. Every other case uses the default physics.
        if (this.m_6109_() && this.m_20069_()) {
            this.m_19920_(0.1F, travelVector);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.9));
        } else {
            super.m_7023_(travelVector);
        }
    }

    @Override
    public boolean m_5545_(LevelAccessor level, MobSpawnType spawnType) {
        BlockPos pos = this.m_20183_();
        // Rejects spawns at sea level plus 4 or higher; with sea level 63, that means y 67 and up.
        if (pos.m_123342_() >= level.m_5736_() + 4) {
            return false;
        }
        return isNearWater(level, pos);
    }

    private boolean isNearWater(LevelAccessor level, BlockPos pos) {
        // Checks the 1 to 3 blocks directly below, not the spawn block itself.
        for (int i = 1; i <= VERTICAL_RANGE; i++) {
            BlockPos checkPos = pos.m_6625_(i);
            FluidState fluidState = level.m_6425_(checkPos);
            if (fluidState.m_205070_(FluidTags.f_13131_)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6898_(ItemStack itemStack) {
        // The four overrides below make it take no food, never enter love mode, never be able to,
        // and never count as a baby, so feeding does not breed it.
        return false;
    }

    @Override
    public boolean m_27593_() {
        return false;
    }

    @Override
    public boolean m_5957_() {
        return false;
    }

    @Override
    public boolean m_6162_() {
        return false;
    }

    @Override
    public void m_146762_(int age) {
        // Any age passed in is forced to 0, keeping it an adult with no breeding cooldown.
        super.m_146762_(0);
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        // It never produces offspring.
        return null;
    }

    /**
     * Each tick, converts the wanted position into a yaw and a speed for the turtle.
     */
    static class WindTurtleMoveControl extends MoveControl {
        private final WindTurtleEntity turtle;

        WindTurtleMoveControl(WindTurtleEntity turtle) {
            super(turtle);
            this.turtle = turtle;
        }

        private void updateSpeed() {
            if (this.turtle.m_20069_()) {
                // Adds 0.005 upward each tick in water to keep it from sinking. While airborne on
                // land, the speed is left unchanged.
                this.turtle.m_20256_(this.turtle.m_20184_().m_82520_(0.0D, 0.005D, 0.0D));
                float speed = (float)this.turtle.m_21133_(Attributes.f_22279_);
                this.turtle.m_7910_(speed);
            } else if (this.turtle.m_20096_()) {
                this.turtle.m_7910_((float)LAND_SPEED);
            }
        }

        @Override
        public void m_8126_() {
            updateSpeed();

            // Steers only while a move is requested and the path is unfinished; otherwise the
            // speed drops to 0.
            if (this.f_24981_ == MoveControl.Operation.MOVE_TO && !this.turtle.m_21573_().m_26571_()) {
                double dx = this.f_24975_ - this.turtle.m_20185_();
                double dy = this.f_24976_ - this.turtle.m_20186_();
                double dz = this.f_24977_ - this.turtle.m_20189_();
                double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                // A near-zero distance counts as arrival; it stops without turning, which avoids
                // computing a heading from a zero vector.
                if (distance < 1.0E-5F) {
                    this.turtle.m_7910_(0.0F);
                } else {
                    // Becomes the vertical fraction of the distance. For example, dx 3, dy 4, dz 0
                    // give a distance of 5 and dy 0.8.
                    dy /= distance;
                    // Converts atan2 to degrees and shifts by 90 to match the entity's yaw. A
                    // target straight along +x gives 0 - 90 = -90.
                    float yaw = (float)(Mth.m_14136_(dz, dx) * (180D / Math.PI)) - 90.0F;
                    // Turns by at most 90 degrees per tick. The body rotation is copied so the
                    // body faces the new heading.
                    this.turtle.m_146922_(this.m_24991_(this.turtle.m_146908_(), yaw, 90.0F));
                    this.turtle.f_20883_ = this.turtle.m_146908_();

                    float targetSpeed;
                    if (this.turtle.m_20069_()) {
                        targetSpeed = (float)(this.f_24978_ * this.turtle.m_21133_(Attributes.f_22279_));
                    } else {
                        // With a modifier of 1.0 this gives 0.125 on land, against 0.7 in water.
                        targetSpeed = (float)(this.f_24978_ * LAND_SPEED);
                    }

                    // Eases 12.5% of the way to the target each tick; starting from 0 toward 0.7,
                    // the first tick gives 0.0875.
                    this.turtle.m_7910_(Mth.m_14179_(0.125F, this.turtle.m_6113_(), targetSpeed));
                    // The vertical push is speed × dy × 0.1; for example, 0.0875 × 0.8 × 0.1 =
                    // 0.007 upward.
                    this.turtle.m_20256_(this.turtle.m_20184_().m_82520_(
                            0.0D,
                            this.turtle.m_6113_() * dy * 0.1D,
                            0.0D
                    ));
                }
            } else {
                this.turtle.m_7910_(0.0F);
            }
        }
    }
}
