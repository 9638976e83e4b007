// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect; private int duration, amplifier; private boolean ambient, visible, showIcon;
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) { this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible; this.showIcon = showIcon; }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffectInstance o) { this(o.effect, o.duration, o.amplifier, o.ambient, o.visible, o.showIcon); }
    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_19571_() { return ambient; }
    public boolean m_19572_() { return visible; }
    public boolean m_19575_() { return showIcon; }
    public boolean isInfinite() { return duration == -1; }
    /** Takes the other's values when it is stronger, or as strong and longer; true when changed. */
    public boolean update(MobEffectInstance o) {
        // Keeps no hidden effect, where the host stores a weaker but longer one to resume later;
        // the host also takes ambient, visible and icon changes from a weaker or equal update.
        if (o.amplifier < amplifier || o.amplifier == amplifier && !o.isInfinite() && (isInfinite() || o.duration <= duration)) return false;
        duration = o.duration; amplifier = o.amplifier; ambient = o.ambient; visible = o.visible; showIcon = o.showIcon;
        return true;
    }
    /** One tick: applies the effect when due and counts down; false once it has run out. */
    public boolean tick(LivingEntity entity) {
        if (duration == 0) return false;
        if (effect.m_6584_(isInfinite() ? 1 : duration, amplifier)) effect.m_6742_(entity, amplifier);
        if (!isInfinite()) duration--;
        return duration != 0;
    }
    @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
