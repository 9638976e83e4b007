// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();
    boolean m_203565_(ResourceKey<T> key);
    boolean m_203656_(TagKey<T> tag);

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key; private final T value; final Set<TagKey<T>> tags = new HashSet<>();
        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
        @Override public T m_203334_() { return value; }
        @Override public boolean m_203565_(ResourceKey<T> k) { return key == k; }
        @Override public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }
        /**
         * Prints only the key's location, whereas the game prints the whole key and the value.
         */
        @Override public String toString() { return "Reference{" + key.m_135782_() + "}"; }
    }
}
