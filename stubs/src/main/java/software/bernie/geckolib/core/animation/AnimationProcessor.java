// Stand-in for GeckoLib's AnimationProcessor (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.core.animation;

public class AnimationProcessor<T> {
}
