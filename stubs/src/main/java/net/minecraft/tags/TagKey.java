// Stand-in for Minecraft's TagKey (not the game's code): only the members lwwwwmod uses.
package net.minecraft.tags;

import java.util.Objects;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    public final ResourceKey<? extends Registry<T>> f_203867_;
    public final ResourceLocation f_203868_;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { f_203867_ = registry; f_203868_ = location; }

    /**
     * Makes a new object on each call, unlike Minecraft, which interns tag keys so that equal ones
     * are the same instance; compare keys with equals, not ==.
     */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }

    public ResourceLocation m_203868_() { return f_203868_; }

    @Override
    public boolean equals(Object o) { return o instanceof TagKey<?> k && k.f_203867_.equals(f_203867_) && k.f_203868_.equals(f_203868_); }

    @Override
    public int hashCode() { return Objects.hash(f_203867_, f_203868_); }

    @Override
    public String toString() { return "TagKey[" + f_203867_.m_135782_() + " / " + f_203868_ + "]"; }
}
