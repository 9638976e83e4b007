// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/** The one pack here is the classpath: assets/<ns>/<path> or data/<ns>/<path>. */
public class MultiPackResourceManager implements ResourceManager {
    private final String root;
    /**
     * Takes only the pack type, where the host's manager is built from a list of packs.
     */
    public MultiPackResourceManager(PackType type) { root = type.getDirectory(); }
    private static ClassLoader loader() { ClassLoader l = Thread.currentThread().getContextClassLoader(); return l != null ? l : MultiPackResourceManager.class.getClassLoader(); }
    @Override public Optional<Resource> m_213713_(ResourceLocation id) {
        URL url = loader().getResource(root + "/" + id.m_135827_() + "/" + id.m_135815_());
        // Gives the class loader's first match, where the host asks its packs from the top down
        // and takes the first that holds the file.
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    /** Every file under <root>/<ns>/<dir>/ on the classpath (folders and jars), as ns:dir/... */
    public static Map<ResourceLocation, URL> stubScan(String root, String dir) {
        Map<ResourceLocation, URL> out = new TreeMap<>();
        try {
            for (URL base : Collections.list(loader().getResources(root))) {
                if (base.getProtocol().equals("file")) {
                    Path top = Path.of(base.toURI());
                    try (Stream<Path> files = Files.walk(top)) {
                        files.filter(Files::isRegularFile).forEach(f -> add(out, top.relativize(f).toString().replace('\\', '/'), dir, f));
                    }
                } else if (base.getProtocol().equals("jar")) {
                    String file = base.getPath().substring(5, base.getPath().indexOf("!/"));
                    try (JarFile jar = new JarFile(java.net.URLDecoder.decode(file, "UTF-8"))) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            JarEntry je = e.nextElement();
                            if (!je.isDirectory() && je.getName().startsWith(root + "/")) add(out, je.getName().substring(root.length() + 1), dir, new URL("jar:file:" + file + "!/" + je.getName()));
                        }
                    }
                }
            }
        } catch (Exception e) { throw new IllegalStateException("classpath scan of " + root, e); }
        return out;
    }
    private static void add(Map<ResourceLocation, URL> out, String rel, String dir, Object where) {
        int i = rel.indexOf('/');
        if (i < 0 || !rel.startsWith(dir + "/", i + 1)) return;
        try { out.putIfAbsent(new ResourceLocation(rel.substring(0, i), rel.substring(i + 1)), where instanceof Path p ? p.toUri().toURL() : (URL) where); }
        catch (IOException e) { throw new IllegalStateException(e); }
    }
}
