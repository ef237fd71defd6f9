// Stand-in for GeckoLib's Color (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.core.object;

public class Color {
}
