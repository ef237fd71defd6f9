// Stand-in for Minecraft's Holder (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();

    default T get() { return m_203334_(); }

    default java.util.Optional<ResourceKey<T>> m_203543_() { return java.util.Optional.empty(); }

    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().filter(key::equals).isPresent(); }
    default boolean m_203656_(net.minecraft.tags.TagKey<T> tag) { return this instanceof Reference<T> r && r.tags.contains(tag); }

    static <T> Holder<T> m_205709_(T value) { return new Direct<>(value); }

    record Direct<T>(T m_203334_) implements Holder<T> {}

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        /**
         * Callers add tags to this public set directly; in Minecraft a reference's tags are
         * private and set by its registry when tags load.
         */
        public final java.util.Set<net.minecraft.tags.TagKey<T>> tags = new java.util.HashSet<>();

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        @Override public java.util.Optional<ResourceKey<T>> m_203543_() { return java.util.Optional.of(key); }
        @Override public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }
        void bind(T value) { this.value = value; }
    }
}
