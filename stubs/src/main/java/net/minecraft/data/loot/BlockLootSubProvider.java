// Stand-in for Minecraft's BlockLootSubProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.loot;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public abstract class BlockLootSubProvider implements LootTableSubProvider {
    private final Set<Item> explosionResistant;
    private final FeatureFlagSet enabledFeatures;
    private final Set<Block> dropsSelf = new LinkedHashSet<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures) {
        this.explosionResistant = explosionResistant;
        this.enabledFeatures = enabledFeatures;
    }

    protected abstract void m_245660_();

    protected Iterable<Block> getKnownBlocks() {
        // Empty here, so nothing is checked unless a subclass overrides it; Forge's version
        // returns every registered block.
        return Set.of();
    }

    protected void m_245724_(Block block) {
        dropsSelf.add(block);
    }

    /** A block that drops itself: one roll of its item if it survives the explosion. */
    @Override
    public void m_245126_(java.util.function.BiConsumer<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement> output) {
        m_245660_();
        for (Block block : getKnownBlocks()) {
            if (!dropsSelf.contains(block)) throw new IllegalStateException("Missing loot table for " + block);
        }
        for (Block block : dropsSelf) {
            net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(block);
            // Always adds survives_explosion and never reads explosionResistant; Minecraft leaves
            // the condition off for items in that set.
            String json = "{\"type\":\"minecraft:block\",\"pools\":[{\"rolls\":1.0,\"bonus_rolls\":0.0,\"entries\":[{\"type\":"
                    + "\"minecraft:item\",\"name\":\"" + id + "\"}],\"conditions\":[{\"condition\":\"minecraft:survives_explosion\"}]}]}";
            output.accept(new net.minecraft.resources.ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_()),
                    com.google.gson.JsonParser.parseString(json));
        }
    }
}
