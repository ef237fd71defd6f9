/*
 * Describes one kind of item magic. Each instance holds an id, a rune string, an optional
 * attribute supplier with its modifier operation, display settings, and one value range for each
 * of the four qualities. The factories build instances: basic ones are never exclusive and carry
 * no held effect, while exclusive ones may carry one. rollValue draws a number from the range for
 * a quality, and formatValue turns such a number into display text. Translation keys are all built
 * from the id.
 */
package com.norlatix.lwwwwmod.magic;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class MagicType {
    private final String id;
    private final String rune;
    private final boolean exclusive;
    @Nullable
    private final Supplier<Attribute> attribute;
    private final AttributeModifier.Operation operation;
    private final boolean percent;
    private final int decimals;
    /**
     * Filled by createRanges with one entry for each of the four listed qualities.
     */
    private final Map<MagicQuality, ValueRange> ranges;
    @Nullable
    private final HeldMagicEffect heldEffect;

    private MagicType(String id, String rune, boolean exclusive, @Nullable Supplier<Attribute> attribute, AttributeModifier.Operation operation, boolean percent, int decimals, Map<MagicQuality, ValueRange> ranges, @Nullable HeldMagicEffect heldEffect) {
        this.id = id;
        this.rune = rune;
        this.exclusive = exclusive;
        this.attribute = attribute;
        this.operation = operation;
        this.percent = percent;
        this.decimals = decimals;
        this.ranges = ranges;
        this.heldEffect = heldEffect;
    }

    public static MagicType basic(String id, String rune, Supplier<Attribute> attribute, AttributeModifier.Operation operation, boolean percent, int decimals, ValueRange common, ValueRange rare, ValueRange epic, ValueRange legendary) {
        return new MagicType(id, rune, false, attribute, operation, percent, decimals, createRanges(common, rare, epic, legendary), null);
    }

    public static MagicType exclusive(String id, String rune, Supplier<Attribute> attribute, AttributeModifier.Operation operation, boolean percent, int decimals, ValueRange common, ValueRange rare, ValueRange epic, ValueRange legendary, @Nullable HeldMagicEffect heldEffect) {
        return new MagicType(id, rune, true, attribute, operation, percent, decimals, createRanges(common, rare, epic, legendary), heldEffect);
    }

    private static Map<MagicQuality, ValueRange> createRanges(ValueRange common, ValueRange rare, ValueRange epic, ValueRange legendary) {
        EnumMap<MagicQuality, ValueRange> map = new EnumMap<>(MagicQuality.class);
        map.put(MagicQuality.COMMON, common);
        map.put(MagicQuality.RARE, rare);
        map.put(MagicQuality.EPIC, epic);
        map.put(MagicQuality.LEGENDARY, legendary);
        return map;
    }

    public String getId() { return this.id; }
    public String getRune() { return this.rune; }
    public boolean isExclusive() { return this.exclusive; }
    @Nullable
    public Attribute getAttribute() { return this.attribute == null ? null : this.attribute.get(); }
    public AttributeModifier.Operation getOperation() { return this.operation; }
    @Nullable
    public HeldMagicEffect getHeldEffect() { return this.heldEffect; }
    /**
     * For id "x" the keys are "magic.lwwwwmod.x", "magic.lwwwwmod.x.short" and
     * "magic.lwwwwmod.x.desc".
     */
    public String getTranslationKey() { return "magic.lwwwwmod." + this.id; }
    public String getShortTranslationKey() { return "magic.lwwwwmod." + this.id + ".short"; }
    public String getDescriptionKey() { return "magic.lwwwwmod." + this.id + ".desc"; }
    public Component getDisplayName() { return Component.m_237115_(this.getTranslationKey()); }
    public Component getShortName() { return Component.m_237115_(this.getShortTranslationKey()); }

    public double rollValue(MagicQuality quality, RandomSource random) {
        ValueRange range = this.ranges.get(quality);
        // A quality with no range yields 0.0 instead of failing.
        if (range == null) {
            return 0.0;
        }
        // Picks a point between min and max by scaling the random number across the span.
        double value = range.min() + random.m_188500_() * (range.max() - range.min());
        if (range.step() > 0.0) {
            // Snaps to the nearest multiple of step. For min 0.1, max 0.5, step 0.05 and a random
            // draw of 0.37, the value is 0.248, then 4.96 steps, which rounds to 5, giving 0.25.
            value = Math.round(value / range.step()) * range.step();
        }
        // The clamp is needed because snapping can leave the range. For min 0.12 and step 0.05,
        // values near min snap to 0.10, and the clamp returns 0.12.
        return Math.max(range.min(), Math.min(range.max(), value));
    }

    public String formatValue(double value) {
        // Percent values ignore decimals and always use one place, so 0.125 shows as "12.5%" and
        // 0.1 as "10%".
        if (this.percent) {
            return trim(value * 100.0, 1) + "%";
        }
        return trim(value, this.decimals);
    }

    private static String trim(double value, int decimals) {
        // Locale.ROOT keeps '.' as the separator, which the trimming below depends on. Negative
        // decimals count as 0.
        String s = String.format(Locale.ROOT, "%." + Math.max(0, decimals) + "f", value);
        // The dot check stops whole numbers like "100" from losing their zeros. "10.50" becomes
        // "10.5", and "10.0" becomes "10".
        if (s.contains(".")) {
            s = s.replaceAll("0+$", "");
            s = s.replaceAll("\\.$", "");
        }
        return s;
    }

    /**
     * min may equal max, which gives a fixed value. A step of zero or less is rejected at
     * construction.
     */
    public record ValueRange(double min, double max, double step) {
        public ValueRange {
            if (min > max) {
                throw new IllegalArgumentException("min must not be greater than max");
            }
            if (step <= 0.0) {
                throw new IllegalArgumentException("step must be positive");
            }
        }
    }

    @FunctionalInterface
    public interface HeldMagicEffect {
        void onHeldTick(Player player, MagicInstance instance);
    }
}
