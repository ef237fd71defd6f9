// Stand-in for Jade's IWailaCommonRegistration (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.Entity;

/**
 * A class in this stub, where Jade's IWailaCommonRegistration is an interface; it stores each
 * entity data provider itself and hands back those whose class matches the entity.
 */
public class IWailaCommonRegistration {
    private final List<Map.Entry<Class<? extends Entity>, IServerDataProvider<EntityAccessor>>> entityDataProviders = new ArrayList<>();

    public void registerEntityDataProvider(IServerDataProvider<EntityAccessor> provider, Class<? extends Entity> entityClass) {
        entityDataProviders.add(Map.entry(entityClass, provider));
    }

    public List<IServerDataProvider<EntityAccessor>> getEntityDataProviders(Entity entity) {
        return entityDataProviders.stream().filter(e -> e.getKey().isInstance(entity)).map(Map.Entry::getValue).toList();
    }
}
