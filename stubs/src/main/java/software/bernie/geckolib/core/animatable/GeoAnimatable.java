// Stand-in for GeckoLib's GeoAnimatable (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.core.animatable;

public interface GeoAnimatable {
}
