// Stand-in for Jade's IPluginConfig (not the real library): only the members lwwwwmod uses.
package snownee.jade.api.config;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class IPluginConfig {
    private final Map<ResourceLocation, Boolean> values = new HashMap<>();

    public boolean get(ResourceLocation key) {
        return values.getOrDefault(key, false);
    }

    public void set(ResourceLocation key, boolean value) {
        values.put(key, value);
    }
}
