// Stand-in for GeckoLib's GeoEntity (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoEntity extends GeoAnimatable {
}
