// Stand-in for Minecraft's Criterion (not the game's code): one named condition of an advancement, the id of the
// trigger that can award it and the conditions its file gives that trigger.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public class Criterion {
    private final ResourceLocation trigger;
    private final JsonObject conditions;

    public Criterion(ResourceLocation trigger, JsonObject conditions) { this.trigger = trigger; this.conditions = conditions; }

    public ResourceLocation trigger() { return trigger; }
    public JsonObject conditions() { return conditions; }
}
