/*
 * Holds every magic type: seven basic attribute bonuses created and registered when the class
 * initializes, and four exclusive types that enter the lookup tables only once init() binds them
 * to specific items. BY_ID serves loading by id, ALL gives each type a stable index, BASIC is the
 * pool for random basic rolls, and EXCLUSIVE maps an item to the exclusive types it may roll. Both
 * roll methods draw uniformly using the caller's RandomSource.
 */
package com.norlatix.lwwwwmod.magic;

import com.norlatix.lwwwwmod.init.ItemInit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeMod;

import org.jetbrains.annotations.Nullable;

public final class MagicRegistry {
    /**
     * These collections must stay declared above the magic constants: static initializers run in
     * textual order, so they would still be null when registerBasic runs otherwise.
     */
    private static final List<MagicType> BASIC = new ArrayList<>();
    private static final List<MagicType> ALL = new ArrayList<>();
    /**
     * Contains basic types from class initialization, but exclusive types only after
     * registerExclusive, so loading saved exclusive magic requires init() to have run.
     */
    private static final Map<String, MagicType> BY_ID = new LinkedHashMap<>();
    /**
     * Keyed by Item, so exclusivity is per item rather than per stack; insertion order is kept.
     */
    private static final Map<Item, List<ExclusiveEntry>> EXCLUSIVE = new LinkedHashMap<>();

    public static final MagicType ATTACK_DAMAGE = registerBasic(MagicType.basic(
        "attack_damage",
        "攻",
        () -> Attributes.f_22281_,
        AttributeModifier.Operation.ADDITION,
        false,
        1,
        range(1.0, 2.0, 0.5),
        range(2.5, 4.0, 0.5),
        range(4.5, 6.0, 0.5),
        range(6.5, 9.0, 0.5)
    ));

    /**
     * Uses MULTIPLY_TOTAL, so amounts are fractions: under that operation 0.03 scales the total by
     * 1.03.
     */
    public static final MagicType ATTACK_SPEED = registerBasic(MagicType.basic(
        "attack_speed",
        "速",
        () -> Attributes.f_22283_,
        AttributeModifier.Operation.MULTIPLY_TOTAL,
        true,
        1,
        range(0.03, 0.06, 0.01),
        range(0.07, 0.10, 0.01),
        range(0.11, 0.15, 0.01),
        range(0.16, 0.22, 0.01)
    ));

    public static final MagicType ARMOR = registerBasic(MagicType.basic(
        "armor",
        "甲",
        () -> Attributes.f_22284_,
        AttributeModifier.Operation.ADDITION,
        false,
        0,
        range(1.0, 2.0, 1.0),
        range(3.0, 4.0, 1.0),
        range(5.0, 7.0, 1.0),
        range(8.0, 10.0, 1.0)
    ));

    public static final MagicType MAX_HEALTH = registerBasic(MagicType.basic(
        "max_health",
        "命",
        () -> Attributes.f_22276_,
        AttributeModifier.Operation.ADDITION,
        false,
        0,
        range(1.0, 2.0, 1.0),
        range(3.0, 4.0, 1.0),
        range(5.0, 7.0, 1.0),
        range(8.0, 12.0, 1.0)
    ));

    /**
     * The lambda defers ForgeMod.ENTITY_REACH.get() until the supplier is called, rather than
     * resolving it during class initialization.
     */
    public static final MagicType ENTITY_REACH = registerBasic(MagicType.basic(
        "entity_reach",
        "距",
        () -> ForgeMod.ENTITY_REACH.get(),
        AttributeModifier.Operation.ADDITION,
        false,
        2,
        range(0.25, 0.50, 0.25),
        range(0.75, 1.00, 0.25),
        range(1.25, 1.50, 0.25),
        range(1.75, 2.00, 0.25)
    ));

    public static final MagicType ATTACK_KNOCKBACK = registerBasic(MagicType.basic(
        "attack_knockback",
        "退",
        () -> Attributes.f_22282_,
        AttributeModifier.Operation.ADDITION,
        false,
        1,
        range(0.1, 0.3, 0.1),
        range(0.4, 0.6, 0.1),
        range(0.7, 1.0, 0.1),
        range(1.2, 1.5, 0.1)
    ));

    public static final MagicType MOVEMENT_SPEED = registerBasic(MagicType.basic(
        "movement_speed",
        "移",
        () -> Attributes.f_22279_,
        AttributeModifier.Operation.MULTIPLY_TOTAL,
        true,
        1,
        range(0.01, 0.03, 0.01),
        range(0.04, 0.06, 0.01),
        range(0.07, 0.09, 0.01),
        range(0.10, 0.14, 0.01)
    ));

    /**
     * Exclusive types carry a supplier returning null and all-zero ranges, and are not registered
     * here; they are added only through registerExclusive.
     */
    public static final MagicType FRAGMENT_CONTROL = MagicType.exclusive(
        "fragment_control",
        "碎",
        () -> null,
        AttributeModifier.Operation.ADDITION,
        false,
        0,
        range(0, 0, 1),
        range(0, 0, 1),
        range(0, 0, 1),
        range(0, 0, 1),
        null
    );

    public static final MagicType SOUL_REFORGE = MagicType.exclusive(
        "soul_reforge",
        "魂",
        () -> null,
        AttributeModifier.Operation.ADDITION,
        false,
        0,
        range(0, 0, 1),
        range(0, 0, 1),
        range(0, 0, 1),
        range(0, 0, 1),
        null
    );

