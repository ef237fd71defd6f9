// Stand-in for Minecraft's RecipeProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.recipes;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.world.level.ItemLike;

public abstract class RecipeProvider implements DataProvider {
    protected final PackOutput output;

    public RecipeProvider(PackOutput output) {
        this.output = output;
    }

    protected abstract void m_245200_(Consumer<FinishedRecipe> consumer);

    @Override
    public java.util.concurrent.CompletableFuture<?> m_213708_(net.minecraft.data.CachedOutput cache) {
        java.util.List<java.util.concurrent.CompletableFuture<?>> writes = new java.util.ArrayList<>();
        // Writes only the recipe JSON; Minecraft's version also throws on a duplicate recipe id
        // and writes each recipe's advancement.
        m_245200_(r -> writes.add(DataProvider.m_253162_(cache, r.m_125966_(), output.m_245114_()
                .resolve("data/" + r.m_6445_().m_135827_() + "/recipes/" + r.m_6445_().m_135815_() + ".json"))));
        return java.util.concurrent.CompletableFuture.allOf(writes.toArray(java.util.concurrent.CompletableFuture[]::new));
    }

    @Override
    public String m_6055_() {
        return "Recipes";
    }

    protected static InventoryChangeTrigger.TriggerInstance m_125977_(ItemLike item) {
        return new InventoryChangeTrigger.TriggerInstance(List.of(item));
    }
}
