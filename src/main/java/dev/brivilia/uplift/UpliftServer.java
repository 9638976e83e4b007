/*
 * Runs the server side of both uplift variants as per-caster state machines held in CASTS,
 * advanced one step per handle call with action -1. start chooses a body in sight, spends energy
 * and opens a Cast in the dash or windup phase. tick walks it through windup, rise and laser, or
 * for the combo through smash and plunge before the laser, and ends in recover, where the Cast is
 * removed after a fixed count. release gives the body back with a downward push and files it in
 * WATCH, whose entries serverTick keeps clearing f_19789_ on until their game time passes. After
 * every tick handle builds a View and sends it to that player only when it differs from the last
 * one in SENT.
 */
package dev.brivilia.uplift;

import static dev.brivilia.uplift.UpliftTuning.*;

import dev.brivilia.combo.ComboClient;
import dev.brivilia.combo.ComboServer;
import dev.brivilia.power.AdvancedPowers;
import dev.brivilia.power.Energy;
import dev.brivilia.power.Owners;
import dev.brivilia.power.SolarCombat;
import dev.brivilia.pvp.Pvp;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The uplift (action 22) and its combo variant (action 23) on the server. The uplift picks a
 * target, uppercuts it (after a dash when it is out of reach), lifts it, lasers it and recovers;
 * the combo flies above the lifted target, hammers it into the ground and lasers it until it
 * explodes. PowerEvents routes the actions here and ticks each caster (-1).
 */
@Mod.EventBusSubscriber(modid = "brivilia")
public final class UpliftServer {
    /**
     * Action ids matched in handle; -1 is the per-tick call, and any other id falls through to its
     * early return.
     */
    public static final int UPLIFT = 22, COMBO = 23;
    /** Caster -> cast. A body in a cast is owned (Owners) until its release. */
    private static final Map<UUID, Cast> CASTS = new HashMap<>();
    /** Released bodies, fall-protected until the given game time. */
    private static final Map<LivingEntity, Long> WATCH = new WeakHashMap<>();
    /**
     * Caster -> last View sent, so an unchanged state is not resent every tick; stop() drops the
     * entry.
     */
    private static final Map<UUID, View> SENT = new HashMap<>();
    /** Diagnostics. */
    public static int explosions;

    /**
     * Mutable per-cast state: phase and age drive tick, blind counts laser ticks without sight,
     * hold is the point the target is pinned to, hover the caster's goal, and rise the lift
     * distance fixed at impact.
     */
    private static final class Cast {
        final LivingEntity target; final boolean combo;
        int phase, age, blind; Vec3 hold, hover; double rise;
        Cast(LivingEntity target, boolean combo, int phase) { this.target = target; this.combo = combo; this.phase = phase; }
        /**
         * Switches phase and restarts age at a; since tick increments age before reading it,
         * next(p, 0) is seen as age 1 on the following step.
         */
        void next(int p, int a) { phase = p; age = a; }
    }

    private UpliftServer() {}

    public static boolean targetActive(LivingEntity e) { return owns(e, false); }

    /** ComboServer's answer: the body is a running combo's target. */
    public static boolean comboTarget(LivingEntity e) { return owns(e, true); }

    /**
     * A cast in PHASE_RECOVER no longer counts, because release has already handed its body back;
     * the combo flag separates the two public queries.
     */
    private static boolean owns(LivingEntity e, boolean combo) {
        for (Cast c : CASTS.values()) if (c.target == e && c.combo == combo && c.phase != PHASE_RECOVER) return true;
        return false;
    }

    /**
     * True while the stored game time is at or after the current one; false for bodies never
     * released.
     */
    public static boolean watched(LivingEntity e) { Long until = WATCH.get(e); return until != null && until >= e.m_9236_().m_46467_(); }

    /**
     * Still true during recover, since the Cast stays in CASTS until its recover ticks run out.
     */
    public static boolean active(ServerPlayer player) { return CASTS.containsKey(player.m_20148_()); }

