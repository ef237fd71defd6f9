// Stand-in for GeckoLib's GeoItemRenderer (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.renderer;

import net.minecraft.world.item.Item;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class GeoItemRenderer<T extends Item & GeoAnimatable> implements GeoRenderer<T> {
}
