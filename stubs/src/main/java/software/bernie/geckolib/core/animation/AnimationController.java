// Stand-in for GeckoLib's AnimationController (not the real library): only the members lwwwwmod uses.
// No keyframes are loaded, so a one-shot animation counts as finished once it has been processed.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private double animationSpeed = 1;
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;
    private int timesProcessed;
    private boolean needsReset;

    /**
     * transitionTickTime and the speed from setAnimationSpeed are stored but never read in this
     * stub; GeckoLib blends between animations over that many ticks and scales playback by the
     * speed.
     */
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public AnimationController<T> setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
        return this;
    }

    public void setAnimation(RawAnimation animation) {
        if (animation == null) {
            stop();
        } else if (needsReset || !animation.equals(currentAnimation)) {
            currentAnimation = animation;
            timesProcessed = 0;
            needsReset = false;
        }
    }

    public void forceAnimationReset() {
        needsReset = true;
    }

    public void stop() {
        currentAnimation = null;
        triggeredAnimation = null;
        timesProcessed = 0;
    }

    public boolean hasAnimationFinished() {
        return currentAnimation != null && timesProcessed > 0 && !currentAnimation.loops();
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    public RawAnimation getTriggeredAnimation() {
        return triggeredAnimation;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        needsReset = true;
        setAnimation(animation);
        triggeredAnimation = animation;
        return true;
    }

    public void process(AnimationState<T> state) {
        state.withController(this);
        if (triggeredAnimation != null && hasAnimationFinished()) triggeredAnimation = null;
        if (triggeredAnimation == null && stateHandler.handle(state) == PlayState.STOP) {
            stop();
            return;
        }
        if (currentAnimation != null) timesProcessed++;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
