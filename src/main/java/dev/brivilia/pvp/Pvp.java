/*
 * Fixes the damage of hits between paired players by running each hit inside a per-thread Context
 * for one exact target and source. The LOWEST-priority damage listener finds that Context by
 * identity and overwrites the amount, and eligible melee without one becomes 8. Laser calls set a
 * second per-thread LaserMode that applyLaserDamage reads to choose its per-tick amount. FROZEN,
 * BLEED and BLEED_HIT record which paired caster owns a lingering effect on a target; owner()
 * prunes them on every read and the end-of-tick handler sweeps them. A damaged player with an
 * active beam is queued in PENDING and given one 50% interrupt roll at the end of the server tick,
 * setting the flag that blockAction reads.
 */
package dev.brivilia.pvp;

import dev.brivilia.BriviLia;
import dev.brivilia.clone.CombatProfile;
import dev.brivilia.cut.CutServer;
import dev.brivilia.power.AdvancedPowers;
import dev.brivilia.power.Energy;
import dev.brivilia.power.PowerEvents;
import dev.brivilia.power.RiseHooks;
import dev.brivilia.power.SolarCombat;
import dev.brivilia.vapor.Vapor;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Player-versus-player damage rules: exact damage values are scoped per hit
 * and applied at the lowest damage event priority. Bleeding and frozen ticks
 * use the same scoped value and clear only the target's immunity window.
 */
@Mod.EventBusSubscriber(modid = "brivilia")
public final class Pvp {
    /**
     * DISCRETE is 8.5: the fixed skill hit, the cap for combo hits and the amount of every owned
     * freeze or bleed tick.
     */
    public static final float MELEE = 8f;
    public static final float NORMAL_TICK = .4f;
    public static final float BLAST_TICK = .5f;
    public static final float ULTIMATE_TICK = .425f;
    public static final float DISCRETE = 17f / 2f;

    /**
     * These counters are raised by this class and never reset by it.
     */
    public static int damageEvents, laserContacts, weakCuts, frozenApplications,
            interruptRolls, interruptCount;
    /**
     * Both reflect the last event whose amount the damage listener set.
     */
    public static float lastAmount;
    public static String lastKind = "";

    /**
     * A Context ties an amount and a kind label to one exact target and source pair.
     */
    private record Context(LivingEntity target, DamageSource source, float amount,
            String kind) {}

    /**
     * Per-thread, so a scope opened on one thread is never matched by damage events on another.
     */
    private static final ThreadLocal<Context> CONTEXT = new ThreadLocal<>();
    private record Application(LivingEntity target, MobEffectInstance effect) {}

    /**
     * Holds the target and the exact effect instance addFrozen is applying, for allowFrozen to
     * compare by identity.
     */
    private static final ThreadLocal<Application> FREEZE_APPLICATION =
            new ThreadLocal<>();
    /**
     * The caster is held weakly so an owner entry does not keep a player alive; until is a
     * game-time deadline, and level is compared by identity.
     */
    private record Owner(WeakReference<ServerPlayer> player, Object level,
            long until) {}

    /**
     * Targets are weak keys; BLEED entries run 102 ticks and BLEED_HIT entries only for the tick
     * of the hit.
     */
    private static final Map<LivingEntity, Owner> FROZEN = new WeakHashMap<>();
    private static final Map<LivingEntity, Owner> BLEED = new WeakHashMap<>();
    private static final Map<LivingEntity, Owner> BLEED_HIT = new WeakHashMap<>();
    /**
     * A fixed UUID lets updateHealth find, replace or remove its own maximum-health modifier
     * without touching others.
     */
    private static final UUID HEALTH_MODIFIER =
            UUID.fromString("75ac9365-9e4b-4ca6-bf34-b300ef268c50");

    /**
     * nextBoolean makes each interrupt roll a 50% chance.
     */
    private static final Random RANDOM = new Random();
    private record Pending(WeakReference<ServerPlayer> victim, Object level, float before) {}
    /**
     * Filled by the damage listener and emptied at the end of every server tick.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    /**
     * Resolved at class load; a missing STATES field fails initialisation of this class.
     */
    private static final Field STATES = states();

