// Stand-in for GeckoLib's GeoModel (not the real library): only the members lwwwwmod uses.
// Bones come from the model resource (assets/<namespace>/<path>, Bedrock geometry JSON) when it is on the class path.
package software.bernie.geckolib.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<ResourceLocation, BakedGeoModel> BAKED = new HashMap<>();
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /**
     * A model resource missing from the class path gives an empty, bone-less model that stays
     * cached for that location, unlike GeckoLib, which throws when it has no baked model for the
     * location.
     */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        synchronized (BAKED) {
            return BAKED.computeIfAbsent(location, GeoModel::load);
        }
    }

    /**
     * No animation file is read and no keyframes move any bone here, unlike GeckoLib; controllers
     * only pick animations, so bone poses change only through setCustomAnimations.
     */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        processor.setActiveModel(getBakedModel(getModelResource(animatable)).topLevelBones());
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(animationState);
        }
        setCustomAnimations(animatable, instanceId, animationState);
    }

    private static BakedGeoModel load(ResourceLocation location) {
        List<GeoBone> top = new ArrayList<>();
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path);
        if (in == null) return new BakedGeoModel(top);
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Map<String, GeoBone> byName = new LinkedHashMap<>();
            Map<GeoBone, String> parents = new HashMap<>();
            for (JsonElement geometry : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("minecraft:geometry")) {
                JsonArray bones = geometry.getAsJsonObject().getAsJsonArray("bones");
                if (bones == null) continue;
                for (JsonElement element : bones) {
                    JsonObject json = element.getAsJsonObject();
                    float[] pivot = vector(json, "pivot");
                    float[] rotation = vector(json, "rotation");
                    GeoBone bone = new GeoBone(json.get("name").getAsString(), pivot[0], pivot[1], pivot[2],
                            (float) Math.toRadians(rotation[0]), (float) Math.toRadians(rotation[1]), (float) Math.toRadians(rotation[2]));
                    byName.put(bone.getName(), bone);
                    if (json.has("parent")) parents.put(bone, json.get("parent").getAsString());
                }
            }
            for (GeoBone bone : byName.values()) {
                GeoBone parent = byName.get(parents.get(bone));
                (parent == null ? top : parent.getChildBones()).add(bone);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable GeckoLib model " + location, e);
        }
        return new BakedGeoModel(top);
    }

    private static float[] vector(JsonObject json, String key) {
        float[] v = new float[3];
        JsonArray array = json.getAsJsonArray(key);
        for (int i = 0; array != null && i < 3; i++) v[i] = array.get(i).getAsFloat();
        return v;
    }
}