    public static final MagicType BONE_ROT = MagicType.exclusive(
        "bone_rot",
        "病",
        () -> null,
        AttributeModifier.Operation.ADDITION,
        false,
        0,
        range(0, 0, 1),
        range(0, 0, 1),
        range(0, 0, 1),
        range(0, 0, 1),
        null
    );

    public static final MagicType ABYSS_WHISPER = MagicType.exclusive(
        "abyss_whisper",
        "蛊",
        () -> null,
        AttributeModifier.Operation.ADDITION,
        false,
        0,
        range(0, 0, 1),
        range(0, 0, 1),
        range(0, 0, 1),
        range(0, 0, 1),
        null
    );

    private MagicRegistry() {
    }

    /**
     * Each exclusive type is bound to two items, and the second binding is accepted because the
     * same instance is already in BY_ID and ALL. Must run after the ItemInit entries can be
     * resolved.
     */
    public static void init() {
        Item woodenBlade = ItemInit.NIGHTMARE_EDGE_WOODEN_BLADE.get();
        Item brokenBlade = ItemInit.NIGHTMARE_EDGE_BROKEN_BLADE.get();
        registerExclusive(FRAGMENT_CONTROL, woodenBlade);
        registerExclusive(FRAGMENT_CONTROL, brokenBlade);
        registerExclusive(SOUL_REFORGE, woodenBlade);
        registerExclusive(SOUL_REFORGE, brokenBlade);

        Item distortedMemory = ItemInit.DISTORTED_MEMORY.get();
        Item distortedMemorySpecial = ItemInit.DISTORTED_MEMORY_SPECIAL.get();
        registerExclusive(BONE_ROT, distortedMemory);
        registerExclusive(BONE_ROT, distortedMemorySpecial);
        registerExclusive(ABYSS_WHISPER, distortedMemory);
        registerExclusive(ABYSS_WHISPER, distortedMemorySpecial);
    }

    /**
     * A repeated id throws, so two basic types can never share a saved id.
     */
    private static MagicType registerBasic(MagicType magic) {
        MagicType previous = BY_ID.putIfAbsent(magic.getId(), magic);
        if (previous != null) {
            throw new IllegalStateException("Duplicate magic id: " + magic.getId());
        }
        BASIC.add(magic);
        ALL.add(magic);
        return magic;
    }

    /**
     * Rejects non-exclusive types; a repeated id is an error only when it belongs to a different
     * instance, and binding the same type to the same item twice changes nothing.
     */
    public static void registerExclusive(MagicType magic, Item weapon) {
        if (!magic.isExclusive()) {
            throw new IllegalArgumentException("Exclusive magic must be created with MagicType.exclusive(): " + magic.getId());
        }
        MagicType previous = BY_ID.putIfAbsent(magic.getId(), magic);
        if (previous != null && previous != magic) {
            throw new IllegalStateException("Duplicate magic id: " + magic.getId());
        }
        if (!ALL.contains(magic)) {
            ALL.add(magic);
        }
        List<ExclusiveEntry> entries = EXCLUSIVE.computeIfAbsent(weapon, key -> new ArrayList<>());
        for (ExclusiveEntry entry : entries) {
            if (entry.magic() == magic) {
                return;
            }
        }
        entries.add(new ExclusiveEntry(magic));
    }

    @Nullable
    public static MagicType byId(String id) {
        return BY_ID.get(id);
    }

    /**
     * Read-only views backed by the live lists, so later registrations show through.
     */
    public static List<MagicType> getBasicMagics() {
        return Collections.unmodifiableList(BASIC);
    }

    public static List<MagicType> getAllMagics() {
        return Collections.unmodifiableList(ALL);
    }

    /**
     * Basic types take indexes 0 to 6 in declaration order; exclusives follow in registration
     * order, 7 to 10 when init registers them first; an unregistered type gives -1.
     */
    public static int indexOf(MagicType magic) {
        return ALL.indexOf(magic);
    }

    /**
     * Out-of-range indexes, including the -1 from indexOf, give null.
     */
    @Nullable
    public static MagicType byIndex(int index) {
        if (index < 0 || index >= ALL.size()) {
            return null;
        }
        return ALL.get(index);
    }

    @Nullable
    public static MagicType rollExclusive(ItemStack weapon, RandomSource random) {
        List<ExclusiveEntry> entries = EXCLUSIVE.get(weapon.m_41720_());
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        List<MagicType> available = new ArrayList<>();
        for (ExclusiveEntry entry : entries) {
            if (!MagicData.hasMagic(weapon, entry.magic())) {
                available.add(entry.magic());
            }
        }
        if (available.isEmpty()) {
            return null;
        }
        return available.get(random.m_188503_(available.size()));
    }

    /**
     * Uniform pick over BASIC; the empty check throws instead of returning null.
     */
    public static MagicType rollBasicMagic(RandomSource random) {
        if (BASIC.isEmpty()) {
            throw new IllegalStateException("No basic magic registered");
        }
        return BASIC.get(random.m_188503_(BASIC.size()));
    }

    private static MagicType.ValueRange range(double min, double max, double step) {
        return new MagicType.ValueRange(min, max, step);
    }

    public record ExclusiveEntry(MagicType magic) {
    }
}
