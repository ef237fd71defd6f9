// Stand-in for Forge's ForgeConfigSpec (not the real library): only the members lwwwwmod uses. Values hold their
// defaults until the host loads the config (load) or the mod sets them.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Values live only in memory here, with no config file behind them, whereas Forge's spec reads
 * from and writes to a loaded config file.
 */
public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** Loads values by dotted path ("section.key"); values that do not fit keep their default. */
    public void load(Map<String, Object> data) {
        values.values().forEach(ConfigValue::reset);
        data.forEach((path, v) -> {
            ConfigValue<?> cv = values.get(path);
            if (cv != null) {
                cv.accept(v);
            }
        });
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * The comment is ignored here, whereas Forge's builder attaches it to the next defined
         * value and writes it into the config file.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            // Popping with no section pushed throws IndexOutOfBoundsException here, whereas Forge
            // throws IllegalArgumentException.
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            value.path = String.join(".", path) + (path.isEmpty() ? "" : ".") + name;
            values.put(value.path, value);
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(name, new ConfigValue<>(defaultValue, v -> v != null && defaultValue.getClass().isInstance(v)));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public <T> ConfigValue<T> defineInList(String name, T defaultValue, Collection<? extends T> acceptable) {
            return add(name, new ConfigValue<>(defaultValue, acceptable::contains));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(name, new ConfigValue<>(defaultValue, v -> v instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(name, new LongValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T o = consumer.apply(this);
            return Pair.of(o, build());
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new LinkedHashMap<>(values));
        }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;
        String path;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /**
         * Gives the dotted path as one string, such as "section.key", whereas Forge's getPath
         * gives a list of the path's parts.
         */
        public String getPath() {
            return path;
        }

        /**
         * Changes only this in-memory field, which the next load resets, whereas Forge writes the
         * value into the loaded config.
         */
        public void set(T value) {
            this.value = value;
        }

        void reset() {
            value = defaultValue;
        }

        @SuppressWarnings("unchecked")
        void accept(Object raw) {
            Object v = convert(raw);
            if (v != null && validator.test(v)) {
                value = (T) v;
            }
        }

        Object convert(Object raw) {
            return raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, v -> v instanceof Boolean);
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof String s && (s.equals("true") || s.equals("false")) ? Boolean.valueOf(s) : raw;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number n && n.doubleValue() == n.intValue() ? (Object) n.intValue() : raw;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(long defaultValue, long min, long max) {
            super(defaultValue, v -> v instanceof Long l && l >= min && l <= max);
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number n && n.doubleValue() == n.longValue() ? (Object) n.longValue() : raw;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, v -> v instanceof Double d && d >= min && d <= max);
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number n ? (Object) n.doubleValue() : raw;
        }
    }
}
