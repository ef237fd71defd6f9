// Stand-in for GeckoLib's AnimationProcessor (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new HashMap<>();

    public CoreGeoBone getBone(String boneName) {
        return bones.get(boneName);
    }

    /**
     * Takes a list of top-level bones instead of GeckoLib's baked model, and resets each bone's
     * pose while registering it.
     */
    public void setActiveModel(List<GeoBone> topLevelBones) {
        bones.clear();
        register(topLevelBones);
    }

    private void register(List<GeoBone> list) {
        for (GeoBone bone : list) {
            bone.resetPose();
            bones.put(bone.getName(), bone);
            register(bone.getChildBones());
        }
    }
}
