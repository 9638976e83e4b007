/*
 * Runs a per-player state machine on the server for the hero takeoff, rise, landing and dive.
 * filterAction starts, renews or cancels phases from actions 17 to 21, ends a running phase on
 * several other actions, and then hands on to FlightPower. tick samples movement once per tick,
 * arms and checks dive landings, drives each phase's motion and publishes through HeroNetwork.
 * begin opens a phase with a new serial and anchor, finish closes it and restores the flight
 * speed, and publish sends the phase, timing, anchor and radius. All of this state lives in a
 * Track kept in a weak map.
 */
package dev.brivilia.power;

import dev.brivilia.common.GroundContact;
import dev.brivilia.common.HeroTuning;
import dev.brivilia.network.HeroFlightPacket;
import dev.brivilia.network.HeroNetwork;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Server-side tracking of the hero takeoff, rise, landing and dive phases. */
public final class HeroPower {

    /**
     * Keys are weak, so a track is dropped once nothing else references its player. WeakHashMap is
     * unsynchronized.
     */
    private static final Map<ServerPlayer, Track> TRACKS = new WeakHashMap<>();
    /** Never reset, so a fresh track (after disable or a level change) never reuses a serial clients saw. */
    private static int serials;

    private HeroPower() {}

    /** Per-player phase state; phases are 0 off, 1 takeoff, 2 rise, 3 landing, 4 dive. */
    static final class Track {
        /**
         * Held weakly so a track never keeps a level alive; track() compares it by identity to
         * detect a level change.
         */
        final WeakReference<Object> level;
        int phase;
        /**
         * Taken from serials on each begin() and sent with every packet, including the phase-0
         * packet that ends the phase.
         */
        int serial;
        /**
         * The tick begin() ran; age in tick() and elapsed in publish() both count from here.
         */
        int start;
        /**
         * Takeoff and dive end once the tick passes this value. Actions 18 and 20 move it 12 ticks
         * ahead, and finish() zeroes it.
         */
        int lease;          // action lease
        /**
         * Starts at MIN_VALUE so the first tick() call never matches and is always processed.
         */
        int lastTick = Integer.MIN_VALUE;
        /**
         * The last tick a dive landing may fire, with 0 meaning disarmed; each qualifying descent
         * sample sets it to tick + 3.
         */
        int armedUntil;
        /**
         * The tick from which tick() republishes a running phase; publish() moves it 4 ahead.
         */
        int nextSync;
        /**
         * True once a full tick has stored a sample. Descent arming and landing edges need it, so
         * a delta from a reset or a seeded position is never trusted.
         */
        boolean observed;
        boolean wasFlying;
        /**
         * Ground support at the end of the previous tick; the landing edge is this false while
         * support is true now.
         */
        boolean wasGround;
        /**
         * Set while airborne in flight, or by launch(); a landing edge counts only after it.
         */
        boolean flightSeen;
        /**
         * Seeded with the current position so the first sampled delta is zero.
         */
        double x, y, z;     // previous sample
        /**
         * The position at begin(). Takeoff measures horizontal drift from anchorX and anchorZ, and
         * every packet carries all three.
         */
        double anchorX, anchorY, anchorZ;
        /**
         * The capped downward speed from the last armed sample, 0 to 3.5. A landing needs at least
         * 1.5, and it sizes the crack radius.
         */
        double impactSpeed;
        /**
         * Set by begin(): 3.4 for takeoff, 3.8 for rise, 0 for dive and the crack radius for
         * landing; it is sent to clients and given to Shockwaves.land.
         */
        float radius;

        Track(ServerPlayer player) {
            level = new WeakReference<>(player.m_9236_());
            x = player.m_20185_(); y = player.m_20186_(); z = player.m_20189_();
        }
    }

    /**
     * A level change swaps in a fresh track in phase 0 with zeroed timers, dropping any running
     * phase without a finish() publish.
     */
    private static Track track(ServerPlayer player) {
        Track t = TRACKS.get(player);
        // The level is compared by identity: the same object keeps the track, while any other, or
        // a collected one reading null, replaces it.
        if (t == null || t.level.get() != player.m_9236_()) {
            t = new Track(player);
            TRACKS.put(player, t);
        }
        return t;
    }

