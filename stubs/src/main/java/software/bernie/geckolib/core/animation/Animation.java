// Stand-in for GeckoLib's Animation (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.core.animation;

public class Animation {
}
