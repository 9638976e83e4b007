/*
 * Runs the suit powers on the server for each player. The player tick sets powered while hasSuit()
 * holds, updates flight speed and calls each power group with action -1. When the suit is lost,
 * disable() ticks the groups once more with powered false and swaps in a fresh state.
 * handleAction() filters client actions through HeroPower, sets timers and flags in the
 * PowerState, routes them to their owning group and syncs. sync() keeps a snapshot in state.synced
 * so the tick sends only on change or once a second; STATES is keyed by UUID and cleared on
 * logout.
 */
package dev.brivilia.power;

import dev.brivilia.BriviLia;
import dev.brivilia.clap.ClapRectangle;
import dev.brivilia.combo.ComboServer;
import dev.brivilia.item.SuitPieces;
import dev.brivilia.network.ModNetwork;
import dev.brivilia.pvp.Pvp;
import dev.brivilia.uplift.UpliftServer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The server power hub: turns the powers on while the full suit is worn, routes the client
 * actions and syncs the state to clients. Each power group gets the actions it owns, and action
 * -1 once per tick while powered (a last time with powered false when the suit comes off).
 */
@Mod.EventBusSubscriber(modid = "brivilia")
public final class PowerEvents {
    /** The attack-damage modifier of the suit's strength (SolarCombat). */
    public static final UUID STRENGTH = UUID.fromString("5d0c6f0e-2b7a-4f4e-9a61-3c8f1b7e2d41");
    /** Read by Pvp by reflection. */
    static final Map<UUID, PowerState> STATES = new HashMap<>();

    private PowerEvents() {}

    public static boolean hasSuit(ServerPlayer player) { return SuitPieces.mask(player) == 7; }

    /**
     * Creates the state on first use; tick() calls it once the suit is on, while handleAction()
     * only reads STATES, so an action never creates an entry.
     */
    public static PowerState state(ServerPlayer player) { return STATES.computeIfAbsent(player.m_20148_(), id -> new PowerState()); }

    public static PowerState abilityState(ServerPlayer player) { return state(player); }

    /** To the player and everyone tracking it. */
    public static void sync(ServerPlayer player, PowerState state) {
        // The snapshot is stored before sending so that tick() compares later shapes against what
        // actually went out.
        state.synced = shape(player, state);
        ModNetwork.sync(player, state);
    }

    /**
     * List.of compares element by element, so a change in any of these thirteen values makes
     * tick() sync; the grabbed entity is reduced to its id, -1 for none. A field missing from this
     * list changes without a sync until the once-a-second resend.
     */
    private static Object shape(ServerPlayer p, PowerState s) {
        return List.of(s.powered, s.heating, p.m_150110_().f_35935_, s.ultimatePhase(), s.blastUntil, s.punchUntil, s.clapUntil,
                s.throwUntil, s.grabbed == null ? -1 : s.grabbed.m_19879_(), s.coldUntil, s.wantsBreath, s.xray, s.sonicBoostUntil);
    }

    public static void handleAction(ServerPlayer player, int action) {
        PowerState s = STATES.get(player.m_20148_());
        // Without the suit the powers are off and actions do nothing.
        if (s == null || !s.powered) return;
        // The action actually routed is what HeroPower.filterAction returns; -1 from it means the
        // action is dropped.
        int a = HeroPower.filterAction(player, action, STATES);
        if (a == -1) return;
        // Timers below are stamps in this tick count; e.g. a punch at tick 1000 sets punchUntil
        // 1010 and counts as active while the stamp is greater than the tick.
        int tick = player.f_19797_;
        switch (a) {
            case 1 -> s.wantsHeat = true;
            case 2 -> { s.heating = false; s.wantsHeat = false; s.blastUntil = 0; }
            // Blast and breath are renewed by the client every 10 ticks while the key is held.
            case 10 -> s.blastUntil = tick + 15;
            case 3 -> s.coldUntil = tick + 40;
            case 4 -> s.wantsBreath = true;
            case 11 -> s.wantsBreath = false;
            case 5 -> s.xray = !s.xray;
            case 6 -> s.punchUntil = tick + 10;
            case 7 -> s.clapUntil = tick + 20;
            // A throw needs a held body; the release itself happens in the per-tick pass once
            // WINDUP ticks have passed.
            case 8 -> { if (s.grabbed != null) s.throwUntil = tick + GrabThrow.WINDUP; }
            // A second press while an ultimate runs (ultimateStart >= 0) is ignored.
            case 9 -> { if (s.ultimateStart < 0) { s.ultimateStart = tick; s.ultimatePhase = 1; } }
            default -> {}
        }
        // Actions 1, 2 and 10 only set flags, and heatVision acts on them in the next -1 pass;
        // action 3 reaches coldBreathXray now so its cost is paid at once.
        if (a == 3 || a == 4 || a == 5 || a == 11) coldBreathXray(player, s, a);
        else if (a >= 6 && a <= 9) punchClapGrabUltimate(player, s, a);
        else if (a >= 22) upliftComboTimeSlow(player, s, a);
        sync(player, s);
    }

