// Stand-in for Minecraft's ShapedRecipeBuilder (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipeBuilder {
    private final RecipeCategory category;
    private final Item result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Item> key = new LinkedHashMap<>();
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();

    private ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = result.m_5456_();
        this.count = count;
    }

    public static ShapedRecipeBuilder m_246608_(RecipeCategory category, ItemLike result, int count) {
        return new ShapedRecipeBuilder(category, result, count);
    }

    public ShapedRecipeBuilder m_126130_(String pattern) {
        if (!rows.isEmpty() && pattern.length() != rows.get(0).length()) {
            throw new IllegalArgumentException("Pattern must be the same width on every line!");
        }
        rows.add(pattern);
        return this;
    }

    /**
     * A space can be defined here; Minecraft rejects ' ' as a reserved symbol.
     */
    public ShapedRecipeBuilder m_126127_(Character symbol, ItemLike item) {
        if (key.containsKey(symbol)) {
            throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined!");
        }
        key.put(symbol, item.m_5456_());
        return this;
    }

    public ShapedRecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion) {
        criteria.put(name, criterion);
        return this;
    }

    public void m_176498_(Consumer<FinishedRecipe> consumer) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(result);
        // Only the criteria are checked; Minecraft also rejects an empty pattern, unused symbols
        // and pattern characters with no key.
        if (criteria.isEmpty()) {
            throw new IllegalStateException("No way of obtaining recipe " + id);
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:crafting_shaped");
        // Writes the RecipeCategory name, such as building_blocks; Minecraft writes a crafting
        // book category such as building or misc.
        json.addProperty("category", category.name().toLowerCase());
        JsonArray pattern = new JsonArray();
        rows.forEach(pattern::add);
        json.add("pattern", pattern);
        JsonObject keys = new JsonObject();
        key.forEach((c, item) -> {
            JsonObject k = new JsonObject();
            k.addProperty("item", String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
            keys.add(String.valueOf(c), k);
        });
        json.add("key", keys);
        JsonObject res = new JsonObject();
        res.addProperty("item", String.valueOf(id));
        // Count is always written; Minecraft writes it only when it is above 1.
        res.addProperty("count", count);
        json.add("result", res);
        consumer.accept(new FinishedRecipe() {
            @Override
            public ResourceLocation m_6445_() {
                return id;
            }

            @Override
            public JsonObject m_125966_() {
                return json;
            }
        });
    }
}
