// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.fml;

import java.io.*;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import java.util.stream.Stream;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/** The stand-in's mod loader, driven by the example host. */
public final class ModLoader {
    private static final List<FMLJavaModLoadingContext> MODS = new ArrayList<>();
    private static final Set<ModConfig> LOADED = new HashSet<>();
    private static FMLJavaModLoadingContext current;
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;", SUB = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    public static FMLJavaModLoadingContext current() { return current; }

    /** Constructs the @Mod(modId) class and registers its @Mod.EventBusSubscriber classes for this dist; returns its mod bus. */
    public static IEventBus load(String modId) {
        for (FMLJavaModLoadingContext m : MODS) if (m.getActiveNamespace().equals(modId)) return m.getModEventBus();
        ClassLoader cl = ModLoader.class.getClassLoader();
        List<String> marked = new ArrayList<>();
        // Candidate classes are found by searching raw class bytes for the annotation descriptors,
        // unlike Forge, which reads mods.toml and its annotation scan data.
        for (Path root : roots()) scan(root, marked);
        Class<?> modClass = null; List<Class<?>> subscribers = new ArrayList<>();
        for (String name : marked) {
            Class<?> c;
            try { c = Class.forName(name, false, cl); } catch (ClassNotFoundException | LinkageError e) { continue; }
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClass = c;
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s != null && (s.modid().isEmpty() || s.modid().equals(modId)) && Arrays.asList(s.value()).contains(FMLEnvironment.dist)) subscribers.add(c);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class on the class path");
        IEventBus bus = new EventBus();
        current = new FMLJavaModLoadingContext(modId, bus);
        MODS.add(current);
        try { modClass.getDeclaredConstructor().newInstance(); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot construct " + modClass, e.getCause() != null ? e.getCause() : e); }
        for (Class<?> c : subscribers) {
            try { Class.forName(c.getName(), true, cl); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
            (c.getAnnotation(Mod.EventBusSubscriber.class).bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(c);
        }
        return bus;
    }

    /** Posts RegisterEvent for every registry on each mod bus, so DeferredRegisters fill their RegistryObjects. */
    public static void fireRegistries() { for (ForgeRegistry<?> r : ForgeRegistry.all()) postModBus(new RegisterEvent(r)); }

    /** Loads each registered, not yet loaded config from configDir (written with defaults when absent) and posts ModConfigEvent.Loading. */
    public static void loadConfigs(Path configDir) {
        try { Files.createDirectories(configDir); } catch (IOException e) { throw new UncheckedIOException(e); }
        for (FMLJavaModLoadingContext mod : MODS)
            for (ModConfig c : List.copyOf(((ModLoadingContext) mod).configs)) if (LOADED.add(c)) {
                // Every config type, SERVER included, is stored in configDir here; Forge keeps
                // SERVER configs in each world's serverconfig folder.
                c.getSpec().stubLoad(configDir.resolve(c.getFileName()));
                mod.getModEventBus().post(new ModConfigEvent.Loading(c));
            }
    }

    /** Posts a lifecycle event on every mod bus, then runs the work it queued. */
    public static void postModBus(Event event) {
        for (FMLJavaModLoadingContext mod : MODS) mod.getModEventBus().post(event);
        if (event instanceof ParallelDispatchEvent p) p.stubRunWork();
    }

    // Folders on the class path, and jars holding META-INF/mods.toml (a manifest Class-Path is followed).
    private static List<Path> roots() {
        List<Path> out = new ArrayList<>(); Deque<Path> todo = new ArrayDeque<>();
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) if (!e.isEmpty()) todo.add(Paths.get(e));
        // The roots holding a mods.toml as this class loader sees them (mvn exec:java does not set java.class.path).
        try { for (URL u : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            String s = u.toString(); todo.add(s.startsWith("jar:") ? Paths.get(URI.create(s.substring(4, s.indexOf("!/")))) : Paths.get(u.toURI()).getParent().getParent());
        } } catch (IOException | URISyntaxException | IllegalArgumentException ignored) {}
        Set<Path> seen = new HashSet<>();
        while (!todo.isEmpty()) {
            Path p = todo.poll().toAbsolutePath().normalize();
            if (!seen.add(p) || !Files.exists(p)) continue;
            if (Files.isDirectory(p)) { out.add(p); continue; }
            try (JarFile jar = new JarFile(p.toFile())) {
                if (jar.getEntry("META-INF/mods.toml") != null) out.add(p);
                Manifest mf = jar.getManifest();
                String cp = mf == null ? null : mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                if (cp != null) for (String t : cp.trim().split("\\s+"))
                    todo.add(t.startsWith("file:") ? Paths.get(URI.create(t)) : p.resolveSibling(t));
            } catch (IOException | IllegalArgumentException ignored) {}
        }
        return out;
    }

    // Names of the classes whose constant pool names @Mod or @Mod.EventBusSubscriber.
    private static void scan(Path root, List<String> marked) {
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
                        if (marks(Files.readAllBytes(f))) marked.add(className(root.relativize(f).toString().replace(File.separatorChar, '/')));
                }
            } else try (JarFile jar = new JarFile(root.toFile())) {
                for (JarEntry e : Collections.list(jar.entries()))
                    if (e.getName().endsWith(".class")) try (InputStream in = jar.getInputStream(e)) { if (marks(in.readAllBytes())) marked.add(className(e.getName())); }
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private static boolean marks(byte[] b) { String s = new String(b, StandardCharsets.ISO_8859_1); return s.contains(MOD) || s.contains(SUB); }
    private static String className(String path) { return path.substring(0, path.length() - 6).replace('/', '.'); }
}
