// Stand-in for GeckoLib's AnimationController (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
}
