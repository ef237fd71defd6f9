// Stand-in for Minecraft's BuiltInRegistries (not the real library): only the members lwwwwmod uses.
// Each is the vanilla view of the matching Forge registry, so entries registered through either are seen by both.
package net.minecraft.core.registries;

import java.util.List;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.GameData;

public class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = GameData.registry(Registries.f_256747_).vanilla();
    public static final Registry<EntityType<?>> f_256780_ = GameData.<EntityType<?>>registry(Registries.key("entity_type")).vanilla();
    public static final Registry<Item> f_257033_ = GameData.registry(Registries.f_256913_).vanilla();
    public static final Registry<MobEffect> f_256974_ = GameData.<MobEffect>registry(Registries.key("mob_effect")).vanilla();
    public static final Registry<SoundEvent> f_256894_ = GameData.<SoundEvent>registry(Registries.key("sound_event")).vanilla();
    private static final List<Registry<?>> ALL = List.of(f_256975_, f_256780_, f_257033_, f_256974_, f_256894_, GameData.registry(Registries.f_256808_).vanilla());

    public static Registry<?> byKey(ResourceKey<?> key) {
        for (Registry<?> r : ALL) if (((MappedRegistry<?>) r).key() == key) return r;
        return null;
    }
}
