// Stand-in for Forge's DatapackBuiltinEntriesProvider (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common.data;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class DatapackBuiltinEntriesProvider implements DataProvider {
    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final RegistrySetBuilder datapackEntriesBuilder;
    private final Set<String> modIds;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                          RegistrySetBuilder datapackEntriesBuilder, Set<String> modIds) {
        this.output = output;
        this.registries = registries;
        this.datapackEntriesBuilder = datapackEntriesBuilder;
        this.modIds = modIds;
    }

    /** The entries would be encoded with the game's codecs, which the stand-ins do not have. */
    @Override
    public CompletableFuture<?> m_213708_(net.minecraft.data.CachedOutput cache) {
        return CompletableFuture.failedFuture(new UnsupportedOperationException("registry entries are not encoded by the stand-ins"));
    }

    @Override
    public String m_6055_() {
        return "Registries";
    }
}
