// Stand-in for Curios's ICuriosItemHandler (not the real library): only the members lwwwwmod uses.
package top.theillusivec4.curios.api.type.capability;

import com.google.common.collect.Multimap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Lets callers read a wearer's slot types, find worn stacks, add slot modifiers and tick them.
 */
public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();

    List<SlotResult> findCurios(Item item);

    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);

    default Optional<SlotResult> findFirstCurio(Item item) {
        return findCurios(item).stream().findFirst();
    }

    void addTransientSlotModifiers(Multimap<String, AttributeModifier> modifiers);

    void tick();
}
