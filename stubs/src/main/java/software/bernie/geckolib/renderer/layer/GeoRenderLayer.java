// Stand-in for GeckoLib's GeoRenderLayer (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public abstract class GeoRenderLayer<T extends GeoAnimatable> {
}
