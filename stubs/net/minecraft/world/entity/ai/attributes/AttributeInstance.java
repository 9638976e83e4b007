// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute; private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new java.util.HashSet<>();
    public AttributeInstance(Attribute attribute) { this.attribute = attribute; base = attribute.getDefaultValue(); }
    public double getBaseValue() { return base; }
    /**
     * The host marks the instance dirty here so the change reaches clients; this stub keeps no
     * dirty state and recomputes the value on every read.
     */
    public void setBaseValue(double v) { base = v; }
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
    public void m_22118_(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.getId(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }
    /** Added and saved with the entity. */
    public void m_22125_(AttributeModifier m) { m_22118_(m); permanent.add(m.getId()); }
    public void m_22120_(UUID id) { modifiers.remove(id); permanent.remove(id); }
    /** Base plus additions, then times (1 + the base multipliers), then times each total multiplier, clamped. */
    public double m_22135_() {
        double v = base;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.ADDITION) v += m.m_22218_();
        double r = v;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) r += v * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) r *= 1 + m.m_22218_();
        return attribute.sanitizeValue(r);
    }
    /** Stand-in: what the host saves and loads again: the base and the permanent modifiers. */
    public void stubSaveTo(AttributeInstance dst) { dst.base = base; for (UUID id : permanent) dst.m_22125_(modifiers.get(id)); }
    /** Stand-in: copies base and modifiers (for the client copy). */
    public void stubCopyTo(AttributeInstance dst) { dst.base = base; dst.modifiers.clear(); dst.modifiers.putAll(modifiers); dst.permanent.clear(); dst.permanent.addAll(permanent); }
}