    static void heatVision(ServerPlayer player, PowerState state, int action) {
        // Each tick a held heat (1 until 2) or a renewed blast (10) fires and costs energy; an empty store ends it,
        // and the client's renewals fail alike. Release and Pvp's interrupt both come as action 2.
        if (action != -1) return;
        boolean blast = state.blastUntil > player.f_19797_;
        // Example: a blast costs 0.5 per tick, so one 15-tick renewal costs up to 7.5, a held beam
        // 0.25 per tick; a failed payment clears all three heat fields together.
        if (!state.powered || !player.m_6084_() || !(state.wantsHeat || blast) || !Energy.use(player, blast ? 0.5F : 0.25F)) {
            state.heating = false; state.wantsHeat = false; state.blastUntil = 0; return;
        }
        // heating marks only the held beam; during a blast it stays false even while wantsHeat is
        // set.
        state.heating = !blast;
        AdvancedPowers.Hit hit = AdvancedPowers.beam(player);
        // Raw amounts hit unpaired targets each tick; Pvp puts in its PvP tick. A held cut may take the hit instead.
        if (hit.target() == null || Pvp.intercept(player, hit.target(), hit.end())) return;
        if (blast) Pvp.powerful(player, hit.target(), 1.5F, true, false);
        else Pvp.normalLaser(player, hit.target(), 0.4F, true);
    }

