// Stand-in for Curios's ICurioStacksHandler (not the real library): only the members lwwwwmod uses.
package top.theillusivec4.curios.api.type.inventory;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Exposes a slot type's stacks, render flags and size-changing modifiers.
 */
public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    int getSlots();

    NonNullList<Boolean> getRenders();

    Map<UUID, AttributeModifier> getModifiers();

    Set<AttributeModifier> getPermanentModifiers();

    Set<AttributeModifier> getCachedModifiers();

    void addTransientModifier(AttributeModifier modifier);

    void removeModifier(UUID uuid);

    void update();
}
