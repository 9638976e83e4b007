/*
 * Runs the local player's charged jump and dive on the client, and shows each player's ground
 * phase from server packets. In apply, phase 1 braces and freezes input, 2 launches upward, 3
 * freezes input for its first 42 ticks, and 4 drives a dive. movement calls processSpace once per
 * tick to turn the jump key into actions 17, 18 and 19 and predicted phases. tick checks landings,
 * sends dive actions 20 and 21 and calls apply, and accept stores packets per entity and
 * reconciles the local hold. phase and age merge cached packets with the prediction, and each
 * entry point first calls ensureWorld.
 */
package dev.brivilia.client;

import dev.brivilia.common.GroundContact;
import dev.brivilia.common.HeroTuning;
import dev.brivilia.network.HeroFlightPacket;
import dev.brivilia.network.ModNetwork;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;

/**
 * Client-side state for the charged jump and dive. All fields are static and belong to one world
 * and one local player object; ensureWorld wipes them when either reference changes.
 */
public final class HeroInput {
    /**
     * Cached packets keyed by entity id and written only by accept. tick prunes entries not
     * refreshed for 80 game ticks, and current also ignores entries older than 16 ticks or past
     * their remaining count.
     */
    static final Map<Integer, Visual> STATES = new HashMap<>();
    /**
     * Used only for identity comparison in ensureWorld and current.
     */
    private static Object world, owner;
    /**
     * Hold state for the jump key: pending while a press may still become a charge, sentCharge
     * once 17 was sent, chargeAcknowledged once phase 1 came back, blockUntilRelease until the key
     * is seen up, jumpQueued for a jump movement should perform, and diveHeld while dive actions
     * are being sent.
     */
    private static boolean wasDown, pending, sentCharge, diveHeld, blockUntilRelease, jumpQueued, chargeAcknowledged;
    /**
     * Stamps use the player's tick counter. MIN_VALUE makes the first comparison always differ and
     * starts the jump guard expired.
     */
    private static int pressedAt, nextHeartbeat, nextDive, lastTick = Integer.MIN_VALUE, requestAt, lastInputTick = Integer.MIN_VALUE, jumpGuardUntil = Integer.MIN_VALUE;
    /**
     * A local guess at the phase shown before the server confirms it, with its start tick and
     * serial; predictedPhase 0 means no guess.
     */
    private static int predictedPhase, predictedStart, predictedSerial = -1;
    /**
     * The previous position and support that observeLanding compares each tick against.
     */
    private static boolean observed, wasGround, flightSeen; private static double lastX, lastY, lastZ;

    static final class Visual {
        /**
         * Copies of one accepted packet plus seen, the level game time on arrival, which current
         * and age measure against.
         */
        int serial, phase, age, remaining; long seen; double x,y,z; float radius;
    }

    private HeroInput() {}