    /**
     * Timestamps count as active only while strictly greater than the tick, so a value equal to
     * the tick has expired.
     */
    static boolean busy(ServerPlayer player, PowerState state) {
        int tick = player.f_19797_;
        // ultimateStart marks no ultimate with a negative value, unlike the tick timestamps, which
        // count by comparison with the tick.
        return state.ultimateStart >= 0
            || state.heating || state.wantsHeat
            || state.blastUntil > tick || state.coldUntil > tick || state.wantsBreath
            || state.punchUntil > tick || state.clapUntil > tick || state.throwUntil > tick
            || state.grabbed != null;
    }

    /**
     * A null state is unusable, so code past this check may dereference state.
     */
    static boolean usable(ServerPlayer player, PowerState state) {
        return state != null && state.powered && FlightPower.usable(player)
            && !player.m_20069_() && !player.m_20077_();
    }

    /** Handles the hero flight actions and returns {@code -1} for them;
     *  every other action is passed on to {@link FlightPower}. */
    public static int filterAction(ServerPlayer player, int action, Map<UUID, PowerState> states) {
        PowerState state = states.get(player.m_20148_());
        // Uses TRACKS.get rather than track(), so a lookup never creates a track; null means no
        // phase is running.
        Track t = TRACKS.get(player);
        int tick = player.f_19797_;

        // Cancels takeoff or landing only; rise and dive ignore it.
        if (action == 19) {
            if (t != null && (t.phase == 1 || t.phase == 3)) {
                finish(player, state, t);
            }
            return -1;
        }

        // Same landing conditions as tick() plus ground support; a dive that fails them is ended,
        // not kept.
        if (action == 21) {
            if (t != null && t.phase == 4) {
                if (usable(player, state) && t.armedUntil > 0 && tick <= t.armedUntil
                    && t.impactSpeed >= 1.5
                    && player.m_20154_().f_82480_ <= -0.6 && !busy(player, state)
                    && GroundContact.supported(player)) {
                    land(player, state, t);
                } else {
                    finish(player, state, t);
                }
            }
            return -1;
        }

        // Renews the takeoff lease by 12 ticks; without renewals tick() ends takeoff once the tick
        // passes the lease.
        if (action == 18) {
            if (t != null && t.phase == 1 && usable(player, state)
                && GroundContact.supported(player)) {
                t.lease = tick + 12;
            }
            return -1;
        }

        // Flight and sonic boost are cleared before begin() so takeoff starts from the ground.
        if (action == 17) {
            // t == null or phase 0 means a takeoff never starts over another running phase.
            if (usable(player, state) && GroundContact.supported(player) && !busy(player, state)
                && (t == null || t.phase == 0)) {
                t = track(player);
                state.sonicBoostUntil = 0;
                player.m_6858_(false);
                player.m_150110_().f_35935_ = false;
                player.m_6885_();
                begin(player, t, 1, 3.4F);
                // The first lease: unless action 18 keeps renewing it, tick() ends takeoff after
                // 12 ticks, well before launch at age 22.
                t.lease = tick + 12;
                freezeFeet(player);
                publish(player, t);
            }
            return -1;
        }

        // Repeating this during a dive only renews the lease; no new begin(), so the serial stays
        // the same.
        if (action == 20) {
            // A dive needs flight already on, no ground support, a look steeper than -0.55, and
            // either m_20142_ or an active sonic boost.
            if (usable(player, state) && !busy(player, state) && player.m_150110_().f_35935_
                && !GroundContact.supported(player) && player.m_20154_().f_82480_ < -0.55
                && (player.m_20142_() || state.sonicBoostUntil > tick)) {
                t = track(player);
                // During takeoff, rise or landing, a dive request does nothing.
                if (t.phase == 0 || t.phase == 4) {
                    if (t.phase != 4) {
                        begin(player, t, 4, 0.0F);
                        publish(player, t);
                    }
                    t.lease = tick + 12;
                }
            }
            return -1;
        }

        // These other actions end any running phase.
        if (t != null && t.phase != 0
            && (action == 0 || action == 1 || action >= 3 && action <= 10 || action == 12)) {
            // Actions 2, 11, 13 to 16 and 22 upward reach FlightPower without ending a running
            // phase.
            finish(player, state, t);
        }

        // Result of FlightPower is returned unchanged.
        return FlightPower.filterAction(player, action, states);
    }

