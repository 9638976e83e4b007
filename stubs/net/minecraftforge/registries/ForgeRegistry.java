// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.registries;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

/** A registry: values keyed by ResourceLocation, in registration order. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> ALL = new LinkedHashMap<>();
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) { this.name = name; ALL.put(name, this); }

    /** The registry of that name, made empty when no registry has it yet. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> named(ResourceLocation name) {
        ForgeRegistry<?> r = ALL.get(name);
        return r != null ? (ForgeRegistry<V>) r : new ForgeRegistry<>(name);
    }
    /** Every registry (the standard ones first). */
    public static synchronized List<ForgeRegistry<?>> all() { ForgeRegistries.ITEMS.getClass(); return List.copyOf(ALL.values()); }

    /**
     * This stub never locks a registry, so registering works at any time, unlike Forge, which
     * refuses new entries once a registry is frozen.
     */
    @Override public void register(ResourceLocation key, V value) {
        if (values.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        values.put(key, value); keys.put(value, key);
    }
    /**
     * A key that is not registered gives null here, unlike Forge, whose item registry returns its
     * default entry (air).
     */
    @Override public V getValue(ResourceLocation key) { return values.get(key); }
    @Override public ResourceLocation getKey(V value) { return keys.get(value); }
    @Override public Collection<V> getValues() { return Collections.unmodifiableCollection(values.values()); }
}