    private static void ensureWorld() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Comparison is by reference, so a replaced world or player object resets every hold,
        // prediction and cached packet, and nothing carries over.
        if (world != minecraft.f_91073_ || owner != minecraft.f_91074_) { clear(); world = minecraft.f_91073_; owner = minecraft.f_91074_; }
    }

    public static void clear() {
        // Also resets GroundAudio and GroundCracks, and puts predictedSerial back to -1, so the
        // next prediction is again -2.
        GroundAudio.clear(); STATES.clear(); owner = null; world = null; chargeAcknowledged = false; jumpQueued = false; blockUntilRelease = false; diveHeld = false; sentCharge = false; pending = false; wasDown = false;
        requestAt = 0; nextDive = 0; nextHeartbeat = 0; pressedAt = 0; jumpGuardUntil = Integer.MIN_VALUE; lastInputTick = Integer.MIN_VALUE; lastTick = Integer.MIN_VALUE;
        predictedStart = 0; predictedPhase = 0; predictedSerial = -1; flightSeen = false; wasGround = false; observed = false; lastX = 0; lastY = 0; lastZ = 0;
        GroundCracks.clear();
    }

    /**
     * The listed actions drop any hold, send 19 if a charge was requested, and block a new charge
     * while the jump key stays down. Every action, listed or not, is then passed to FlightClient.
     */
    public static void legacyAction(int action) {
        if (action == 0 || action == 1 || (action >= 3 && action <= 10) || action == 12) {
            if (sentCharge) ModNetwork.sendAction(19);
            chargeAcknowledged = false; jumpQueued = false; sentCharge = false; pending = false; predictedPhase = 0; blockUntilRelease = Minecraft.m_91087_().f_91066_.f_92089_.m_90857_();
        }
        FlightClient.legacyAction(action);
    }

    static boolean allowed() {
        // All input handling is gated here: a player and level, no open screen, not paused,
        // suited, and a set of player-state checks must all pass.
        Minecraft minecraft = Minecraft.m_91087_(); var player = minecraft.f_91074_;
        return player != null && minecraft.f_91073_ != null && minecraft.f_91080_ == null && !minecraft.m_91104_() && ClientPowers.suited(player)
            && player.m_6084_() && !player.m_5833_() && !player.m_5803_() && !player.m_20159_() && !player.m_20069_() && !player.m_20077_();
    }

    /**
     * True while heating or any combat counter is active, or an entity is held; input handling and
     * apply then stand aside.
     */
    public static boolean priority(AbstractClientPlayer player) {
        var abilities = ClientPowers.getAbilities(player); var state = ClientPowers.get(player);
        return state.heating() || abilities.ultimatePhase() > 0 || abilities.blastTicks() > 0 || abilities.punchTicks() > 0
            || abilities.clapTicks() > 0 || abilities.throwTicks() > 0 || abilities.grabbedEntityId() >= 0 || abilities.coldTicks() > 0 || abilities.superBreathTicks() > 0;
    }

    /**
     * A sonic flag for the entity id counts for any player. Otherwise the local player uses
     * FlightClient's held boost and other players a player flag.
     */
    public static boolean boosted(AbstractClientPlayer player) {
        if (FlightClient.sonicActive(player.m_19879_())) return true;
        return (player instanceof LocalPlayer) ? FlightClient.boostHeld() : player.m_20142_();
    }

    public static void beforeTick(TickEvent.ClientTickEvent event) {
        // FlightClient sees every phase, but the rest runs only at START.
        FlightClient.beforeTick(event);
        if (event.phase != TickEvent.Phase.START) return;
        ensureWorld(); var player = Minecraft.m_91087_().f_91074_; if (player == null) return;
        if (allowed() && !priority(player)) apply(player);
    }

    public static void movement(MovementInputUpdateEvent event) {
        ensureWorld(); var player = Minecraft.m_91087_().f_91074_;
        // Input events for any input object but the player's own are ignored, since the fields
        // cleared below belong to that object.
        if (player == null || event.getInput() != player.f_108618_) return;
        // Run processSpace once per player tick even if this event fires several times in that
        // tick, because its press and release edges rely on wasDown changing once per tick.
        if (lastInputTick != player.f_19797_) { lastInputTick = player.f_19797_; processSpace(player, allowed()); }
        // processSpace has already cancelled the hold in this case, and the freezes below are
        // skipped too.
        if (!allowed() || priority(player)) return;
        int phase = phase(player);
        // Phase 1, and the first 42 ticks of phase 3, freeze movement input. While a hold is
        // pending or blocked, or a jump is queued, the input's own jump flag is cleared so a jump
        // comes only from the queued path below.
        if (phase == 1 || (phase == 3 && age(player) < 42)) {
            event.getInput().f_108567_ = 0; event.getInput().f_108566_ = 0; event.getInput().f_108572_ = false;
        } else if (holding() || jumpQueued) event.getInput().f_108572_ = false;
        if (jumpQueued) {
            // Cleared before the checks, so a queued jump is tried once and lost if the player is
            // unsupported or the phase is not 0.
            jumpQueued = false;
            // A queued jump fires only when supported, with the abilities flag clear and in phase
            // 0. It opens a 12-tick guard during which phase() reports 0 instead of 1 or 3.
            if (GroundContact.supported(player) && !player.m_150110_().f_35935_ && phase == 0) { jumpGuardUntil = player.f_19797_ + 12; player.m_6135_(); }
        }
    }

    /**
     * Each prediction gets a new, decreasing serial: the first is -2, then -3, and so on.
     */
    private static void predict(int phase, int start) { predictedPhase = phase; predictedStart = start; predictedSerial--; }

    /**
     * Sends 19 only when a charge request actually went out. A predicted phase 1 is dropped, while
     * a predicted 3 is kept for observeLanding to expire.
     */
    private static void cancelHold(boolean sendRelease, boolean block) {
        if (sendRelease && sentCharge) ModNetwork.sendAction(19);
        chargeAcknowledged = false; jumpQueued = false; sentCharge = false; pending = false; blockUntilRelease = block;
        if (predictedPhase == 1) predictedPhase = 0;
    }

    private static void processSpace(LocalPlayer player, boolean allowed) {
        // now is the player's tick counter, so every hold timing below is counted in player ticks.
        var minecraft = Minecraft.m_91087_(); boolean down = minecraft.f_91066_.f_92089_.m_90857_(); int now = player.f_19797_;
        // When handling is not allowed or a power is active, the hold ends and stays blocked while
        // the key is down.
        if (!allowed || priority(player)) { cancelHold(true, down); wasDown = down; return; }
        // Drain queued jump clicks, counting how many arrived this tick
        int presses = 0; while (presses < 64 && minecraft.f_91066_.f_92089_.m_90859_()) presses++;
        // The phase comes from a cached packet only, so the checks below act on what the server
        // last said, not on the prediction.
        int authority = serverPhase(player);
        // A fresh press while phase 3 is shown, whether by the server or by prediction, drops any
        // charge and becomes a plain jump instead.
        if (down && !wasDown && GroundContact.supported(player) && (authority == 3 || predictedPhase == 3)) {
            // 19 is sent here even if no charge was requested. The jump is queued and the method
            // returns before the charge logic, while the guard hides phases 1 and 3 for 12 ticks.
            ModNetwork.sendAction(19); cancelHold(false, true); predictedPhase = 0; jumpGuardUntil = now + 12; jumpQueued = true; wasDown = true; return;
        }
        // Acknowledgement comes from a cached packet here as well as from accept, whichever sees
        // phase 1 first.
        if (sentCharge && authority == 1) chargeAcknowledged = true;
        // Phase 2 ends the hold. If the key is still down, blockUntilRelease stops the same press
        // from starting another charge.
        if (authority == 2) { chargeAcknowledged = false; sentCharge = false; pending = false; if (down) blockUntilRelease = true; }
        // A charge starts only on a fresh press that is not blocked, with support, the abilities
        // flag clear, the server at phase 0 and no predicted landing.
        if (down && !wasDown && !blockUntilRelease && GroundContact.supported(player) && !player.m_150110_().f_35935_ && authority == 0 && predictedPhase != 3) {
            // The predicted phase 1 starts 4 ticks after the press, the same delay as the charge
            // request below.
            pending = true; sentCharge = false; chargeAcknowledged = false; jumpGuardUntil = Integer.MIN_VALUE; pressedAt = now; predict(1, now + 4);
        }
        if (pending) {
            // Releasing before anything is sent turns the press into a normal jump. Losing support
            // while held aborts the hold and blocks it until release.
            if (!down) {
                // jump is decided before cancelHold: a server launch or lost support means no
                // jump. cancelHold sends 19 if 17 had been sent.
                boolean jump = authority != 2 && GroundContact.supported(player); cancelHold(true, false);
                // The 12-tick guard makes phase() report 0 while the queued jump runs, so a
                // leftover phase 1 or 3 does not freeze it.
                if (jump) { jumpGuardUntil = now + 12; jumpQueued = true; }
            } else if (!GroundContact.supported(player) && authority != 2) cancelHold(true, true);
            else if (now - pressedAt >= 4) {
                // Example: press at tick 100, action 17 at 104, then 18 at 108, 112 and so on. If
                // phase 1 has not been seen by tick 129 (more than 24 ticks after the request),
                // the hold is dropped.
                if (!sentCharge) { ModNetwork.sendAction(17); sentCharge = true; requestAt = now; nextHeartbeat = now + 4; }
                else if (!chargeAcknowledged && now - requestAt > 24) cancelHold(true, true);
                else if (now >= nextHeartbeat) { ModNetwork.sendAction(18); nextHeartbeat = now + 4; }
            }
        }
        // Catches a tap where the key went down and up within one tick: drained clicks with the
        // key already up still give a jump when idle.
        if (!down && !wasDown && presses > 0 && !pending && !blockUntilRelease && GroundContact.supported(player) && !player.m_150110_().f_35935_ && authority == 0 && predictedPhase == 0) jumpQueued = true;
        // blockUntilRelease clears only once the key is seen up. wasDown updates on every call.
        if (!down) blockUntilRelease = false; wasDown = down;
    }

    /**
     * Runs once per player tick even if called more often. A false wanted cancels the hold and
     * ends any dive.
     */
    public static void tick(boolean wanted) {
        ensureWorld(); var minecraft = Minecraft.m_91087_(); var player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) { GroundAudio.tick(); return; }
        // Later calls within the same player tick only advance audio. Cached packets not refreshed
        // for 80 game ticks are dropped.
        int now = player.f_19797_; if (lastTick == now) { GroundAudio.tick(); return; } lastTick = now; long server = minecraft.f_91073_.m_46467_();
        // For example, an entry seen at game time 1000 is pruned from time 1081 on.
        STATES.entrySet().removeIf(entry -> server - entry.getValue().seen > 80L);
        boolean enabled = wanted && allowed();
        // Disabled or blocked by a power: the hold is cancelled and stays blocked while the key is
        // down.
        if (!enabled || priority(player)) cancelHold(true, minecraft.f_91066_.f_92089_.m_90857_());
        // When disabled, 21 ends a held dive, and the prediction and landing tracking reset, so
        // the next enable starts observing afresh.
        if (!enabled) { if (diveHeld) ModNetwork.sendAction(21); diveHeld = false; predictedPhase = 0; flightSeen = false; observed = false; GroundAudio.tick(); return; }
        // Landing tracking runs before the dive check, so an expired predicted phase 3 is already
        // cleared when phase() is read below.
        observeLanding(player);
        // A dive needs the abilities flag, no support, no power and no pending hold, forward input
        // above 0.1, boost, a look more than 0.55 downward, and phase 0 or 4.
        boolean shouldDive = player.m_150110_().f_35935_ && !GroundContact.supported(player) && !priority(player) && !pending && player.f_108618_ != null && player.f_108618_.f_108567_ > 0.1F && boosted(player) && player.m_20154_().f_82480_ < -0.55 && (phase(player) == 0 || phase(player) == 4);
        // While diving, action 20 is resent every 4 ticks. Action 21 is sent once when the dive
        // stops.
        if (shouldDive && (!diveHeld || now >= nextDive)) { ModNetwork.sendAction(20); nextDive = now + 4; }
        // 21 is sent on the falling edge, and diveHeld then follows shouldDive, since apply reads
        // it for phase 4.
        if (!shouldDive && diveHeld) ModNetwork.sendAction(21); diveHeld = shouldDive; if (!priority(player)) apply(player); GroundAudio.tick();
    }

    private static void observeLanding(LocalPlayer player) {
        // dx, dy and dz are the movement since the last observed tick.
        boolean ground = GroundContact.supported(player); double dx = player.m_20185_() - lastX, dy = player.m_20186_() - lastY, dz = player.m_20189_() - lastZ;
        // A move of more than 10 blocks in one tick (squared distance over 100), or a non-finite
        // delta, resets landing tracking and prediction.
        if (observed && (!Double.isFinite(dx + dy + dz) || dx * dx + dy * dy + dz * dz > 100.0)) { flightSeen = false; observed = false; predictedPhase = 0; }
        if (!ground && player.m_150110_().f_35935_ && !pending) flightSeen = true; if (observed && ground && !wasGround && flightSeen) flightSeen = false;
        // Predicted phase 3 lapses once airborne, or 50 ticks after its start.
        if (predictedPhase == 3 && (!ground || player.f_19797_ - predictedStart >= 50)) predictedPhase = 0;
        // Stored after the checks, so the next tick compares against this one.
        lastX = player.m_20185_(); lastY = player.m_20186_(); lastZ = player.m_20189_(); wasGround = ground; observed = true;
    }

    public static void accept(HeroFlightPacket packet) {
        // Without a level, packets are ignored before they are validated.
        ensureWorld(); var minecraft = Minecraft.m_91087_(); if (minecraft.f_91073_ == null) return;
        // Out-of-range packets are dropped before any state is touched. The 30,000,000 limit
        // applies to x and z only.
        if (packet.phase() < 0 || packet.phase() > 4 || packet.age() < 0 || packet.age() > 20000 || packet.remaining() < 0 || packet.remaining() > 120
            || !Double.isFinite(packet.x() + packet.y() + packet.z()) || Math.abs(packet.x()) > 30_000_000 || Math.abs(packet.z()) > 30_000_000
            || !Float.isFinite(packet.radius()) || packet.radius() < 0 || packet.radius() > 8) return;
        // Older serials are ignored. An equal serial overwrites in place, and cracks are added
        // only for a new serial or phase that is not 0 or 4.
        Visual state = STATES.computeIfAbsent(packet.entityId(), ignored -> new Visual()); if (packet.serial() < state.serial) return;
        // Computed before the overwrite. For example, a first packet with serial 5 and phase 1
        // counts as a change against the new Visual's zero values and adds cracks.
        boolean phaseChanged = state.serial != packet.serial() || state.phase != packet.phase();
        // seen is stamped with level game time, the clock that current and age measure against.
        state.serial = packet.serial(); state.phase = packet.phase(); state.age = packet.age(); state.remaining = packet.remaining(); state.seen = minecraft.f_91073_.m_46467_();
        state.x = packet.x(); state.y = packet.y(); state.z = packet.z(); state.radius = packet.radius();
        if (phaseChanged && packet.phase() != 0 && packet.phase() != 4) GroundCracks.add(packet);
        // The rest applies only to a packet about the local player.
        if (minecraft.f_91074_ != null && packet.entityId() == minecraft.f_91074_.m_19879_()) {
            if (packet.phase() == 1 && sentCharge) chargeAcknowledged = true;
            // A server phase 1 that the client no longer holds is answered with 19.
            if (packet.phase() == 1 && !pending) ModNetwork.sendAction(19);
            // Server phase 0 or 2 ends any local hold without sending 19, keeps it blocked while
            // the key is down, and drops the prediction. Any other phase drops only a prediction
            // it confirms.
            if (packet.phase() == 0) { cancelHold(false, minecraft.f_91066_.f_92089_.m_90857_()); predictedPhase = 0; }
            else if (packet.phase() == 2) { cancelHold(false, minecraft.f_91066_.f_92089_.m_90857_()); predictedPhase = 0; }
            else if (predictedPhase == packet.phase()) predictedPhase = 0;
            if (packet.phase() == 3) flightSeen = false;
            // Applied at once, so the confirmed phase takes effect without waiting for the next
            // tick.
            if (allowed() && !priority(minecraft.f_91074_)) apply(minecraft.f_91074_);
        }
    }

    private static Visual current(Player player) {
        // Entries are ignored unless the player's level is the same object ensureWorld recorded.
        Visual state = STATES.get(player.m_19879_()); if (state == null || player.m_9236_() != world) return null;
        // Cached state counts only if seen 0 to 16 ticks ago and at most remaining + 2 ticks ago.
        // Example: remaining 5, seen at 100, gone after 107.
        long age = player.m_9236_().m_46467_() - state.seen; return age < 0 || age > 16 || age > state.remaining + 2 ? null : state;
    }

    /**
     * Gives the cached server phase only, or 0 when it is stale or absent.
     */
    private static int serverPhase(Player player) { var state = current(player); return state == null ? 0 : state.phase; }

    private static boolean predicted(Player player) {
        // A predicted phase 1 stays hidden until pressedAt + 4.
        if (predictedPhase == 1 && player.f_19797_ < predictedStart) return false;
        // Prediction applies only to the local player, and only while handling is allowed and no
        // power is active.
        return player == Minecraft.m_91087_().f_91074_ && predictedPhase != 0 && allowed() && !priority((AbstractClientPlayer) player);
    }

    private static boolean usePrediction(Player player, Visual state) {
        // Prediction wins over missing or phase-0 server state, and a predicted 3 overrides server
        // phase 4 while supported.
        return predicted(player) && (state == null || state.phase == 0 || (predictedPhase == 3 && GroundContact.supported(player) && state.phase == 4));
    }

    public static int phase(Player player) {
        var state = current(player);
        // The prediction wins when usePrediction holds; otherwise the cached packet is used, else
        // 0.
        int phase = usePrediction(player, state) ? predictedPhase : state != null ? state.phase : 0;
        if (player == Minecraft.m_91087_().f_91074_) {
            // For the local player, phase 1 shows only while a hold is pending.
            if (phase == 1 && !pending) return 0;
            // For example, a queued jump at tick 200 sets the guard to 212, so phases 1 and 3 read
            // as 0 through tick 212.
            if ((phase == 1 || phase == 3) && player.f_19797_ <= jumpGuardUntil) return 0;
        }
        return phase;
    }

    public static int age(Player player) {
        var state = current(player);
        // Server age is extrapolated by the game ticks since the packet: age 10 seen 3 ticks ago
        // gives 13.
        return usePrediction(player, state) ? Math.max(0, player.f_19797_ - predictedStart)
            : state == null || state.phase == 0 ? 0 : state.age + (int) (player.m_9236_().m_46467_() - state.seen);
    }

    /**
     * Chooses its source the same way as phase, so a prediction reports its own negative serial.
     */
    static int serial(Player player) { var state = current(player); return usePrediction(player, state) ? predictedSerial : state != null ? state.serial : 0; }

    static void apply(LocalPlayer player) {
        int phase = phase(player); int age = age(player);
        // Phase 1, and phase 3 before age 42, brace the player, clear the abilities flag and zero
        // the input's movement and jump.
        if (phase == 1 || (phase == 3 && age < 42)) { GroundContact.brace(player); player.m_150110_().f_35935_ = false; if (player.f_108618_ != null) { player.f_108618_.f_108567_ = 0; player.f_108618_.f_108566_ = 0; player.f_108618_.f_108572_ = false; } }
        else if (phase == 2 && age < 14) {
            // If the space above is not clear up to thrust plus 1.8, velocity is zeroed and this
            // tick's launch is skipped.
            if (!ceilingClear(player, HeroTuning.thrust(age) + 1.8)) { player.m_20256_(Vec3.f_82478_); return; }
            // During ages 0 to 13 of phase 2, the abilities flag is set and two movement fields
            // are reset, then vertical velocity becomes HeroTuning.thrust(age).
            player.m_150110_().f_35935_ = true; player.m_6853_(false); player.f_19789_ = 0; Vec3 velocity = player.m_20184_();
            // Horizontal speed is cut to 75% on every launch tick.
            player.m_20256_(new Vec3(velocity.f_82479_ * 0.75, HeroTuning.thrust(age), velocity.f_82481_ * 0.75));
        } else if (phase == 4 && diveHeld && player.m_150110_().f_35935_ && !GroundContact.supported(player)) {
            // In phase 4, with the dive held and no support, velocity points along the look at
            // HeroTuning.diveSpeed, which depends on the sonic flag.
            Vec3 look = player.m_20154_(); double speed = HeroTuning.diveSpeed(FlightClient.sonicActive(player.m_19879_()));
            player.m_20256_(new Vec3(look.f_82479_ * speed, look.f_82480_ * speed, look.f_82481_ * speed));
        }
    }

    // Checks the four corners of the player's column above head height for loaded air blocks
    static boolean ceilingClear(LocalPlayer player, double height) {
        // For example, height 3 samples y = 1.7 to 2.9: seven heights at four corners, up to 28
        // blocks.
        var level = player.m_9236_();
        // Samples every 0.2 from 1.7 up to the height, with 0.01 slack for float drift, at four
        // corners 0.29 off centre. Unloaded positions count as blocked.
        for (double y = 1.7; y <= height + 0.01; y += 0.2) for (double sx : new double[]{-0.29, 0.29}) for (double sz : new double[]{-0.29, 0.29}) {
            var position = BlockPos.m_274446_(new Vec3(player.m_20185_() + sx, player.m_20186_() + y, player.m_20189_() + sz));
            // The first unloaded position or non-air block ends the check with false.
            if (!level.m_46805_(position) || !level.m_8055_(position).m_60795_()) return false;
        }
        return true;
    }

    /**
     * True while a press could still become a charge or is blocked until release; movement then
     * clears the input's own jump flag.
     */
    private static boolean holding() { return pending | blockUntilRelease; }
    /**
     * True for the local player through the last tick of the 12-tick jump guard.
     */
    public static boolean plainJump(Player player) { return player == Minecraft.m_91087_().f_91074_ && player.f_19797_ <= jumpGuardUntil; }
}
