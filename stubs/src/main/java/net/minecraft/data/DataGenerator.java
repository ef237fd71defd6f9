// Stand-in for Minecraft's DataGenerator (not the real library): only the members lwwwwmod uses.
package net.minecraft.data;

import java.util.ArrayList;
import java.util.List;

public class DataGenerator {
    private final PackOutput packOutput;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(PackOutput packOutput) {
        this.packOutput = packOutput;
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) {
            providers.add(provider);
        }
        return provider;
    }

    /** Runs every added provider in turn; the run fails at the end if any provider failed. */
    public void m_123917_() {
        IllegalStateException failed = null;
        for (DataProvider provider : providers) {
            try {
                provider.m_213708_(CachedOutput.f_236016_).join();
            } catch (RuntimeException e) {
                if (failed == null) {
                    failed = new IllegalStateException("Data provider failed: " + provider.m_6055_(), e);
                } else {
                    failed.addSuppressed(e);
                }
            }
        }
        if (failed != null) {
            throw failed;
        }
    }
}
