// Stand-in for GeckoLib's CoreGeoBone (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
}
