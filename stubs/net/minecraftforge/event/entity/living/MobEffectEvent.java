// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effect;

    public MobEffectEvent(LivingEntity entity, MobEffectInstance effect) { super(entity); this.effect = effect; }
    public MobEffectInstance getEffectInstance() { return effect; }

    /** Result DENY refuses the effect, DEFAULT applies it normally, ALLOW applies it. */
    public static class Applicable extends MobEffectEvent { public Applicable(LivingEntity entity, MobEffectInstance effect) { super(entity, effect); } }
    public static class Remove extends MobEffectEvent { public Remove(LivingEntity entity, MobEffectInstance effect) { super(entity, effect); } }
    public static class Expired extends MobEffectEvent { public Expired(LivingEntity entity, MobEffectInstance effect) { super(entity, effect); } }

    public static class Added extends MobEffectEvent {
        private final MobEffectInstance old; private final Entity source;
        /**
         * old and source have no getters here, unlike Forge's getOldEffectInstance and
         * getEffectSource.
         */
        public Added(LivingEntity entity, MobEffectInstance old, MobEffectInstance added, Entity source) { super(entity, added); this.old = old; this.source = source; }
    }
}
