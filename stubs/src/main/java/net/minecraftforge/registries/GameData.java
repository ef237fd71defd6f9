// Stand-in for Forge's GameData (not the real library): the registries by key, and the host hook that fires
// RegisterEvent for each of them in the game's order (blocks before items) so DeferredRegister entries are created.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public final class GameData {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    private static final List<String> VANILLA_ORDER = List.of("sound_event", "fluid", "mob_effect", "block", "enchantment",
            "entity_type", "item", "potion", "particle_type", "block_entity_type", "menu", "recipe_type", "recipe_serializer",
            "attribute", "worldgen/carver", "worldgen/feature", "worldgen/structure_type", "creative_mode_tab");

    private GameData() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> registry(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) k));
    }

    static <V> ForgeRegistry<V> registry(String namespace, String path) {
        return registry(ResourceKey.<V>m_135788_(new ResourceLocation(namespace, path)));
    }

    /** Host hook: fires RegisterEvent per registry, the game's own registries in the game's order, then the rest by name. */
    public static void postRegisterEvents(IEventBus modBus) {
        net.minecraftforge.common.ForgeMod.registerOn(modBus);
        List<ForgeRegistry<?>> order = new ArrayList<>();
        for (String path : VANILLA_ORDER) {
            order.add(registry("minecraft", path));
        }
        List<ForgeRegistry<?>> rest = new ArrayList<>(REGISTRIES.values());
        rest.removeAll(order);
        rest.sort((a, b) -> a.getRegistryKey().m_135782_().toString().compareTo(b.getRegistryKey().m_135782_().toString()));
        order.addAll(rest);
        for (ForgeRegistry<?> r : order) {
            modBus.post(new RegisterEvent(r));
        }
    }
}