    /** Per-tick state machine. */
    public static void tick(ServerPlayer player, PowerState state) {
        // track() may swap in a fresh track after a level change before anything else here reads
        // it.
        Track t = track(player);
        int tick = player.f_19797_;
        // A second pass would resample the position, giving a zero delta that disarms a pending
        // dive landing.
        if (t.lastTick == tick) {
            // Already processed this tick; only the shockwaves advance.
            Shockwaves.tick(player);
            return;
        }
        t.lastTick = tick;

        // Clearing observed makes the next usable tick only sample, never arm or land.
        if (!usable(player, state)) {
            finish(player, state, t);
            t.observed = false; t.flightSeen = false;
            Shockwaves.tick(player);
            return;
        }

        double dx = player.m_20185_() - t.x, dy = player.m_20186_() - t.y, dz = player.m_20189_() - t.z;
        boolean ground = GroundContact.supported(player), flying = player.m_150110_().f_35935_;
        // 100 is a squared distance: more than 10 blocks in one tick. A NaN or infinite delta also
        // resets.
        if (!Double.isFinite(dx + dy + dz) || dx * dx + dy * dy + dz * dz > 100.0) {
            // A jump in position (teleport, respawn) is not treated as a descent.
            finish(player, state, t);
            t.armedUntil = 0; t.observed = false; t.flightSeen = false;
        }
        if (!ground && flying) t.flightSeen = true;
        // Arm a landing while a steep, fast descent is seen.
        if (t.observed && !ground && flying && t.phase != 1
            && t.phase != 2) {
            // HeroTuning.dive decides whether the sample qualifies; the flag it gets is true with
            // m_20142_, an active sonic boost or a running dive.
            if (HeroTuning.dive(dx, dy, dz, player.m_20154_().f_82480_,
                player.m_20142_() || state.sonicBoostUntil > tick || t.phase == 4)) {
                // The landing window is 3 ticks after the last qualifying sample; impactSpeed is
                // capped, e.g. dy = -2.0 stores 2.0, dy = -5.0 stores 3.5.
                t.armedUntil = tick + 3;
                t.impactSpeed = Math.min(3.5, -dy);
            } else if (player.m_20154_().f_82480_ > -0.6 || dy > -0.10) {
                // Disarms only on a clearly shallow look (above -0.6) or a slow fall (dy above
                // -0.10); a sample between these keeps the arm until armedUntil passes.
                t.armedUntil = 0; t.impactSpeed = 0.0;
            }
        }

        // An edge: supported now, unsupported at the previous sample, with airborne flight seen
        // since.
        boolean landed = t.observed && ground && !t.wasGround && t.flightSeen;
        // Example: armed at tick 100 with impactSpeed 2.0 and a look of -0.8, ground first seen at
        // tick 102 lands; first seen at tick 104, the window has closed and the touch only resets
        // tracking.
        boolean valid = landed && t.armedUntil > 0 && tick <= t.armedUntil
            && t.impactSpeed >= 1.5
            && player.m_20154_().f_82480_ <= -0.6
            && t.phase != 1 && t.phase != 2 && !busy(player, state);
        if (valid) {
            land(player,state,t);
        } else if (landed) {
            // Touched ground without a valid dive: reset the descent tracking.
            t.flightSeen = false; t.armedUntil = 0; t.impactSpeed = 0.0;
            if (t.phase == 4) finish(player, state, t);
        }
        // Another ability has started.
        if (t.phase != 0 && busy(player, state)) finish(player, state, t);

        // A negative age (tick behind start) ends every phase below.
        int age = tick - t.start;
        if (t.phase == 1) {
            // Squared horizontal drift from the takeoff anchor; 0.80 is about 0.89 blocks.
            double anchor2 = (player.m_20185_() - t.anchorX) * (player.m_20185_() - t.anchorX)
                + (player.m_20189_() - t.anchorZ) * (player.m_20189_() - t.anchorZ);
            // Drift past 0.80 ends takeoff, as do leaving the ground, a lapsed lease or a negative
            // age; e.g. 0.6 blocks on both x and z gives 0.72, so takeoff goes on.
            if (!ground || tick > t.lease || age < 0 || anchor2 > 0.80) {
                finish(player, state, t);
            } else if (age >= 22) {
                // At age 22 launch() either starts the rise or, without 3.9 blocks of clearance,
                // ends the takeoff.
                launch(player, state, t);
            } else {
                freezeFeet(player);
                // Dust at ages 6, 12 and 18; size grows with age, e.g. age 12 gives about 2.09.
                if (age > 0 && age % 6 == 0) GroundImpact.dust(player, 1.0F + 2.0F * age / 22.0F, false);
            }
        } else if (t.phase == 2) {
            // Rise lasts 14 ticks, matching publish().
            if (!flying || age >= 14 || age < 0) finish(player, state, t);
            else {
                // The lift for this age of the rise, from HeroTuning; it sets both the vertical
                // motion and the height of the clearance check.
                double lift = HeroTuning.thrust(age);
                // Clearance checked is lift + 1.8, never more than 3.0.
                if (!GroundImpact.clearAbove(player, Math.min(3.0, lift + 1.8))) {
                    // Blocked overhead: stop and end the rise.
                    player.m_20256_(Vec3.f_82478_);
                    player.f_19864_ = true;
                    finish(player,state,t);
                } else {
                    Vec3 motion = player.m_20184_();
                    // Horizontal motion is damped to 75% each tick while vertical motion is
                    // replaced by lift.
                    player.m_20256_(new Vec3(motion.f_82479_ * 0.75, lift, motion.f_82481_ * 0.75));
                    player.f_19864_ = true;
                }
            }
        } else if (t.phase == 3) {
            // Landing lasts 50 ticks; feet are held only for the first 42, the same cut-off
            // flightSpeed() uses.
            if (!ground || age >= 50 || age < 0) finish(player, state, t);
            else if (age < 42) freezeFeet(player);
        } else if (t.phase == 4) {
            // Ends at -0.45, looser than the -0.55 needed to start, so small look changes do not
            // end a dive.
            if (ground || !flying || tick > t.lease || player.m_20154_().f_82480_ > -0.45 || age < 0) {
                finish(player, state, t);
            } else {
                // Velocity is the look scaled by diveSpeed, replacing all other motion each tick,
                // so the dive is steered by looking.
                Vec3 look = player.m_20154_();
                double speed = HeroTuning.diveSpeed(state.sonicBoostUntil > tick);
                player.m_20256_(new Vec3(look.f_82479_ * speed, look.f_82480_ * speed,
                    look.f_82481_ * speed));
                player.f_19864_ = true;
            }
        }

        // While a phase runs, publish() fires at least every 4 ticks, since it resets nextSync.
        if (t.phase != 0 && tick >= t.nextSync) publish(player, t);
        // Sampled last so the next tick's delta spans exactly one tick.
        t.x = player.m_20185_(); t.y = player.m_20186_(); t.z = player.m_20189_();
        // wasGround is what next tick's landing edge compares against.
        t.wasGround = GroundContact.supported(player); t.wasFlying = player.m_150110_().f_35935_;
        t.observed = true;
        Shockwaves.tick(player);
    }

