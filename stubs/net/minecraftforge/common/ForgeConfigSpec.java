// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.*;
import java.nio.file.*;
import java.util.*;

/** A config spec: values by dotted path, loaded from and written to a TOML file with comments. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> groupComments;
    private final Config byPath = Config.inMemoryUniversal();
    private boolean loaded;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> groupComments) {
        this.values = values; this.groupComments = groupComments;
        for (ConfigValue<?> v : values) { v.spec = this; byPath.set(v.path, v); }
    }

    public boolean isLoaded() { return loaded; }
    /** get("a.b") returns the ConfigValue at that path. */
    public UnmodifiableConfig getValues() { return byPath.unmodifiable(); }

    /** Reads the file (values of the wrong type or out of range fall back to the default) and rewrites it when anything was corrected or missing. */
    public void stubLoad(Path file) {
        this.file = file;
        CommentedConfig in = null;
        if (Files.exists(file)) try (Reader r = Files.newBufferedReader(file)) { in = new TomlParser().parse(r); } catch (Exception ignored) {}
        boolean dirty = in == null;
        for (ConfigValue<?> v : values) {
            Object raw = in == null ? null : in.get(v.path), ok = raw == null ? null : v.accept(raw);
            if (ok == null) dirty = true;
            v.value = ok == null ? v.def : ok;
        }
        loaded = true;
        if (dirty) save();
    }

    public void save() {
        if (file == null) return;
        CommentedConfig out = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        for (ConfigValue<?> v : values) {
            out.set(v.path, v.value instanceof Enum<?> e ? e.name() : v.value);
            String range = v.range();
            if (v.comment != null || range != null) out.setComment(v.path, v.comment == null ? range : range == null ? v.comment : v.comment + "\n" + range);
        }
        groupComments.forEach(out::setComment);
        try (Writer w = Files.newBufferedWriter(file)) { new TomlWriter().write(out, w); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> groupComments = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) { comment = String.join("\n", lines); return this; }
        public Builder push(String name) { return push(List.of(name.split("\\."))); }
        public Builder push(List<String> names) {
            for (String n : names) path.add(n);
            if (comment != null) groupComments.put(List.copyOf(path), comment);
            comment = null; return this;
        }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) { for (int i = 0; i < count; i++) path.remove(path.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(String name, V v) {
            List<String> p = new ArrayList<>(path); p.addAll(List.of(name.split("\\.")));
            v.path = List.copyOf(p); v.comment = comment; comment = null; values.add(v); return v;
        }
        public BooleanValue define(String name, boolean defaultValue) { return add(name, new BooleanValue(defaultValue)); }
        public IntValue defineInRange(String name, int def, int min, int max) { return add(name, new IntValue(def, min, max)); }
        public DoubleValue defineInRange(String name, double def, double min, double max) { return add(name, new DoubleValue(def, min, max)); }
        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values), groupComments); }
    }

    public static class ConfigValue<T> {
        ForgeConfigSpec spec;
        List<String> path;
        String comment;
        final T def;
        Object value;

        ConfigValue(T def) { this.def = def; }
        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return (T) value;
        }
        public void set(T v) { value = v; }
        /** The file value as this value's type, or null when it does not fit. */
        Object accept(Object raw) { return def.getClass().isInstance(raw) ? raw : null; }
        String range() { return null; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> { BooleanValue(boolean def) { super(def); } }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;
        IntValue(int def, int min, int max) { super(def); this.min = min; this.max = max; }
        /**
         * A number out of range falls back to the default in this stub, whereas Forge's range
         * check clamps it to the nearer bound.
         */
        @Override Object accept(Object raw) { return raw instanceof Number n && n.doubleValue() == n.longValue() && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null; }
        @Override String range() { return "Range: " + min + " ~ " + max; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;
        DoubleValue(double def, double min, double max) { super(def); this.min = min; this.max = max; }
        @Override Object accept(Object raw) { return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null; }
        @Override String range() { return "Range: " + min + " ~ " + max; }
    }
}
