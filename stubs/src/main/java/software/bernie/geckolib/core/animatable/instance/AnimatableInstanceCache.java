// Stand-in for GeckoLib's AnimatableInstanceCache (not the real library): only the members lwwwwmod uses.
// One manager per instance id, created (and its controllers registered) on first request.
package software.bernie.geckolib.core.animatable.instance;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        AnimatableManager<?> manager = managers.get(uniqueId);
        if (manager == null) {
            manager = new AnimatableManager<>(animatable);
            managers.put(uniqueId, manager);
        }
        return (AnimatableManager<T>) manager;
    }
}
