// Stand-in for GeckoLib's GeoRenderer (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoRenderer<T extends GeoAnimatable> {
}