    /**
     * A start call never also ticks: any action other than -1 returns right after the optional
     * start.
     */
    public static void handle(ServerPlayer p, boolean powered, int action) {
        if (action == UPLIFT || action == COMBO) start(p, action == COMBO);
        if (action != -1) return;
        Cast c = CASTS.get(p.m_20148_());
        // Losing power, or m_6084_() turning false on the caster, ends the cast through stop.
        if (c != null && (!powered || !p.m_6084_())) stop(p);
        else if (c != null) tick(p, c);
        // Re-read because stop, or a recover that just ran out, may have removed the cast in this
        // call.
        c = CASTS.get(p.m_20148_());
        // With no cast the View carries phase 0, combo false and target -1.
        View v = new View(p.m_19879_(), c == null ? 0 : c.phase, c != null && c.combo, c == null ? -1 : c.target.m_19879_(), ComboServer.slowing(p));
        // SENT.put returns the previous View and records compare by components, so only a change
        // is sent; after stop removed the entry, the empty View goes out once.
        if (!v.equals(SENT.put(p.m_20148_(), v))) CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), v);
    }

    /** Released bodies stay protected from their fall once a server tick, whoever is casting. */
    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Acts once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        // Drops bodies whose m_213877_() is true or whose time has passed; WeakHashMap also loses
        // keys once nothing else references them.
        WATCH.entrySet().removeIf(w -> w.getKey().m_213877_() || !watched(w.getKey()));
        WATCH.keySet().forEach(e -> e.f_19789_ = 0F);
    }

    /**
     * Ignored while the caster already has a cast, recover included, or while its m_6084_() is
     * false.
     */
    static void start(ServerPlayer p, boolean combo) {
        if (CASTS.containsKey(p.m_20148_()) || !p.m_6084_()) return;
        LivingEntity t = pick(p);
        // Energy is spent last, only after a target is found and Owners.refuse(t) is false; the
        // combo pays the configured cost, the uplift the fixed 25.
        if (t == null || Owners.refuse(t) || !Energy.use(p, combo ? UpliftComboConfig.energyCost() : COST)) return;
        // Within MELEE_REACH (3.5) of the target's box the cast opens in windup; farther away it
        // dashes first.
        Cast c = new Cast(t, combo, eyeToBox(p.m_146892_(), t.m_20191_()) <= MELEE_REACH ? PHASE_WINDUP : PHASE_DASH);
        // The caster's own position seeds hover; impact resets it.
        c.hover = p.m_20182_();
        CASTS.put(p.m_20148_(), c);
    }

    /** The caster lets go: the body falls, protected from its fall for a while. */
    public static void stop(ServerPlayer p) {
        // Dropping SENT as well guarantees the next tick's empty View is sent.
        Cast c = CASTS.remove(p.m_20148_()); SENT.remove(p.m_20148_());
        // A cast already in recover has released its body, so it is not released twice.
        if (c != null && c.phase != PHASE_RECOVER) release(c);
    }

    /** The nearest living body the look ray (with a forgiving margin) or the close cone finds, in sight. */
    private static LivingEntity pick(ServerPlayer p) {
        // end is built from eye, look and TARGET_RANGE and closes the segment that each
        // candidate's widened box is tested against.
        Vec3 eye = p.m_146892_(), look = p.m_20154_(), end = eye.m_82549_(look.m_82490_(TARGET_RANGE));
        LivingEntity best = null; double bestD = Double.MAX_VALUE;
        // The search box is wider than TARGET_RANGE at its corners; the distance check below trims
        // those.
        for (Entity e : p.m_9236_().m_6249_(p, p.m_20191_().m_82400_(TARGET_RANGE), e -> e instanceof LivingEntity)) {
            LivingEntity t = (LivingEntity) e; Vec3 to = center(t).m_82546_(eye); double d = to.m_82553_();
            // Cheap checks first (too far, or not nearer than the best so far), then canAffect,
            // then the sight ray; so best is always the nearest body passing every test.
            if (d > TARGET_RANGE || d >= bestD || !AdvancedPowers.canAffect(p, t) || !sees(p, t)) continue;
            // The slack grows with distance: at 10 blocks the box is widened by 0.4 + 0.012 * 10 =
            // 0.52.
            boolean ray = t.m_20191_().m_82400_(PICK_MARGIN + PICK_GROWTH * d).m_82371_(eye, end).isPresent();
            // Within CONE_RANGE (4) the cone also accepts: the dot product with look must reach
            // CONE_COS times d, about 36.9 degrees off the look line when look has unit length.
            if (ray || d <= CONE_RANGE && to.m_82526_(look) >= CONE_COS * d) { best = t; bestD = d; }
        }
        return best;
    }

    private static Vec3 center(Entity e) { return e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0); }

    /**
     * A ray from the eye to the body's middle against block colliders, fluids ignored; any block
     * hit means not in sight.
     */
    private static boolean sees(ServerPlayer p, Entity t) {
        return p.m_9236_().m_45547_(new ClipContext(p.m_146892_(), center(t), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p))
                .m_6662_() == HitResult.Type.MISS;
    }

    private static void tick(ServerPlayer p, Cast c) {
        // age rises before any phase runs, so every phase sees 1 on its first tick after next(p,
        // 0).
        LivingEntity t = c.target; Level level = p.m_9236_(); c.age++;
        // Recover only waits, 16 ticks for the combo or 10 for the uplift, then the Cast leaves
        // CASTS and active() turns false.
        if (c.phase == PHASE_RECOVER) { if (c.age >= (c.combo ? COMBO_RECOVER_TICKS : RECOVER_TICKS)) CASTS.remove(p.m_20148_()); return; }
        // A combo whose target dies early is still hammered down, and ends in the explosion all the same.
        if (!t.m_6084_() && (c.phase != PHASE_PLUNGE || t.m_213877_()) || t.m_9236_() != level) { if (c.combo && t.m_9236_() == level) explode(p, t, false); release(c); return; }
        // Chooses the reduced PvP numbers for this caster and target, evaluated each tick.
        boolean pvp = Pvp.paired(p, t);
        double h = t.m_20206_();
        switch (c.phase) {
            case PHASE_DASH -> {
                // Arriving in reach starts windup at age DASH_WINDUP_SKIP (2), so the impact at
                // IMPACT_TICK (6) comes on the fourth windup tick instead of the sixth; a dash
                // still short after 24 ticks releases.
                if (eyeToBox(p.m_146892_(), t.m_20191_()) <= MELEE_REACH) { c.next(PHASE_WINDUP, DASH_WINDUP_SKIP); steer(p, p.m_20182_(), 0); }
                else if (c.age > DASH_MAX_TICKS) release(c);
                else {
                    // The dash goal stands DASH_GAP plus half the target's width from its
                    // position, on the caster's side, with the offset flattened by the (1, 0, 1)
                    // factor.
                    Vec3 away = p.m_20182_().m_82546_(t.m_20182_()).m_82542_(1, 0, 1).m_82541_();
                    steer(p, t.m_20182_().m_82549_(away.m_82490_(t.m_20205_() / 2 + DASH_GAP)), DASH_SPEED);
                }
            }
            case PHASE_WINDUP -> {
                // A max of 0 holds the caster in place while winding up.
                steer(p, p.m_20182_(), 0);
                if (c.age < IMPACT_TICK) return;
                // The combo takes its uppercut from the config and scales it; the uplift uses the
                // fixed 10, or 3 in PvP.
                hit(t, p.m_9236_().m_269111_().m_269075_(p), c.combo ? UpliftComboConfig.scaled(UpliftComboConfig.uppercutDamage(), pvp)
                        : pvp ? UPPERCUT_PVP : UPPERCUT_PVE);
                // hold records where the target was struck; rise is fixed now from its height,
                // e.g. 9.7 for a 2-tall body in the uplift, 16 in the combo.
                c.hold = t.m_20182_(); c.hover = p.m_20182_(); c.rise = c.combo ? comboRiseFor(h) : riseFor(h);
                c.next(PHASE_RISE, 0);
            }
            case PHASE_RISE -> {
                int ticks = c.combo ? COMBO_RISE_TICKS : RISE_TICKS;
                // riseEase turns age over ticks into the share of rise covered: at age 7 of 14 the
                // target sits 0.75 * rise above hold.
                hold(t, c.hold.m_82520_(0, c.rise * riseEase((double) c.age / ticks), 0));
                if (!c.combo) hover(p, c);
                else if (c.age > COMBO_CHASE_DELAY) chase(p, t, COMBO_CHASE_TICKS + COMBO_CHASE_DELAY - c.age);
                // hold is re-read from the final position so the next phase pins the target where
                // it stopped.
                if (c.age >= ticks) { c.hold = t.m_20182_(); c.next(c.combo ? PHASE_SMASH : PHASE_LASER, 0); }
            }
            case PHASE_SMASH -> {
                hold(t, c.hold);
                chase(p, t, 1);
                // Until age COMBO_SMASH_WINDUP (7) the target stays pinned and the caster closes
                // in.
                if (c.age < COMBO_SMASH_WINDUP) return;
                hit(t, p.m_9236_().m_269111_().m_269075_(p), UpliftComboConfig.scaled(UpliftComboConfig.smashDamage(), pvp));
                // Hammered down to the ground below (or the fallback depth over a void).
                Vec3 at = t.m_20182_(), low = at.m_82520_(0, -COMBO_PLUNGE_DEPTH, 0);
                HitResult ground = level.m_45547_(new ClipContext(at, low, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, t));
                // hold becomes the plunge's floor; the plunge never moves the target below its
                // height.
                c.hold = ground.m_6662_() == HitResult.Type.MISS ? low : ground.m_82450_();
                Vec3 side = p.m_20182_().m_82546_(at).m_82542_(1, 0, 1);
                // When side is nearly zero (m_82556_() under 1e-4), a fixed (1, 0, 0) replaces it
                // rather than normalizing a zero vector.
                side = side.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : side.m_82541_();
                // The caster's spot is COMBO_LAND_OFFSET (3.2) to that side and comboHoverFor(h) -
                // h up from the floor: 4.5 for a 2-tall body.
                c.hover = c.hold.m_82549_(side.m_82490_(COMBO_LAND_OFFSET)).m_82520_(0, comboHoverFor(h) - h, 0);
                c.next(PHASE_PLUNGE, 0);
            }
            case PHASE_PLUNGE -> {
                // Speed is 1.9 at age 1, adds 0.5 a tick and is capped at 3.6 from age 5 (1.4 +
                // 0.5 * 5 = 3.9).
                double speed = Math.min(COMBO_PLUNGE_MAX, COMBO_PLUNGE_START + COMBO_PLUNGE_GAIN * c.age);
                // Taking the max with the floor's height stops the descent exactly on the ground
                // point.
                Vec3 at = t.m_20182_(); double y = Math.max(c.hold.f_82480_, at.f_82480_ - speed);
                hold(t, new Vec3(c.hold.f_82479_, y, c.hold.f_82481_));
                // For the first 9 ticks the caster may move up to 3.6 a tick, then at most 1.
                steer(p, c.hover, c.age <= COMBO_DIVE_TICKS ? COMBO_PLUNGE_MAX : 1);
                // Reaching the floor enters the laser phase, which for the combo first waits
                // COMBO_LASER_DELAY.
                if (y <= c.hold.f_82480_) c.next(PHASE_LASER, 0);
            }
            case PHASE_LASER -> {
                hold(t, c.hold);
                if (c.combo) steer(p, c.hover, 1); else hover(p, c);
                // The combo's first 6 laser ticks only pin the target and place the caster; no
                // damage and no sight check.
                if (c.combo && c.age <= COMBO_LASER_DELAY) return;
                // More than LOS_GRACE (6) unseen ticks in a row end the cast; a single seen tick
                // resets the count.
                if (!sees(p, t)) { if (++c.blind > LOS_GRACE) release(c); return; }
                c.blind = 0;
                DamageSource src = SolarCombat.laserDamageSource(p);
                if (c.combo) {
                    // The beam deals the non-explosion share of laserDamage over 28 ticks: the
                    // default 20 gives 12 / 28, about 0.43 a tick before scaling.
                    float beam = UpliftComboConfig.laserDamage() * (1 - COMBO_EXPLOSION_SHARE);
                    hit(t, src, UpliftComboConfig.scaled(beam / COMBO_LASER_TICKS, pvp));
                    // Damage ticks run ages 7 to 34, 28 in all; at 34 the explosion deals the
                    // remaining share and the body is released.
                    if (c.age >= COMBO_LASER_DELAY + COMBO_LASER_TICKS) { explode(p, t, pvp); release(c); }
                } else {
                    // The uplift lasers ages 1 to 60: each earlier tick deals LASER_RAW (1/3) and
                    // the last LASER_FINAL_RAW (50), while PvP gets 6 / 60 = 0.1 every tick.
                    boolean last = c.age >= LASER_TICKS;
                    hit(t, src, pvp ? LASER_PVP_TOTAL / LASER_TICKS : last ? LASER_FINAL_RAW : LASER_RAW);
                    if (last) release(c);
                }
            }
            // Any phase id without a case releases at once.
            default -> release(c);
        }
    }

    /** The combo's end: the rest of the laser damage as a blast, which may hurt others and dig a crater. */
    private static void explode(ServerPlayer p, LivingEntity t, boolean pvp) {
        // all is the explosion's share of laserDamage: 20 * 0.4 = 8 by default.
        float power = UpliftComboConfig.blastPower(), all = UpliftComboConfig.laserDamage() * COMBO_EXPLOSION_SHARE;
        Vec3 at = t.m_20182_(); Level level = p.m_9236_(); DamageSource src = SolarCombat.laserDamageSource(p);
        // The target takes its share even when side damage and block damage are both off.
        hit(t, src, UpliftComboConfig.scaled(all, pvp));
        explosions++;
        // Others within twice the power take a share falling with distance; the caster never.
        if (UpliftComboConfig.explosionHurtsOthers())
            for (Entity e : level.m_6249_(p, new AABB(at, at).m_82400_(power * 2), e -> e instanceof LivingEntity && e != t)) {
                // f falls linearly from 1 at the blast point to 0 at twice the power: with power
                // 3.5 a body 3.5 away gets half, 4 of the default 8 before its own PvP scaling.
                LivingEntity o = (LivingEntity) e; double f = 1 - o.m_20182_().m_82554_(at) / (power * 2);
                // Corners of the search box lie beyond power * 2, so f can be zero or negative
                // there; those bodies are skipped, as are those canAffect refuses.
                if (f <= 0 || !AdvancedPowers.canAffect(p, o)) continue;
                hit(o, src, UpliftComboConfig.scaled((float) (all * f), Pvp.paired(p, o)));
                // Knockback is added to current motion, away from the point and sized by f * power
                // * 0.5, so at most 1.75 with power 3.5.
                o.m_20256_(o.m_20184_().m_82549_(o.m_20182_().m_82546_(at).m_82541_().m_82490_(f * power * 0.5))); o.f_19864_ = true;
            }
        if (!UpliftComboConfig.blockDamage()) return;
        // A crater of about power blocks across.
        double r = power / 2; int n = (int) Math.ceil(r); BlockPos c = BlockPos.m_274446_(at);
        for (int x = -n; x <= n; x++) for (int y = -n; y <= n; y++) for (int z = -n; z <= n; z++) {
            BlockPos b = new BlockPos(c.m_123341_() + x, c.m_123342_() + y, c.m_123343_() + z);
            // The sphere test spares the cube's corners: with r 1.75 the bound is 3.0625, so
            // offset (1, 1, 1) is cleared but (2, 0, 0) is not.
            if (x * x + y * y + z * z <= r * r && !level.m_8055_(b).m_60795_()) level.m_7471_(b, false);
        }
    }

    /** Each hit lands whatever the last one left of the target's immunity. */
    private static void hit(LivingEntity t, DamageSource src, float raw) { t.f_19802_ = 0; Pvp.comboHurt(t, src, raw); }

    /** Holds a body at a point: players move by their motion (their client owns the position), others are placed. */
    private static void hold(LivingEntity t, Vec3 at) {
        if (t instanceof Player) t.m_20256_(at.m_82546_(t.m_20182_()));
        else { t.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_); t.m_20256_(Vec3.f_82478_); }
        // Every hold also sets f_19864_ and clears f_19789_, the same field serverTick clears for
        // released bodies.
        t.f_19864_ = true; t.f_19789_ = 0F;
    }

    /** Moves the caster toward a point by its motion, at most max a tick. */
    private static void steer(ServerPlayer p, Vec3 goal, double max) {
        // The whole offset is used when it is within max, otherwise it is scaled down to length
        // max; a max of 0 therefore zeroes motion.
        Vec3 d = goal.m_82546_(p.m_20182_()); double len = d.m_82553_();
        p.m_20256_(len > max ? d.m_82490_(max / len) : d); p.f_19864_ = true; p.f_19789_ = 0F;
    }

    private static void hover(ServerPlayer p, Cast c) {
        // The bob swings hover up and down by 0.06 on a sine, one cycle every 30 ticks.
        steer(p, c.hover.m_82520_(0, HOVER_BOB * Math.sin(c.age * 2 * Math.PI / HOVER_BOB_PERIOD), 0), 1);
    }

    /** The combo caster flies to just above the target, arriving in the given ticks. */
    private static void chase(ServerPlayer p, LivingEntity t, int ticks) {
        Vec3 goal = t.m_20182_().m_82520_(0, t.m_20206_() + COMBO_ABOVE, 0);
        // Each step is the remaining distance over ticks (at least 1), so ticks of 1 asks for the
        // whole distance at once.
        steer(p, goal, goal.m_82554_(p.m_20182_()) / Math.max(1, ticks));
    }

    /**
     * Only a body whose m_6084_() is true gets the RELEASE_VY (-0.3) push and a WATCH entry; the
     * cast enters recover either way.
     */
    private static void release(Cast c) {
        LivingEntity t = c.target;
        if (t.m_6084_()) {
            t.m_20256_(new Vec3(0, RELEASE_VY, 0)); t.f_19864_ = true;
            WATCH.put(t, t.m_9236_().m_46467_() + TARGET_FALL_PROTECT_TICKS);
        }
        // Entering recover ends owns() for this body immediately, while the Cast itself stays for
        // its recover ticks.
        c.next(PHASE_RECOVER, 0);
    }

    /** What the caster's client needs: its phase, whether it is the combo, the target and the time slow. */
    public static final String PROTOCOL = "1";
    /**
     * Both sides must offer PROTOCOL 1 for the channel to be accepted.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("brivilia", "uplift37"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
    private static boolean registered;

    /**
     * Guarded so message 0 is registered only once, however often setup runs.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        CHANNEL.registerMessage(0, View.class, View::encode, View::decode, View::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public record View(int id, int phase, boolean combo, int target, boolean slow) {
        /**
         * target is written as target + 1 so the -1 of no target encodes as 0; decode subtracts it
         * back, and field order must match between the two.
         */
        void encode(FriendlyByteBuf out) { out.m_130130_(id); out.m_130130_(phase); out.writeBoolean(combo); out.m_130130_(target + 1); out.writeBoolean(slow); }
        static View decode(FriendlyByteBuf in) { return new View(in.m_130242_(), in.m_130242_(), in.readBoolean(), in.m_130242_() - 1, in.readBoolean()); }
        /**
         * The work is queued rather than run on the network thread, and ComboClient.accept runs
         * only on a client dist.
         */
        static void handle(View v, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ComboClient.accept(v)));
            context.setPacketHandled(true);
        }
    }

    @Mod.EventBusSubscriber(modid = "brivilia", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        /**
         * Registration is queued from common setup rather than run directly inside the event.
         */
        @SubscribeEvent public static void setup(FMLCommonSetupEvent event) { event.enqueueWork(UpliftServer::register); }
    }
}
