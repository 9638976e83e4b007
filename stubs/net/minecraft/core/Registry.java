// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> entries = new LinkedHashMap<>();
    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }
    /**
     * Looks entries up by the key's location alone, whereas the game's registries look up the
     * whole resource key.
     */
    public Holder.Reference<T> m_246971_(ResourceKey<T> k) {
        Holder.Reference<T> h = entries.get(k.m_135782_());
        if (h == null) throw new IllegalStateException("Missing key in " + key.m_135782_() + ": " + k);
        return h;
    }
    public Holder.Reference<T> stubRegister(ResourceKey<T> k, T value) { Holder.Reference<T> h = new Holder.Reference<>(k, value); entries.put(k.m_135782_(), h); return h; }
    public void stubTag(TagKey<T> tag, ResourceKey<T> k) { Holder.Reference<T> h = entries.get(k.m_135782_()); if (h != null) h.tags.add(tag); }
}
