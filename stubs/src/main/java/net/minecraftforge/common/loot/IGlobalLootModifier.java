// Stand-in for Forge's IGlobalLootModifier (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    /** Conditions read from data; the stand-in reads only an empty list. */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = Codec.of(c -> List.of(), o -> {
        if (o instanceof List<?> l && l.isEmpty()) {
            return new LootItemCondition[0];
        }
        throw new IllegalArgumentException("Loot conditions are not read by the stand-in: " + o);
    });

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
