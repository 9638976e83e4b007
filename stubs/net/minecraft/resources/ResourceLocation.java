// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String ns, path;
    public ResourceLocation(String ns, String path) { this.ns = ns; this.path = path; }
    /**
     * No characters are checked here, unlike the game, which throws ResourceLocationException for
     * an invalid namespace or path.
     */
    public ResourceLocation(String id) { int i = id.indexOf(':'); ns = i < 0 ? "minecraft" : id.substring(0, i); path = i < 0 ? id : id.substring(i + 1); }
    public String m_135827_() { return ns; }
    public String m_135815_() { return path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.ns.equals(ns) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * ns.hashCode() + path.hashCode(); }
    @Override public String toString() { return ns + ":" + path; }
    @Override public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
}
