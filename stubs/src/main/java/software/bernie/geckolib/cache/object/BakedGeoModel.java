// Stand-in for GeckoLib's BakedGeoModel (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.cache.object;

public class BakedGeoModel {
}
