// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/**
 * Only four effects exist here and none is registered; each gets its description id set directly,
 * unlike Minecraft's full registered set.
 */
public final class MobEffects {
    private static MobEffect reg(String id, MobEffect e) { e.stubDescriptionId = "effect.minecraft." + id; return e; }
    private static MobEffect plain(String id, MobEffectCategory c, int color) { return reg(id, new MobEffect(c, color)); }
    /** Acts every (base >> amplifier) ticks. */
    private static boolean every(int base, int duration, int amplifier) { int k = base >> amplifier; return k <= 0 || duration % k == 0; }
    public static final MobEffect f_19611_ = plain("night_vision", MobEffectCategory.BENEFICIAL, 0x1F1FA1);
    public static final MobEffect f_19605_ = reg("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB) {
        @Override public void m_6742_(LivingEntity e, int amp) { if (e.m_21223_() < e.m_21233_()) e.m_5634_(1.0F); }
        @Override public boolean m_6584_(int d, int amp) { return every(50, d, amp); }
    });
    public static final MobEffect f_19614_ = reg("poison", new MobEffect(MobEffectCategory.HARMFUL, 0x4E9331) {
        @Override public void m_6742_(LivingEntity e, int amp) { if (e.m_21223_() > 1.0F) e.m_6469_(e.damageSources().magic(), 1.0F); }
        @Override public boolean m_6584_(int d, int amp) { return every(25, d, amp); }
    });
    public static final MobEffect f_19607_ = plain("fire_resistance", MobEffectCategory.BENEFICIAL, 0xE49A3A);
}
