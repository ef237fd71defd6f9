// Stand-in for GeckoLib's AnimationState (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
}
