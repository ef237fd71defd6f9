// Stand-in for GeckoLib's GeoModel (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.model;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public abstract class GeoModel<T extends GeoAnimatable> {
}