    private static void launch(ServerPlayer player, PowerState state, Track t) {
        // Needs 3.9 clear above; otherwise takeoff ends with no launch.
        if (!GroundImpact.clearAbove(player, 3.9)) { finish(player,state,t); return; }
        // Boost and landingPending are cleared and flight turned on at base speed before the
        // upward push, so the rise starts as plain flight.
        state.sonicBoostUntil = 0;
        state.lastFlying = true;
        state.landingPending = false;
        player.m_150110_().f_35936_ = true;
        player.m_150110_().f_35935_ = true;
        player.m_150110_().m_35943_(FlightPower.BASE);
        player.m_6853_(false);
        player.f_19789_ = 0.0F;
        // The first upward velocity is thrust(0); each later tick of the rise replaces it with
        // thrust(age).
        player.m_20256_(new Vec3(0.0, HeroTuning.thrust(0), 0.0));
        player.f_19864_ = true;
        player.m_6885_();
        // flightSeen lets the landing from this flight be detected; clearing impactSpeed stops a
        // stale value validating one.
        t.flightSeen = true; t.impactSpeed = 0.0;
        begin(player, t, 2, 3.8F);
        // Shockwaves.launch gets the same 3.8 radius that begin() stored for the packet.
        Shockwaves.launch(player, 3.8F, true);
        publish(player, t);
        PowerEvents.sync(player, state);
    }

