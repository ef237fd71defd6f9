// Stand-in for GeckoLib's GeoBone (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.cache.object;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class GeoBone implements CoreGeoBone {
}
