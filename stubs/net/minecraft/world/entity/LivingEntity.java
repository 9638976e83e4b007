// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.tags.DamageTypeTags;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    public int f_20919_, f_20916_;
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    /** Movement input (strafe, forward) and the jump key, set by whoever drives the entity. */
    public float xxa, zza;
    public boolean jumping;
    protected float lastHurt;
    protected boolean dead;
    private float health, absorption;
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Attribute a : new Attribute[] {Attributes.f_22276_, Attributes.MOVEMENT_SPEED, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.KNOCKBACK_RESISTANCE})
            attributes.put(a, new AttributeInstance(a));
        health = m_21233_();
    }
    /** Stand-in: gives this entity the attribute with the base value (subclass constructors). */
    protected void stubAttribute(Attribute a, double base) { attributes.computeIfAbsent(a, AttributeInstance::new).setBaseValue(base); if (a == Attributes.f_22276_) health = (float) base; }
    public AttributeInstance m_21051_(Attribute a) { return attributes.get(a); }
    /**
     * A missing attribute gives 0 here, unlike the host's attribute map, which throws for an
     * attribute the entity does not have.
     */
    public double getAttributeValue(Attribute a) { AttributeInstance i = attributes.get(a); return i == null ? 0 : i.m_22135_(); }

    // Health
    public float m_21223_() { return health; }
    public float m_21233_() { return (float) getAttributeValue(Attributes.f_22276_); }
    public void m_21153_(float h) { health = Mth.m_14036_(h, 0, m_21233_()); }
    public float m_6103_() { return absorption; }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0; }
    public void m_5634_(float amount) {
        LivingHealEvent e = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(e)) return;
        // No check that the event's amount is positive, so a negative heal lowers health here; the
        // host returns when the amount is zero or less.
        if (health > 0) m_21153_(health + e.getAmount());
    }

    /** The host's order: attack event, invulnerability frames, hurt event, absorption, damage event, health, knockback, death. */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (level.f_46443_ || m_213877_() || isDeadOrDying()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (stubInvulnerableTo(source)) return false;
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) return false;
        boolean fresh = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount; fresh = false;
        } else {
            lastHurt = amount; f_19802_ = 20;
            actuallyHurt(source, amount);
            f_20916_ = 10;
        }
        Entity attacker = source.m_7640_() != null ? source.m_7640_() : source.m_7639_();
        if (fresh && attacker != null && attacker != this) {
            knockback(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
            f_19864_ = true;
        }
        if (isDeadOrDying()) die(source);
        return true;
    }
    protected boolean stubInvulnerableTo(DamageSource source) { return false; }
    /**
     * Armour, toughness and enchantment protection never reduce the amount here, unlike the host,
     * which applies them between the hurt event and absorption.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        float left = Math.max(amount - absorption, 0);
        absorption -= amount - left;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, left);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        if (damage.getAmount() != 0) m_21153_(health - damage.getAmount());
    }
    public void knockback(double strength, double dx, double dz) {
        strength *= 1 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        Vec3 m = m_20184_(), push = new Vec3(dx, 0, dz).m_82541_().m_82490_(strength);
        setDeltaMovement(m.f_82479_ / 2 - push.f_82479_, onGround ? Math.min(0.4, m.f_82480_ / 2 + strength) : m.f_82480_, m.f_82481_ / 2 - push.f_82481_);
    }
    public void die(DamageSource source) {
        // Only the flag is set here; the host's death also drops loot and experience and credits
        // the killer.
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
    }
    /**
     * The host also applies the fall damage multiplier, Jump Boost and Forge's fall event, all of
     * which are left out here.
     */
    @Override protected void causeFallDamage(float distance) { int d = (int) Math.ceil(distance - 3); if (d > 0) m_6469_(damageSources().fall(), d); }

    // Effects
    public boolean m_147207_(MobEffectInstance e, Entity source) {
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, e);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == Event.Result.DENY) return false;
        MobEffectInstance old = effects.get(e.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, e, source));
        if (old == null) { effects.put(e.m_19544_(), e); e.m_19544_().addAttributeModifiers(this, e.m_19564_()); return true; }
        if (!old.update(e)) return false;
        e.m_19544_().addAttributeModifiers(this, old.m_19564_());
        return true;
    }
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance e = effects.get(effect);
        if (e == null || MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, e))) return false;
        effects.remove(effect); effect.removeAttributeModifiers(this);
        return true;
    }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }
    protected void tickEffects() {
        for (MobEffectInstance e : new ArrayList<>(effects.values())) {
            if (effects.get(e.m_19544_()) != e || e.tick(this)) continue;
            MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, e));
            if (effects.remove(e.m_19544_(), e)) e.m_19544_().removeAttributeModifiers(this);
        }
    }

    // Equipment: a held sword and worn armour add their attribute modifiers, as in the host.
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    /**
     * The item's modifiers apply at once, under one name-based id per slot; the host applies
     * equipment changes on its next tick, and a sword there also lowers attack speed.
     */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
        UUID id = UUID.nameUUIDFromBytes(("stand-in equipment " + slot).getBytes());
        for (AttributeInstance i : attributes.values()) i.m_22120_(id);
        if (stack.m_41720_() instanceof SwordItem s && slot == EquipmentSlot.MAINHAND) addItemModifier(Attributes.f_22281_, id, s.getDamage());
        if (stack.m_41720_() instanceof ArmorItem a && a.m_40402_() == slot) { addItemModifier(Attributes.ARMOR, id, a.getDefense()); addItemModifier(Attributes.ARMOR_TOUGHNESS, id, a.getToughness()); }
    }
    private void addItemModifier(Attribute a, UUID id, double amount) { AttributeInstance i = attributes.get(a); if (i != null && amount != 0) i.m_22118_(new AttributeModifier(id, "Item modifier", amount, AttributeModifier.Operation.ADDITION)); }
    public int getArmorValue() { return Mth.floor(getAttributeValue(Attributes.ARMOR)); }

    // Ticking and movement
    @Override public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        f_20884_ = f_20883_; f_20886_ = f_20885_;
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        if (!level.f_46443_) {
            airTick();
            tickEffects();
            if (health > m_21233_()) health = m_21233_();
            if (isDeadOrDying() && ++f_20919_ >= 20 && !stubStaysWhenDead()) m_142687_(RemovalReason.KILLED);
        }
        if (stubPhysics() && !isDeadOrDying()) travel();
        f_20885_ = yRot;
        double mx = m_20185_() - f_19854_, mz = m_20189_() - f_19856_; float moved = (float) Math.sqrt(mx * mx + mz * mz);
        if (moved > 0.05F) f_20883_ += Mth.m_14177_(yRot - f_20883_) * 0.3F;
        float turn = Mth.m_14177_(f_20885_ - f_20883_);
        if (Math.abs(turn) > 50) f_20883_ += turn - Math.signum(turn) * 50;
        f_267362_.m_267566_(Math.min(moved * 4.0F, 1.0F), 0.4F);
    }
    protected boolean stubStaysWhenDead() { return false; }
    private void airTick() {
        // Air drains here whatever Water Breathing or Respiration the entity has, though the host
        // checks both.
        if (isEyeInWater()) { m_20301_(m_20146_() - 1); if (m_20146_() <= -20) { m_20301_(0); m_6469_(damageSources().drown(), 2.0F); } }
        else if (m_20146_() < m_6062_()) m_20301_(Math.min(m_20146_() + 4, m_6062_()));
    }
    public boolean stubFlying() { return false; }
    protected float stubFlyingSpeed() { return 0.02F; }
    public void m_6135_() {
        Vec3 m = m_20184_(); double r = Math.toRadians(yRot);
        // The vertical speed is fixed at 0.42 here; the host adds Jump Boost and the block's jump
        // factor.
        setDeltaMovement(m.f_82479_ - (sprinting ? Math.sin(r) * 0.2 : 0), 0.42, m.f_82481_ + (sprinting ? Math.cos(r) * 0.2 : 0));
    }
    /** Accelerates along the facing (yaw) by the input, moves, then applies gravity and drag. */
    protected void travel() {
        boolean fly = stubFlying();
        if (jumping && onGround && !fly) m_6135_();
        float speed = fly ? stubFlyingSpeed() * (sprinting ? 2 : 1) : onGround ? (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * (sprinting ? 1.3F : 1) * 1.327F : sprinting ? 0.026F : 0.02F;
        double len = xxa * xxa + zza * zza;
        if (len > 1.0E-7) {
            double s = speed / Math.max(1, Math.sqrt(len)), r = Math.toRadians(yRot), sx = xxa * s, sz = zza * s;
            Vec3 m = m_20184_();
            setDeltaMovement(m.f_82479_ + sx * Math.cos(r) - sz * Math.sin(r), m.f_82480_, m.f_82481_ + sz * Math.cos(r) + sx * Math.sin(r));
        }
        if (fly) { Vec3 m = m_20184_(); setDeltaMovement(m.f_82479_, m.f_82480_ + (jumping ? speed * 3 : 0) - (shiftKeyDown ? speed * 3 : 0), m.f_82481_); }
        move(m_20184_());
        Vec3 m = m_20184_();
        // The drag is fixed, 0.546 on any ground and 0.91 in the air, with no water or lava
        // handling; the host takes slipperiness from the block below and moves differently in
        // fluids.
        if (fly) setDeltaMovement(m.f_82479_ * 0.91, m.f_82480_ * 0.6, m.f_82481_ * 0.91);
        else { double f = onGround ? 0.546 : 0.91; setDeltaMovement(m.f_82479_ * f, (noGravity ? m.f_82480_ : m.f_82480_ - 0.08) * 0.98, m.f_82481_ * f); }
        if (fly) f_19789_ = 0;
    }

    /** The attributes load before the health, so a saved health above the loaded maximum is clamped. */
    @Override public void stubSaveInto(Entity dst) {
        super.stubSaveInto(dst);
        if (!(dst instanceof LivingEntity d)) return;
        attributes.forEach((a, i) -> i.stubSaveTo(d.attributes.computeIfAbsent(a, AttributeInstance::new)));
        effects.forEach((k, v) -> { d.effects.put(k, new MobEffectInstance(v)); k.addAttributeModifiers(d, v.m_19564_()); });
        equipment.forEach((k, v) -> d.m_8061_(k, v.m_41777_()));
        d.m_21153_(health); d.absorption = absorption;
    }

    @Override public void stubCopyStateTo(Entity dst) {
        super.stubCopyStateTo(dst);
        if (!(dst instanceof LivingEntity d)) return;
        attributes.forEach((a, i) -> i.stubCopyTo(d.attributes.computeIfAbsent(a, AttributeInstance::new)));
        d.health = health; d.absorption = absorption; d.dead = dead;
        d.effects.clear(); effects.forEach((k, v) -> d.effects.put(k, new MobEffectInstance(v)));
        d.equipment.clear(); equipment.forEach((k, v) -> d.equipment.put(k, v.m_41777_()));
        d.f_20919_ = f_20919_; d.f_20916_ = f_20916_; d.f_20883_ = f_20883_; d.f_20884_ = f_20884_; d.f_20885_ = f_20885_; d.f_20886_ = f_20886_;
        f_267362_.stubCopyTo(d.f_267362_);
    }
}
