// Stand-in for GeckoLib's PlayState (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE,
    STOP
}
