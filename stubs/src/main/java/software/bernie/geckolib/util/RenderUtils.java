// Stand-in for GeckoLib's RenderUtils (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.util;

public class RenderUtils {
}
