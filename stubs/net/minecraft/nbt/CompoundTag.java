// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** A typed map; numbers keep their Java type, booleans are bytes as in the host. */
public class CompoundTag implements Tag {
    private final Map<String, Object> map = new LinkedHashMap<>();
    public boolean m_128441_(String k) { return map.containsKey(k); }
    public void m_128473_(String k) { map.remove(k); }
    private Number num(String k) { return map.get(k) instanceof Number n ? n : 0; }
    public void m_128350_(String k, float v) { map.put(k, v); }
    public float m_128457_(String k) { return num(k).floatValue(); }
    public void m_128379_(String k, boolean v) { map.put(k, (byte) (v ? 1 : 0)); }
    public boolean m_128471_(String k) { return num(k).byteValue() != 0; }
    public CompoundTag m_6426_() { CompoundTag c = new CompoundTag(); c.map.putAll(map); return c; }
    /**
     * Values print bare here (1.0 for a float, 1 for true), unlike the game's SNBT text, which
     * adds type suffixes such as 1.0f and 1b.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        map.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v instanceof int[] a ? java.util.Arrays.toString(a) : v));
        return b.append('}').toString();
    }
}