    // Private per-player power state map of PowerEvents, read via reflection.
    private static Field states() {
        try {
            // The field is made accessible once at class load; beamActive reads it with a null
            // receiver as a static field.
            Field field = PowerEvents.class.getDeclaredField("STATES");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    private Pvp() {}

    /**
     * Pairing is decided entirely by CombatProfile.paired; every rule in this class that says
     * paired goes through here.
     */
    public static boolean paired(ServerPlayer player, LivingEntity entity) {
        return CombatProfile.paired(player, entity);
    }

    private static ServerPlayer attacker(DamageSource source) {
        // Yields null unless the source's m_7639_ is a ServerPlayer, which makes eligible false.
        return source.m_7639_() instanceof ServerPlayer player ? player : null;
    }

    /**
     * Melee requires the direct entity to be the causing entity, which excludes projectiles, and
     * one of three damage types.
     */
    private static boolean melee(DamageSource source) {
        return source.m_7640_() == source.m_7639_()
                && (source.m_276093_(DamageTypes.f_268464_) || source.m_276093_(DamageTypes.f_268566_)
                || source.m_276093_(DamageTypes.f_268511_));
    }

    private static boolean eligible(DamageSource source, LivingEntity target) {
        ServerPlayer player = attacker(source);
        // All three must hold. A hit failing any of them is not rebalanced by the damage listener,
        // except in the ultimate-explosion case.
        return player != null && paired(player, target)
                && AdvancedPowers.canAffect(player, target);
    }

    /**
     * Only the exact target and source objects of the current scope match. A fresh DamageSource
     * built during the call will not pick up the scoped amount.
     */
    private static Context matching(LivingEntity target, DamageSource source) {
        Context value = CONTEXT.get();
        return value != null && value.target == target && value.source == source
                ? value : null;
    }

    /**
     * Returns true for hits whose amount this class fixes, either a current scope or eligible
     * melee, so solar handling can skip them.
     */
    public static boolean skipSolarAttack(LivingAttackEvent event) {
        // CombatProfile's answer is checked first and wins.
        if (CombatProfile.skipSolarAttack(event)) return true;
        return eligible(event.getSource(), event.getEntity())
                && (matching(event.getEntity(), event.getSource()) != null
                || melee(event.getSource()));
    }

    /**
     * Uses the same test as skipSolarAttack, so the attack and damage stages agree on which hits
     * are fixed.
     */
    public static boolean skipSolarDamage(LivingDamageEvent event) {
        if (CombatProfile.skipSolarDamage(event)) return true;
        return eligible(event.getSource(), event.getEntity())
                && (matching(event.getEntity(), event.getSource()) != null
                || melee(event.getSource()));
    }

    /**
     * Lowest priority lets these fixed amounts override any amount set by earlier listeners. Only
     * hits this class recognises are touched; all others return unchanged.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        // Zero or negative amounts are ignored, counters included.
        if (event.getAmount() <= 0) return;
        Context context = matching(event.getEntity(), event.getSource());
        // An ultimate-explosion scope on a player-like target always becomes 25, even when
        // eligible() is false for this source.
        if (context != null && context.kind.equals("ultimate-explosion")
                && CombatProfile.playerLike(event.getEntity())) {
            event.setAmount(25f); lastKind = context.kind;
        } else if (eligible(event.getSource(), event.getEntity())) {
            // A scope beats melee: a melee-typed source inside a chargedHurt scope takes the
            // charged amount, not 8.
            if (context != null) { event.setAmount(context.amount); lastKind = context.kind; }
            else if (melee(event.getSource())) { event.setAmount(MELEE); lastKind = "melee"; }
            else return;
        } else return;
        lastAmount = event.getAmount(); damageEvents++;
        // In Forge the damage event fires before health drops, so this records the victim's health
        // before the hit. The server tick then rolls an interrupt only if health stayed below this
        // value and the beam is still active.
        if (eligible(event.getSource(), event.getEntity())
                && event.getEntity() instanceof ServerPlayer victim
                && beamActive(victim))
            PENDING.add(new Pending(new WeakReference<>(victim), victim.m_9236_(),
                    victim.m_21223_()));
    }

    /**
     * Nested calls restore the outer scope rather than clearing it, so an inner hurt cannot erase
     * the context of an enclosing one.
     */
    private static boolean scoped(LivingEntity target, DamageSource source,
            float amount, String kind, BooleanSupplier action) {
        Context previous = CONTEXT.get();
        CONTEXT.set(new Context(target, source, amount, kind));
        // The action's result is returned, and the scope covers every damage event for this exact
        // pair raised during it.
        try { return action.getAsBoolean(); }
        finally {
            if (previous == null) CONTEXT.remove();
            else CONTEXT.set(previous);
        }
    }

    public static float chargedDamage(float raw) {
        // raw is clamped to the range 20 to 100 and mapped linearly onto 7 to 10. For example, 20
        // gives 7, 60 gives 8.5, and 100 or more gives 10.
        float ratio = Math.max(0f, Math.min(1f, (raw - 20f) / 80f));
        return 7f + 3f * ratio;
    }

    public static boolean discreteHurt(LivingEntity target, DamageSource source,
            float raw) {
        // Eligible targets always take 8.5 whatever raw is; raw is used only when the hit is not
        // eligible.
        return hurt(target, source, raw, DISCRETE, "skill");
    }

    public static boolean comboHurt(LivingEntity target, DamageSource source,
            float raw) {
        // A combo never exceeds 8.5, and smaller raw values pass through; for example, raw 5 stays
        // 5.
        return hurt(target, source, raw, Math.min(DISCRETE, raw), "combo");
    }

    public static boolean chargedHurt(LivingEntity target, DamageSource source,
            float raw) {
        // Example: raw 40 gives a ratio of 0.25 and an amount of 7.75.
        return hurt(target, source, raw, chargedDamage(raw), "charged");
    }

    /**
     * Shared path for discrete, combo, charged and normal cut hits; only balanced and kind differ
     * between them.
     */
    private static boolean hurt(LivingEntity target, DamageSource source,
            float raw, float balanced, String kind) {
        // Hits that are not eligible are passed through with the raw amount and leave the bleed
        // credit untouched.
        if (!eligible(source, target)) return target.m_6469_(source, raw);
        // The Context is active only for the m_6469_ call, so the listener sets exactly balanced
        // for that call.
        boolean accepted = scoped(target, source, balanced, kind,
                () -> target.m_6469_(source, balanced));
        // The zero-tick owner expires once the world's game time moves past the current tick, so
        // markBleeding credits this caster only if it runs within the same tick as the accepted
        // hit. A rejected hit drops any earlier credit.
        if (accepted) BLEED_HIT.put(target, owner(attacker(source), 0));
        else BLEED_HIT.remove(target);
        return accepted;
    }

    public static boolean intercept(ServerPlayer caster, LivingEntity target, Vec3 hit) {
        // The target is marked only when canAffect holds, but CutServer.intercept runs and decides
        // the result either way.
        if (AdvancedPowers.canAffect(caster, target))
            Energy.markLaserTarget(caster, target);
        return CutServer.intercept(caster, target, hit);
    }

    public static boolean cutEligible(LivingEntity target, ServerPlayer caster) {
        // Any Mob qualifies for any caster; a paired target needs health of 3 or less, so 3 passes
        // and 3.5 does not.
        return target instanceof Mob || (paired(caster, target)
                && target.m_21223_() <= 3f
                && AdvancedPowers.canAffect(caster, target));
    }

    public static boolean cutHurt(LivingEntity target, DamageSource source,
            float raw) {
        ServerPlayer caster = attacker(source);
        if (caster != null && AdvancedPowers.canAffect(caster, target))
            Energy.markLaserTarget(caster, target);
        // Players at or below 3 take Float.MAX_VALUE as a weak cut. Above 3 they take a normal 0.4
        // laser tick, and an unpaired or unaffected player takes nothing.
        if (target instanceof ServerPlayer) {
            if (caster == null || !paired(caster, target)
                    || !AdvancedPowers.canAffect(caster, target)) return false;
            // Going through hurt() also gives this normal tick its BLEED_HIT credit.
            if (target.m_21223_() > 3f)
                return hurt(target, source, NORMAL_TICK, NORMAL_TICK, "normal");
            // Scoping Float.MAX_VALUE stops the damage listener from replacing it with another
            // amount.
            boolean accepted = scoped(target, source, Float.MAX_VALUE, "weak-cut",
                    () -> target.m_6469_(source, Float.MAX_VALUE));
            // weakCuts counts only cuts after which m_6084_ reports false.
            if (accepted && !target.m_6084_()) weakCuts++;
            return accepted;
        }
        // Non-player targets take the raw amount unscoped.
        return target.m_6469_(source, raw);
    }

    /**
     * Both entry points share laser(); only the powerful and ultimate flags differ.
     */
    public static boolean normalLaser(ServerPlayer caster, LivingEntity target,
            float raw, boolean ignore) {
        return laser(caster, target, raw, ignore, false, false);
    }

    public static boolean powerful(ServerPlayer caster, LivingEntity target,
            float raw, boolean ignore, boolean ultimate) {
        return laser(caster, target, raw, ignore, true, ultimate);
    }

    private static boolean laser(ServerPlayer caster, LivingEntity target,
            float raw, boolean ignore, boolean powerful, boolean ultimate) {
        // Per-tick laser amounts are 0.425 for ultimate, 0.5 for blast and 0.4 for normal, read by
        // applyLaserDamage through LASER.
        float amount = ultimate ? ULTIMATE_TICK : powerful ? BLAST_TICK : NORMAL_TICK;
        LaserMode previous = LASER.get();
        LASER.set(new LaserMode(amount, ultimate ? "ultimate"
                : powerful ? "blast" : "normal"));
        try {
            // Blast and ultimate go through Vapor.apply and normal through
            // AdvancedPowers.applyLaserDamage; the previous mode is restored afterwards, as
            // scoped() does for Context.
            return powerful ? Vapor.apply(caster, target, raw, ignore, ultimate)
                    : AdvancedPowers.applyLaserDamage(caster, target, raw, ignore);
        } finally {
            if (previous == null) LASER.remove();
            else LASER.set(previous);
        }
    }

    private record LaserMode(float amount, String kind) {}

    private static final ThreadLocal<LaserMode> LASER = new ThreadLocal<>();

    public static boolean applyLaserDamage(ServerPlayer caster,
            LivingEntity target, float raw, boolean ignore) {
        // A refused target returns false before any marking, counting or immunity change.
        if (!AdvancedPowers.canAffect(caster, target)) return false;
        Energy.markLaserTarget(caster, target);
        laserContacts++;
        DamageSource source = SolarCombat.laserDamageSource(caster);
        int prior = target.f_19802_;
        if (ignore) target.f_19802_ = 0;
        // LaserMode is per-thread, so only calls nested inside laser() on this thread see its
        // amount; paired targets take that amount regardless of raw.
        LaserMode mode = LASER.get();
        // A call outside laser() has no mode and defaults to the normal 0.4 tick.
        float amount = mode == null ? NORMAL_TICK : mode.amount;
        String kind = mode == null ? "normal" : mode.kind;
        // Unpaired targets take the raw amount with no scope, so the damage listener leaves it
        // unchanged.
        boolean accepted = paired(caster, target)
                ? scoped(target, source, amount, kind, () -> target.m_6469_(source, amount))
                : target.m_6469_(source, raw);
        // Ignition is called for paired and unpaired hits alike, with the accepted result.
        RiseHooks.igniteTarget(target, accepted);
        // When ignore is true, f_19802_ was cleared above and is put back if the hit is rejected.
        if (!accepted) target.f_19802_ = prior;
        return accepted;
    }

    public static void markBleeding(LivingEntity target, ServerPlayer caster) {
        if (paired(caster, target)) {
            // A paired caster can start bleeding only on a target it hit through hurt() during
            // this tick. The bleed then lasts 102 ticks.
            if (owner(BLEED_HIT, target) != caster) return;
            RiseHooks.markBleeding(target);
            // Removing BLEED_HIT means one credited hit can start only one bleed.
            BLEED.put(target, owner(caster, 102));
            BLEED_HIT.remove(target);
        } else {
            // Bleeding from an unpaired caster clears any paired owner, so later ticks use the
            // original damage.
            RiseHooks.markBleeding(target);
            BLEED.remove(target);
        }
    }

    private static Owner owner(ServerPlayer player, int ticks) {
        // until is the caster's current game time plus ticks. With game time 1000 and 102 ticks,
        // the owner is valid through 1102 and pruned at 1103; with 0 ticks it is valid only during
        // tick 1000.
        return new Owner(new WeakReference<>(player), player.m_9236_(),
                player.m_9236_().m_46467_() + ticks);
    }

    /**
     * Reading an owner also prunes it: the entry is removed and null returned when the player is
     * gone, the target is in another level, game time is past until, or pairing or canAffect no
     * longer holds.
     */
    private static ServerPlayer owner(Map<LivingEntity, Owner> owners,
            LivingEntity target) {
        Owner owner = owners.get(target);
        ServerPlayer player = owner == null ? null : owner.player.get();
        if (player == null || owner.level != target.m_9236_()
                || target.m_9236_().m_46467_() > owner.until
                || !paired(player, target)
                || !AdvancedPowers.canAffect(player, target)) {
            owners.remove(target); return null;
        }
        return player;
    }

    public static boolean addFrozen(LivingEntity target,
            MobEffectInstance effect, Entity source) {
        // Only a FROZEN effect from a paired ServerPlayer takes this owned path, and if canAffect
        // then fails, nothing is applied and false is returned. Anything else goes straight to
        // m_147207_.
        if (source instanceof ServerPlayer player && paired(player, target)
                && effect.m_19544_() == BriviLia.FROZEN.get()) {
            if (!AdvancedPowers.canAffect(player, target)) return false;
            Application old = FREEZE_APPLICATION.get();
            FREEZE_APPLICATION.set(new Application(target, effect));
            // The owner is stored before the apply call so that allowFrozen, reached during that
            // call, already finds it. It lasts two ticks longer than the effect and is dropped
            // again if the effect is not applied.
            FROZEN.put(target, owner(player, effect.m_19557_() + 2));
            try {
                boolean applied = target.m_147207_(effect, source);
                // frozenApplications counts only owned freezes that were applied.
                if (!applied) FROZEN.remove(target);
                else frozenApplications++;
                return applied;
            } finally {
                // The outer application, if any, is restored so nested calls stay consistent.
                if (old == null) FREEZE_APPLICATION.remove();
                else FREEZE_APPLICATION.set(old);
            }
        }
        return target.m_147207_(effect, source);
    }

    public static boolean allowFrozen(MobEffectEvent.Applicable event) {
        // CombatProfile.allowFrozen is consulted first, and a true from it ends the check.
        if (CombatProfile.allowFrozen(event)) return true;
        Application application = FREEZE_APPLICATION.get();
        // The ALLOW result applies only to the exact effect instance that addFrozen is applying,
        // and only while a valid owner is still recorded.
        if (application != null && application.target == event.getEntity()
                && application.effect == event.getEffectInstance()
                && owner(FROZEN, application.target) != null) {
            event.setResult(Event.Result.ALLOW); return true;
        }
        // Returning false leaves the event's result unchanged.
        return false;
    }

    public static boolean removeEffect(ServerPlayer target, MobEffect effect) {
        // CombatProfile can veto removal first.
        if (CombatProfile.keepFrozen(target, effect)) return false;
        // An owned freeze cannot be removed through this path until its owner expires or is
        // pruned.
        if (effect == BriviLia.FROZEN.get() && owner(FROZEN, target) != null)
            return false;
        // Other effects and unowned freezes go to m_21195_.
        return target.m_21195_(effect);
    }

    public static boolean frozenHurt(LivingEntity target,
            DamageSource originalSource, float originalAmount) {
        if (CombatProfile.hasCloneFrozen(target)) {
            // A clone freeze is handled wholly by CombatProfile, and the original source and
            // amount are ignored.
            return CombatProfile.frozenHurt(target);
        }
        return overtime(FROZEN, target, originalSource, originalAmount, "freeze");
    }

    public static boolean bleedHurt(LivingEntity target,
            DamageSource originalSource, float originalAmount) {
        return overtime(BLEED, target, originalSource, originalAmount, "bleed");
    }

    /**
     * Shared by freeze and bleed; owner() here both validates and prunes the entry.
     */
    private static boolean overtime(Map<LivingEntity, Owner> owners,
            LivingEntity target, DamageSource originalSource, float fallback,
            String kind) {
        ServerPlayer caster = owner(owners, target);
        // Without a valid owner the tick falls back to the original source and amount.
        if (caster == null) return target.m_6469_(originalSource, fallback);
        // The tick uses the owner's laser damage source instead of originalSource.
        DamageSource source = SolarCombat.laserDamageSource(caster);
        // f_19802_ is cleared so that each tick lands despite recent damage, and is restored when
        // the hit is not accepted.
        int old = target.f_19802_;
        target.f_19802_ = 0;
        // Every owned tick deals 8.5 whatever the original amount, so a 1.0 bleed tick becomes
        // 8.5.
        boolean accepted = scoped(target, source, DISCRETE, kind,
                () -> target.m_6469_(source, DISCRETE));
        if (!accepted) target.f_19802_ = old;
        return accepted;
    }

    public static boolean ultimateExplosionHurt(ServerPlayer caster,
            LivingEntity target) {
        // A refused target returns false before the immunity value is touched.
        if (!AdvancedPowers.canAffect(caster, target)) return false;
        DamageSource source = SolarCombat.laserDamageSource(caster);
        // Player-like targets take 25 under a scope; all others take 100 with no scope.
        float amount = CombatProfile.playerLike(target) ? 25f : 100f;
        int prior = target.f_19802_; target.f_19802_ = 0;
        // The damage listener's first branch forces 25 for this kind on player-like targets, so
        // the scope holds even where eligible() is false.
        boolean accepted = CombatProfile.playerLike(target)
                ? scoped(target, source, amount, "ultimate-explosion",
                () -> target.m_6469_(source, amount)) : target.m_6469_(source, amount);
        if (!accepted) target.f_19802_ = prior;
        return accepted;
    }

    /**
     * Fields are looked up by name on each call. A missing field surfaces as IllegalStateException
     * rather than false.
     */
    private static boolean beamActive(ServerPlayer player) {
        try {
            // PowerEvents.STATES is read as a Map keyed by player.m_20148_(); no entry means no
            // beam.
            Object state = ((Map<?, ?>) STATES.get(null)).get(player.m_20148_());
            if (state == null) return false;
            Class<?> type = state.getClass();
            Field heating = type.getDeclaredField("heating");
            Field wants = type.getDeclaredField("wantsHeat");
            Field until = type.getDeclaredField("blastUntil");
            heating.setAccessible(true); wants.setAccessible(true);
            until.setAccessible(true);
            // The beam counts as active if heating or wantsHeat is set, or if blastUntil is later
            // than the player's f_19797_.
            return heating.getBoolean(state) || wants.getBoolean(state)
                    || until.getInt(state) > player.f_19797_;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static boolean blockAction(ServerPlayer player, int action) {
        // Actions 1 and 10 are refused while the interrupt flag is set. Action 2, releasing the
        // cut, logging in and cloning all clear it.
        return (action == 1 || action == 10)
                && player.getPersistentData().m_128471_("sr_laser26_interrupted");
    }

    public static void networkAction(ServerPlayer player, int action) {
        // Every action is forwarded to PowerEvents after the flag handling.
        if (action == 2)
            player.getPersistentData().m_128473_("sr_laser26_interrupted");
        PowerEvents.handleAction(player, action);
    }

    public static void cutHeld(ServerPlayer player, boolean held) {
        // Releasing the cut clears the flag before CutServer is told.
        if (!held) player.getPersistentData().m_128473_("sr_laser26_interrupted");
        CutServer.setHeld(player, held);
    }

    /**
     * Called at the end of every player tick, on login and on clone.
     */
    public static void updateHealth(ServerPlayer player) {
        AttributeInstance maximum = player.m_21051_(Attributes.f_22276_);
        if (maximum == null) return;
        AttributeModifier existing = maximum.m_22111_(HEALTH_MODIFIER);
        boolean suited = PowerEvents.hasSuit(player);
        // hasSuit is checked on every call, so the modifier follows the suit state.
        if (suited) {
            // A modifier with a different amount is replaced, so the suit bonus is always exactly
            // 30 and never stacks.
            if (existing == null || existing.m_22218_() != 30d) {
                // The old modifier is removed first because it carries the same UUID as its
                // replacement.
                if (existing != null)
                    maximum.m_22120_(HEALTH_MODIFIER);
                maximum.m_22125_(new AttributeModifier(
                        HEALTH_MODIFIER, "Superman maximum health", 30d,
                        AttributeModifier.Operation.ADDITION));
            }
        } else if (existing != null) {
            maximum.m_22120_(HEALTH_MODIFIER);
            // After the bonus is removed, current health is clamped to the lower maximum.
            if (player.m_21223_() > player.m_21233_())
                player.m_21153_(player.m_21233_());
        }
    }

    @SubscribeEvent
    public static void healthTick(TickEvent.PlayerTickEvent event) {
        // Runs at the end of every player tick, so gaining or losing the suit takes effect within
        // one tick.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player)
            updateHealth(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Login and clone both start with the flag cleared and the suit bonus recomputed.
            player.getPersistentData().m_128473_("sr_laser26_interrupted");
            updateHealth(player);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.getPersistentData().m_128473_("sr_laser26_interrupted");
            updateHealth(player);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Each entry gets exactly one roll, at the end of the tick the hit landed in. A 50% roll
        // stops the cut, sends action 2 and sets the flag that blockAction checks.
        for (Pending hit : PENDING) {
            ServerPlayer victim = hit.victim.get();
            // An entry is skipped if the victim is gone, fails m_6084_, changed level, has health
            // back at or above the recorded value, or no longer has an active beam.
            if (victim == null || !victim.m_6084_() || victim.m_9236_() != hit.level
                    || victim.m_21223_() >= hit.before || !beamActive(victim)) continue;
            interruptRolls++;
            if (RANDOM.nextBoolean()) {
                CutServer.stop(victim);
                PowerEvents.handleAction(victim, 2);
                victim.getPersistentData().m_128379_("sr_laser26_interrupted", true);
                interruptCount++;
            }
        }
        // Entries never carry over, so a hit that did not qualify this tick is not retried.
        PENDING.clear();
        // Keys are copied because owner() and the removal here both modify the map while
        // iterating.
        for (LivingEntity target : new ArrayList<>(FROZEN.keySet())) {
            // A FROZEN entry is dropped when m_21023_ reports false for BriviLia.FROZEN; the rest
            // are pruned by owner(), whose result is ignored here.
            if (!target.m_21023_(BriviLia.FROZEN.get())) {
                FROZEN.remove(target); continue;
            }
            owner(FROZEN, target);
        }
        // BLEED entries are only pruned by owner(); unlike FROZEN, they are not dropped when an
        // effect is missing.
        for (LivingEntity target : new ArrayList<>(BLEED.keySet()))
            owner(BLEED, target);
        // BLEED_HIT entries from earlier ticks expire here, since their deadline is the tick of
        // the hit.
        for (LivingEntity target : new ArrayList<>(BLEED_HIT.keySet()))
            owner(BLEED_HIT, target);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // ThreadLocal removal here affects only the thread handling this event.
        FROZEN.clear(); BLEED.clear(); BLEED_HIT.clear();
        // Clearing the static maps and the queue means no owner or pending roll outlives the
        // server.
        PENDING.clear(); CONTEXT.remove(); LASER.remove();
        FREEZE_APPLICATION.remove();
    }
}
