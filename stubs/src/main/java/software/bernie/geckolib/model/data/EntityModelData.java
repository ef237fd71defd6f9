// Stand-in for GeckoLib's EntityModelData (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.model.data;

public record EntityModelData(float netHeadYaw, float headPitch) {
}
