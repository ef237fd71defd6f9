// Stand-in for GeckoLib's GeckoLibUtil (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.util;

public class GeckoLibUtil {
}