    private static void land(ServerPlayer player, PowerState state, Track t) {
        // Turns flight off at BASE speed and braces the feet, so the landing phase starts standing
        // still.
        player.m_150110_().f_35935_ = false;
        player.m_150110_().m_35943_(FlightPower.BASE);
        player.m_6858_(false);
        player.m_6885_();
        state.sonicBoostUntil = 0;
        state.lastFlying = false;
        state.landingPending = false;
        player.f_19789_ = 0.0F;
        freezeFeet(player);
        begin(player, t, 3,
            t.impactSpeed >= 0.75 ? HeroTuning.crackRadius(t.impactSpeed) : 2.5F);
        // Cleared only after begin(), which reads impactSpeed for the radius.
        t.armedUntil = 0; t.flightSeen = false; t.impactSpeed = 0.0;
        Shockwaves.land(player, t.radius, true);
        publish(player, t);
        PowerEvents.sync(player, state);
    }

    private static void begin(ServerPlayer player, Track t, int phase, float radius) {
        // Serial changes on every begin(), so a new phase is distinguishable from a resend of the
        // same one.
        t.phase = phase; t.serial = ++serials; t.start = player.f_19797_; t.nextSync = t.start;
        t.anchorX = player.m_20185_(); t.anchorY = player.m_20186_(); t.anchorZ = player.m_20189_();
        t.radius = radius;
    }

    private static void finish(ServerPlayer player, PowerState state, Track t) {
        // No-op in phase 0, so repeated calls are harmless and only a real end publishes.
        if (t == null || t.phase == 0) return;
        // Read before phase is cleared below.
        boolean needsRestore = t.phase == 1 || t.phase == 3;
        // Zeroing lease and armedUntil here means no later action or tick can renew the ended
        // phase or land from its old arm.
        t.phase = 0; t.lease = 0; t.armedUntil = 0;
        if (needsRestore) {
            // Takeoff and landing held the flight speed at zero; restore the normal one.
            if (state != null && state.powered && state.ultimateStart < 0) {
                player.m_150110_().m_35943_(FlightPower.base(player));
                player.m_6885_();
            }
        }
        // Sends phase 0 with the unchanged serial, so clients can end the phase they were showing.
        publish(player, t);
    }

    static void freezeFeet(ServerPlayer player) {
        GroundContact.brace(player);
        player.f_19864_ = true;
    }

    /** Zero flight speed during takeoff and the first part of a landing. */
    public static float flightSpeed(float requested, PowerState state, ServerPlayer player) {
        Track t = TRACKS.get(player);
        // Example: a landing begun at tick 200 keeps the speed at 0 through tick 241 and returns
        // the requested speed from tick 242.
        return (t != null && (t.phase == 1
            || (t.phase == 3 && player.f_19797_ - t.start < 42))) ? 0.0F : requested;
    }

    public static void disable(ServerPlayer player) {
        Shockwaves.clear(player);
        // Removed first, so the next tick() builds a fresh track.
        Track t = TRACKS.remove(player);
        // Publishing phase 0 lets clients end a phase even though the track itself is already
        // gone.
        if (t != null && t.phase != 0) {
            t.phase = 0;
            publish(player, t);
        }
    }

    /** Sends the current phase with non-negative elapsed and remaining ticks. */
    static void publish(ServerPlayer player, Track t) {
        // Example: takeoff at elapsed 10 sends remaining 12; dive always sends 12, the lease
        // length.
        int elapsed = Math.max(0, player.f_19797_ - t.start);
        // Remaining can go negative and is clamped when sent; e.g. a rise at elapsed 20 gives -6,
        // sent as 0, and a landing at elapsed 10 sends 40.
        int remaining = t.phase == 1 ? 22 - elapsed
            : t.phase == 2 ? 14 - elapsed
            : t.phase == 3 ? 50 - elapsed
            : t.phase == 4 ? 12 : 0;
        HeroNetwork.sync(player, new HeroFlightPacket(player.m_19879_(), t.serial, t.phase,
            elapsed, Math.max(0, remaining), t.anchorX, t.anchorY, t.anchorZ, t.radius));
        t.nextSync = player.f_19797_ + 4;
    }

    static int phase(ServerPlayer player) {
        // No track counts as phase 0; unlike track(), this never creates a track or checks the
        // level.
        Track t = TRACKS.get(player);
        return t == null ? 0 : t.phase;
    }
}
