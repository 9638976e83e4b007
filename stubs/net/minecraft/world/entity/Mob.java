// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); stubAttribute(Attributes.f_22281_, 2.0); stubAttribute(Attributes.FOLLOW_RANGE, 16.0); }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity t) { target = t; }
    /** A melee hit with the attack damage attribute. */
    public boolean doHurtTarget(Entity t) { return t.m_6469_(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.f_22281_)); }
}
