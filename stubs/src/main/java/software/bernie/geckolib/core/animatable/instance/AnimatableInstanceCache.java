// Stand-in for GeckoLib's AnimatableInstanceCache (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.core.animatable.instance;

public class AnimatableInstanceCache {
}