    static void coldBreathXray(ServerPlayer player, PowerState state, int action) {
        // The cold costs once a breath, the wind each tick it blows; an empty store ends either. X-ray is the synced
        // toggle alone (action 5): the client draws it.
        if (action == 3 && !Energy.use(player, 6F)) state.coldUntil = 0;
        if (action != -1 || !state.powered || !player.m_6084_()) return;
        if (state.wantsBreath && !Energy.use(player, 0.1F)) state.wantsBreath = false;
        boolean cold = state.coldUntil > player.f_19797_, wind = state.wantsBreath;
        if (cold) WideBreathTerrain.apply(player, true);
        if (wind) WideBreathTerrain.apply(player, false);
        if (!cold && !wind) return;
        var eye = player.m_146892_(); var look = player.m_20154_(); var frozen = BriviLia.FROZEN.get();
        // The cone: within 16 blocks (cold 12) and about 35 degrees of the look.
        for (var e : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(16),
                e -> AdvancedPowers.canAffect(player, e))) {
            // Aims at the body's mid-height, so the distance and angle are measured to its centre
            // rather than its feet.
            var to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye); double d = to.m_82553_();
            // Example for the wind push 0.3 × (1.2 − d/16): 0.36 at the eye, 0.21 at 8 blocks,
            // 0.06 at 16.
            if (d > 16 || d > 1.0e-4 && to.m_82490_(1 / d).m_82526_(look) < 0.82) continue;
            // Through Pvp, so a suited target is frozen only when PvP-paired.
            if (cold && d <= 12 && !e.m_21023_(frozen))
                Pvp.addFrozen(e, new MobEffectInstance(frozen, 100, 0), player);
            // The wind pushes along the look, harder up close, and blows out burning bodies; held bodies stay put.
            if (wind && !Owners.refuse(e)) { e.m_20256_(e.m_20184_().m_82549_(look.m_82490_(0.3 * (1.2 - d / 16)))); e.f_19864_ = true; e.m_20095_(); }
        }
    }

    static void punchClapGrabUltimate(ServerPlayer player, PowerState state, int action) {
        // Each move costs when it starts; an empty store takes it back. Bodies another skill owns are left alone.
        int tick = player.f_19797_;
        var level = player.m_284548_(); var look = player.m_20154_(); var source = level.m_269111_().m_269075_(player);
        // && binds tighter, so this is a punch, or a grab only while nothing is held; a grab press
        // while holding became a throw stamp in handleAction.
        if (action == 6 || action == 8 && state.grabbed == null) {
            // Punch and grab take the body within reach in front (4 blocks).
            var body = GrabThrow.front(player, 4);
            // The punch pays 4 even with nothing in front. The grab pays 5 only once a body is
            // found, and state.grabbed is set only if GrabThrow.grab accepts it.
            if (action == 6 && !Energy.use(player, 4F)) state.punchUntil = 0;
            else if (action == 6 && body != null && !Owners.refuse(body)) {
                Pvp.chargedHurt(body, source, 12F);
                body.m_20256_(body.m_20184_().m_82549_(look.m_82542_(2.2, 0, 2.2)).m_82520_(0, 0.45, 0)); body.f_19864_ = true;
            } else if (action == 8 && body != null && Energy.use(player, 5F) && GrabThrow.grab(player, body)) state.grabbed = body;
        } else if (action == 7) {
            if (!Energy.use(player, 10F)) { state.clapUntil = 0; return; }
            // The shockwave hits what stands on the strip's cells at the feet's level (at most MAX_BLOCKS of them).
            var origin = player.m_20182_(); float yaw = player.m_146908_(); int reach = (int) ClapRectangle.LENGTH + 1;
            int x = (int) Math.floor(origin.f_82479_), y = (int) Math.floor(origin.f_82480_), z = (int) Math.floor(origin.f_82481_);
            var strip = new HashSet<BlockPos>();
            for (int dx = -reach; dx <= reach; dx++) for (int dz = -reach; dz <= reach && strip.size() < ClapRectangle.MAX_BLOCKS; dz++) {
                var cell = new BlockPos(x + dx, y, z + dz);
                if (ClapRectangle.contains(origin, yaw, cell)) strip.add(cell);
            }
            var ahead = GrabRig.forward(yaw);
            // A body counts when it is within 4 blocks of the feet's height and its floored x and
            // z, at the feet's y, is one of the strip cells.
            for (var e : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(reach, 4, reach), e -> AdvancedPowers.canAffect(player, e)
                    && Math.abs(e.m_20186_() - origin.f_82480_) < 4 && strip.contains(new BlockPos((int) Math.floor(e.m_20185_()), y, (int) Math.floor(e.m_20189_()))))) {
                if (Owners.refuse(e)) continue;
                Pvp.discreteHurt(e, source, 10F);
                e.m_20256_(e.m_20184_().m_82549_(ahead.m_82490_(1.6)).m_82520_(0, 0.4, 0)); e.f_19864_ = true;
            }
        }
        // Everything below runs only in the per-tick pass.
        if (action != -1) return;
        // The held body is carried each tick and thrown when the second J's wind-up ends; a lost hold drops it.
        var held = state.grabbed;
        if (held != null) {
            boolean lost = !state.powered || !held.m_6084_() || held.m_9236_() != player.m_9236_() || !GrabThrow.holds(player, held);
            // A lost hold releases with a null velocity; a finished wind-up throws along the look
            // at 2.2 with 0.35 lift.
            if (lost || state.throwUntil > 0 && state.throwUntil <= tick) {
                GrabThrow.release(player, held, lost ? null : look.m_82490_(2.2).m_82520_(0, 0.35, 0));
                state.grabbed = null; state.throwUntil = 0;
            } else GrabThrow.carry(player, held);
        }
        if (state.ultimateStart < 0) return;
        // The ultimate holds the caster still at zero flying speed: 1 gathers, 2 charges (each tick of both costs; an
        // empty store ends it), 3 fires the beams, then the explosion where they end.
        int age = tick - state.ultimateStart;
        if (!state.powered || !player.m_6084_() || age < 40 && !Energy.use(player, 1F)) { state.ultimateStart = -1; state.ultimatePhase = 0; return; }
        state.ultimatePhase = age < 20 ? 1 : age < 40 ? 2 : 3;
        // Zeroed only when it differs, so the follow-up call runs once rather than every tick;
        // tick() leaves the speed alone while ultimateStart >= 0.
        if (player.m_150110_().m_35942_() != 0F) { player.m_150110_().m_35943_(0F); player.m_6885_(); }
        player.m_20256_(Vec3.f_82478_); player.f_19864_ = true;
        if (age < 40) return;
        var hit = AdvancedPowers.beam(player);
        if (age < 80) { if (hit.target() != null) Pvp.powerful(player, hit.target(), 2F, true, true); return; }
        var at = hit.end();
        // Bodies within 6 blocks of the beam's end (squared distance under 36) take the explosion;
        // refused bodies are still hurt but not pushed.
        for (var e : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(6),
                e -> AdvancedPowers.canAffect(player, e) && e.m_20182_().m_82557_(at) < 36)) {
            Pvp.ultimateExplosionHurt(player, e);
            if (!Owners.refuse(e)) { e.m_20256_(e.m_20184_().m_82549_(e.m_20182_().m_82546_(at).m_82541_().m_82490_(1.5)).m_82520_(0, 0.5, 0)); e.f_19864_ = true; }
        }
        state.ultimateStart = -1; state.ultimatePhase = 0;
    }

    static void upliftComboTimeSlow(ServerPlayer player, PowerState state, int action) {
        // The time slow toggles on action 24, the uplift starts on 22 and the combo on 23; -1 ticks them.
        ComboServer.slowTime(player, state.powered, action);
        UpliftServer.handle(player, state.powered, action);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        PowerState s = STATES.get(player.m_20148_());
        // Only a powered state is disabled, so this runs once per removal; a missing state stays
        // missing.
        if (!hasSuit(player)) {
            if (s != null && s.powered) disable(player, s);
            return;
        }
        if (s == null) s = state(player);
        s.powered = true;
        HeroPower.tick(player, s);
        // Takeoff and landing hold the flight speed at zero; the ultimate sets its own.
        Abilities abilities = player.m_150110_();
        float speed = HeroPower.flightSpeed(FlightPower.base(player), s, player);
        // Skipped during the ultimate, which holds the speed at zero itself; setting only on
        // change avoids a resend every tick.
        if (s.ultimateStart < 0 && abilities.m_35942_() != speed) { abilities.m_35943_(speed); player.m_6885_(); }
        heatVision(player, s, -1); coldBreathXray(player, s, -1); punchClapGrabUltimate(player, s, -1); upliftComboTimeSlow(player, s, -1);
        // A client drops its copy when it sees a new level (ClientEvents), so the state goes again each second.
        if (!shape(player, s).equals(s.synced) || player.f_19797_ % 20 == 0) sync(player, s);
    }

    /** A piece came off: every power stops and the state starts fresh. */
    private static void disable(ServerPlayer player, PowerState s) {
        HeroPower.disable(player);
        // powered is cleared before the final -1 pass, so each group ends what it runs; e.g. a
        // held body is released as lost because the hold check sees powered false.
        s.powered = false;
        heatVision(player, s, -1); coldBreathXray(player, s, -1); punchClapGrabUltimate(player, s, -1); upliftComboTimeSlow(player, s, -1);
        Abilities abilities = player.m_150110_();
        // Flight is taken away only when neither player check holds; the speed below is set either
        // way.
        if (!player.m_7500_() && !player.m_5833_()) { abilities.f_35935_ = false; abilities.f_35936_ = false; }
        abilities.m_35943_(0.05F);
        player.m_6885_();
        // A new object rather than a reset, so the next suit-up starts from defaults
        // (ultimateStart -1, nothing grabbed), and sync sends those defaults.
        PowerState fresh = new PowerState();
        STATES.put(player.m_20148_(), fresh);
        sync(player, fresh);
    }

    /** A respawned player has a fresh client entity: send its state again on the next tick. */
    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        PowerState s = STATES.get(event.getEntity().m_20148_());
        // Clearing synced makes the next tick's comparison fail, so the state is sent again.
        if (s != null) s.synced = null;
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { STATES.remove(event.getEntity().m_20148_()); }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
        // Only subjects that already have a state are sent; an unsuited subject that never had one
        // sends nothing.
        if (event.getEntity() instanceof ServerPlayer observer && event.getTarget() instanceof ServerPlayer subject
                && STATES.containsKey(subject.m_20148_()))
            ModNetwork.send(observer, subject, STATES.get(subject.m_20148_()));
    }
}
