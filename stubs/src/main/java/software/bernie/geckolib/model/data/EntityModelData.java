// Stand-in for GeckoLib's EntityModelData (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.model.data;

public class EntityModelData {
}
