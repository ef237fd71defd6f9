// Stand-in for Curios's curio inventory (not the real library): the slots and stacks of one player.
// Slot types are those lwwwwmod names, one slot each (the slot data files are absent). Equipping through
// setStackInSlot asks canEquip/canUnequip, calls onEquip/onUnequip and applies the item's attribute and
// slot modifiers; tick() calls curioTick.
package top.theillusivec4.curios.api;

import com.google.common.collect.Multimap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Builds a wearer's slots as one stacks handler per slot type, kept in SLOT_TYPES order, so
 * searches walk types in that order and slots by index. The inner handlers share the wearer and
 * slot map with the outer inventory: context reads their render flags, and applyModifiers both
 * changes the wearer's attributes and resizes other slot types through SlotAttribute modifiers.
 */
final class CuriosInventory implements ICuriosItemHandler {
    private static final String[] SLOT_TYPES = {"back", "belt", "body", "bracelet", "charm", "hands", "head", "necklace", "ring"};
    private final LivingEntity entity;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    CuriosInventory(LivingEntity entity) {
        this.entity = entity;
        for (String id : SLOT_TYPES) curios.put(id, new StacksHandler(id, 1));
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        return curios;
    }

    private List<SlotResult> find(Predicate<ItemStack> filter) {
        List<SlotResult> found = new ArrayList<>();
        curios.forEach((id, handler) -> {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (!stack.m_41619_() && filter.test(stack)) found.add(new SlotResult(context(id, i), stack));
            }
        });
        return found;
    }

    @Override
    public List<SlotResult> findCurios(Item item) {
        return find(stack -> stack.m_41720_() == item);
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        return find(filter).stream().findFirst();
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Item item) {
        return findCurios(item).stream().findFirst();
    }

    @Override
    public void addTransientSlotModifiers(Multimap<String, AttributeModifier> modifiers) {
        modifiers.forEach((id, modifier) -> {
            ICurioStacksHandler handler = curios.get(id);
            if (handler != null) handler.addTransientModifier(modifier);
        });
    }

    @Override
    public void tick() {
        for (SlotResult result : find(stack -> stack.m_41720_() instanceof ICurioItem)) {
            ((ICurioItem) result.stack().m_41720_()).curioTick(result.slotContext(), result.stack());
        }
    }

    private SlotContext context(String id, int index) {
        NonNullList<Boolean> renders = curios.get(id).getRenders();
        // Contexts are never cosmetic because this stub keeps no cosmetic stacks, unlike Curios,
        // which holds cosmetic stacks alongside the regular ones.
        return new SlotContext(id, entity, index, false, index < renders.size() && renders.get(index));
    }

    private void applyModifiers(SlotContext ctx, ItemStack stack, boolean add) {
        Set<String> resized = new HashSet<>();
        CuriosApi.getAttributeModifiers(ctx, CuriosApi.getSlotUuid(ctx), stack).forEach((attribute, modifier) -> {
            if (attribute instanceof SlotAttribute slot) {
                ICurioStacksHandler handler = curios.get(slot.getIdentifier());
                if (handler == null) return;
                if (add) handler.addTransientModifier(modifier); else handler.removeModifier(modifier.m_22209_());
                resized.add(slot.getIdentifier());
            } else {
                applyAttribute(attribute, modifier, add);
            }
        });
        for (String id : resized) curios.get(id).update();
    }

    private void applyAttribute(Attribute attribute, AttributeModifier modifier, boolean add) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) return;
        instance.m_22120_(modifier.m_22209_());
        if (add) instance.m_22118_(modifier);
    }

    private final class StacksHandler implements ICurioStacksHandler {
        private final String identifier;
        private final int baseSize;
        private final List<ItemStack> stacks = new ArrayList<>();
        private final NonNullList<Boolean> renders = NonNullList.m_122780_(0, true);
        private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
        private final Set<AttributeModifier> permanentModifiers = new HashSet<>();
        private final Set<AttributeModifier> cachedModifiers = new HashSet<>();
        private final IDynamicStackHandler dynamicStacks = new IDynamicStackHandler() {
            @Override
            public int getSlots() {
                return stacks.size();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return stacks.get(slot);
            }

            @Override
            public void setStackInSlot(int slot, ItemStack stack) {
                ItemStack old = stacks.get(slot);
                SlotContext ctx = context(identifier, slot);
                // Unlike Curios, whose stack handler simply stores the stack and whose tick
                // handler applies modifiers and calls the equip hooks, this setter refuses a
                // change when canUnequip or canEquip says no and does the rest at once.
                if (!old.m_41619_() && old.m_41720_() instanceof ICurioItem curio && !curio.canUnequip(ctx, old)) return;
                if (!stack.m_41619_() && stack.m_41720_() instanceof ICurioItem curio && !curio.canEquip(ctx, stack)) return;
                stacks.set(slot, stack);
                if (!old.m_41619_()) {
                    applyModifiers(ctx, old, false);
                    if (old.m_41720_() instanceof ICurioItem curio) curio.onUnequip(ctx, stack, old);
                }
                if (!stack.m_41619_()) {
                    applyModifiers(ctx, stack, true);
                    if (stack.m_41720_() instanceof ICurioItem curio) curio.onEquip(ctx, old, stack);
                }
            }
        };

        StacksHandler(String identifier, int baseSize) {
            this.identifier = identifier;
            this.baseSize = baseSize;
            resize(baseSize);
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return dynamicStacks;
        }

        @Override
        public int getSlots() {
            return stacks.size();
        }

        @Override
        public NonNullList<Boolean> getRenders() {
            return renders;
        }

        @Override
        public Map<UUID, AttributeModifier> getModifiers() {
            return modifiers;
        }

        @Override
        public Set<AttributeModifier> getPermanentModifiers() {
            return permanentModifiers;
        }

        @Override
        public Set<AttributeModifier> getCachedModifiers() {
            return cachedModifiers;
        }

        @Override
        public void addTransientModifier(AttributeModifier modifier) {
            AttributeModifier old = modifiers.put(modifier.m_22209_(), modifier);
            if (old != null) cachedModifiers.remove(old);
            cachedModifiers.add(modifier);
        }

        @Override
        public void removeModifier(UUID uuid) {
            AttributeModifier old = modifiers.remove(uuid);
            if (old != null) cachedModifiers.remove(old);
        }

        @Override
        public void update() {
            double size = baseSize;
            for (AttributeModifier m : modifiers.values()) {
                if (m.m_22217_() == AttributeModifier.Operation.ADDITION) size += m.m_22218_();
            }
            double base = size;
            for (AttributeModifier m : modifiers.values()) {
                if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) size += base * m.m_22218_();
            }
            for (AttributeModifier m : modifiers.values()) {
                if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) size *= 1 + m.m_22218_();
            }
            resize(Math.max(0, (int) size));
        }

        private void resize(int size) {
            while (stacks.size() < size) {
                stacks.add(ItemStack.f_41583_);
                renders.add(true);
            }
            while (stacks.size() > size) {
                int last = stacks.size() - 1;
                ItemStack removed = stacks.get(last);
                if (!removed.m_41619_()) {
                    SlotContext ctx = context(identifier, last);
                    applyModifiers(ctx, removed, false);
                    if (removed.m_41720_() instanceof ICurioItem curio) curio.onUnequip(ctx, ItemStack.f_41583_, removed);
                    entity.m_19983_(removed);
                }
                stacks.remove(last);
                renders.remove(last);
            }
        }
    }
}
