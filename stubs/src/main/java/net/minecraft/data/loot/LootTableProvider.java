// Stand-in for Minecraft's LootTableProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.loot;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootTableProvider implements DataProvider {
    private final PackOutput output;
    private final Set<ResourceLocation> requiredTables;
    private final List<SubProviderEntry> subProviders;

    public LootTableProvider(PackOutput output, Set<ResourceLocation> requiredTables, List<SubProviderEntry> subProviders) {
        this.output = output;
        this.requiredTables = requiredTables;
        this.subProviders = subProviders;
    }

    @Override
    public java.util.concurrent.CompletableFuture<?> m_213708_(net.minecraft.data.CachedOutput cache) {
        java.util.Map<ResourceLocation, com.google.gson.JsonElement> tables = new java.util.TreeMap<>();
        for (SubProviderEntry entry : subProviders) {
            entry.provider().get().m_245126_((id, table) -> {
                if (tables.put(id, table) != null) throw new IllegalStateException("Duplicate loot table " + id);
            });
        }
        // Tables are never checked against their paramSet here, unlike Minecraft, which validates
        // each table and fails on any problem.
        for (ResourceLocation required : requiredTables) {
            if (!tables.containsKey(required)) throw new IllegalStateException("Missing built-in table: " + required);
        }
        return java.util.concurrent.CompletableFuture.allOf(tables.entrySet().stream().map(e -> DataProvider.m_253162_(cache, e.getValue(),
                output.m_245114_().resolve("data/" + e.getKey().m_135827_() + "/loot_tables/" + e.getKey().m_135815_() + ".json")))
                .toArray(java.util.concurrent.CompletableFuture[]::new));
    }

    @Override
    public String m_6055_() {
        return "Loot Tables";
    }

    public record SubProviderEntry(Supplier<LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }
}
