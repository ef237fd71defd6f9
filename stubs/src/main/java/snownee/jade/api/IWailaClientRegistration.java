// Stand-in for Jade's IWailaClientRegistration (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import snownee.jade.api.config.IPluginConfig;

public class IWailaClientRegistration {
    private final IPluginConfig config = new IPluginConfig();
    private final List<Map.Entry<Class<? extends Entity>, IEntityComponentProvider>> entityComponents = new ArrayList<>();
    private final List<Map.Entry<Class<? extends Block>, IBlockComponentProvider>> blockComponents = new ArrayList<>();

    public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entityClass) {
        entityComponents.add(Map.entry(entityClass, provider));
    }

    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockComponents.add(Map.entry(blockClass, provider));
    }

    public void addConfig(ResourceLocation key, boolean defaultValue) {
        // The default becomes the value outright; Jade lets the user's settings override it.
        config.set(key, defaultValue);
    }

    public IPluginConfig getConfig() {
        return config;
    }

    public List<IEntityComponentProvider> getEntityComponents(Entity entity) {
        return entityComponents.stream().filter(e -> e.getKey().isInstance(entity)).map(Map.Entry::getValue).toList();
    }

    public List<IBlockComponentProvider> getBlockComponents(Block block) {
        return blockComponents.stream().filter(e -> e.getKey().isInstance(block)).map(Map.Entry::getValue).toList();
    }
}
