// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A typed map; numbers keep their Java type, booleans are bytes as in the host. */
public class CompoundTag implements Tag {
    private final Map<String, Object> map = new LinkedHashMap<>();
    @Override public byte getId() { return 10; }
    private static byte id(Object v) {
        return v instanceof Byte ? 1 : v instanceof Short ? 2 : v instanceof Integer ? 3 : v instanceof Long ? 4 : v instanceof Float ? 5
            : v instanceof Double ? 6 : v instanceof String ? (byte) 8 : v instanceof Tag t ? t.getId() : v instanceof int[] ? (byte) 11 : 0;
    }
    public Set<String> getAllKeys() { return map.keySet(); }
    public boolean m_128441_(String k) { return map.containsKey(k); }
    public boolean contains(String k, int type) { Object v = map.get(k); if (v == null) return false; byte id = id(v); return id == type || type == 99 && id >= 1 && id <= 6; }
    public void m_128473_(String k) { map.remove(k); }
    private Number num(String k) { return map.get(k) instanceof Number n ? n : 0; }
    public void m_128350_(String k, float v) { map.put(k, v); }
    public float m_128457_(String k) { return num(k).floatValue(); }
    public void m_128379_(String k, boolean v) { map.put(k, (byte) (v ? 1 : 0)); }
    public boolean m_128471_(String k) { return num(k).byteValue() != 0; }
    public void putInt(String k, int v) { map.put(k, v); }
    public int getInt(String k) { return num(k).intValue(); }
    public void putLong(String k, long v) { map.put(k, v); }
    public long getLong(String k) { return num(k).longValue(); }
    public void putDouble(String k, double v) { map.put(k, v); }
    public double getDouble(String k) { return num(k).doubleValue(); }
    public void putString(String k, String v) { map.put(k, v); }
    public String getString(String k) { return map.get(k) instanceof String s ? s : ""; }
    public void putUUID(String k, UUID v) { map.put(k, new int[] {(int) (v.getMostSignificantBits() >> 32), (int) v.getMostSignificantBits(), (int) (v.getLeastSignificantBits() >> 32), (int) v.getLeastSignificantBits()}); }
    public boolean hasUUID(String k) { return map.get(k) instanceof int[] a && a.length == 4; }
    public UUID getUUID(String k) { int[] a = (int[]) map.get(k); return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL); }
    public void put(String k, Tag v) { map.put(k, v); }
    public Tag get(String k) { return map.get(k) instanceof Tag t ? t : null; }
    public CompoundTag getCompound(String k) { return map.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    public boolean isEmpty() { return map.isEmpty(); }
    @Override public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        map.forEach((k, v) -> c.map.put(k, v instanceof Tag t ? t.copy() : v instanceof int[] a ? a.clone() : v));
        return c;
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        map.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v instanceof int[] a ? java.util.Arrays.toString(a) : v));
        return b.append('}').toString();
    }
}
