/*
 * Holds the uplift's constants and the pure math helpers that turn them into motion, damage and
 * display values. UpliftServer reads reach, tick counts, phase ids and damage from here and
 * derives its motion from riseFor, comboRiseFor, riseEase, comboHoverFor and eyeToBox. tooltipArgs
 * formats a fixed selection through number() for the skill note. Phase ids 0 to 7 form one shared
 * numbering for both variants, switched on in a single place, so they must stay distinct. smooth,
 * easeInOut and riseEase clamp their input to 0..1, so callers may pass ages past the end of a
 * phase.
 */
package dev.brivilia.uplift;

import java.util.Locale;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * All the tuning numbers of the uplift skill, in one place. They are shared by the gameplay
 * code and the skill note ({@link #tooltipArgs()}).
 */
public final class UpliftTuning {

    /** Default bind key: none. */
    public static final int KEY_DEFAULT = -1;
    /** The older default key code. */
    public static final int KEY_OLD_DEFAULT = 75;

    /** How far the caster picks a target. */
    public static final double TARGET_RANGE = 32.0;
    /** How close the caster must stand to fire the uppercut on the ground. */
    public static final double MELEE_REACH = 3.5;
    public static final double PUNCH_REACH = 2.4;
    /** How close the fist must be to the target to fire the impact during the rise. */
    public static final double IMPACT_REACH = 6.0;
    /** Alias of {@link #IMPACT_REACH}. */
    public static final double REACH = IMPACT_REACH;
    /** Extra slack for the rise hit tests. */
    public static final double IMPACT_SLACK = 1.5;
    /** Cone targeting range, independent of {@link #TARGET_RANGE}. */
    public static final double CONE_RANGE = 4.0;
    /** Cone lock: cosine of the half angle. */
    public static final double CONE_COS = 0.8;
    /** Pick forgiveness: how much the entity hitbox is inflated for selection. */
    public static final double PICK_MARGIN = 0.4;
    /** Extra pick forgiveness per block of distance. */
    public static final double PICK_GROWTH = 0.012;

    /**
     * Energy the plain uplift spends in UpliftServer.start, and the last value shown in the
     * tooltip.
     */
    public static final float COST = 25.0f;
    public static final int COOLDOWN = 0;

    /** Engage phases. */
    public static final int PHASE_NONE = 0;
    /**
     * Phase ids are compared with == and switched on in UpliftServer.tick; 0 is also what the
     * client View carries when no cast runs.
     */
    public static final int PHASE_WINDUP = 1;
    public static final int PHASE_RISE = 2;
    public static final int PHASE_LASER = 3;
    /**
     * A cast in this phase no longer owns its target; UpliftServer drops it after RECOVER_TICKS or
     * COMBO_RECOVER_TICKS.
     */
    public static final int PHASE_RECOVER = 4;
    /**
     * Combo phases continue at 6 and 7 (PHASE_SMASH, PHASE_PLUNGE below), so a new phase id here
     * needs a number not taken there.
     */
    public static final int PHASE_DASH = 5;

    /**
     * The windup age at which the uppercut lands; tick reaches it on the sixth windup tick from a
     * standing start.
     */
    public static final int IMPACT_TICK = 6;
    /** Dash speed after an uppercut launches the target. */
    public static final double DASH_SPEED = 3.2;
    public static final double DASH_STEP_1 = 1.4;
    public static final double DASH_STEP_2 = 2.4;
    public static final double DASH_BRAKE = 0.5;
    public static final double DASH_MIN_STEP = 0.6;
    public static final double DASH_ARRIVE_STEP = 1.3;
    /** The chase gives up after this many ticks. */
    public static final int DASH_MAX_TICKS = 24;
    public static final int DASH_STUCK_TICKS = 2;
    /**
     * Starting age of windup after a dash; kept below IMPACT_TICK, or the uppercut would land on
     * the very first windup tick.
     */
    public static final int DASH_WINDUP_SKIP = 2;

    /**
     * Added to half the target's width to set how far from its position the dash stops.
     */
    public static final double DASH_GAP = 0.7;
    public static final double DASH_AIR_DROP = 1.2;
    public static final double DASH_LIFT_PER_BLOCK = 0.12;
    public static final double DASH_LIFT_MAX = 1.6;
    public static final double DASH_LEAD_MAX = 6.0;
    public static final int LASER_AFTER_IMPACT = 14;
    public static final int LASER_MIN_AFTER_IMPACT = 14;
    public static final int LASER_MAX_AFTER_IMPACT = 14;
    public static final int LASER_PLAYER_AFTER_IMPACT = 14;
    public static final int LASER_FROZEN_AFTER_IMPACT = 4;
    public static final double APEX_VY = 0.30;
    /**
     * The uplift's laser phase lasts these ages, and PvP spreads LASER_PVP_TOTAL over them.
     */
    public static final int LASER_TICKS = 60;
    public static final int RECOVER_TICKS = 10;
    /**
     * Counts consecutive unseen laser ticks; the seventh ends the cast.
     */
    public static final int LOS_GRACE = 6;

    /** Laser beam range (independent of targeting range). */
    public static final double LASER_RANGE = 36.0;

    /** Per-class damage (PvE full, PvP reduced). */
    public static final float UPPERCUT_PVE = 10.0f;
    /**
     * PvP numbers are fixed here, not derived from the PvE ones: 3 of 10 for the uppercut, 6 of 20
     * for the laser.
     */
    public static final float UPPERCUT_PVP = 3.0f;
    public static final float LASER_PVE_TOTAL = 20.0f;
    public static final float LASER_PVP_TOTAL = 6.0f;
    public static final float LASER_RAW_CAP = 4.0f;

    public static final int PVP_CATCH_UP = 3;
    public static final float LASER_FINISH_RAW = 50.0f;

    public static final float UPPERCUT_RAW = 10.0f;
    /**
     * 20 / 60 is about 0.333, so 60 of these add back to LASER_PVE_TOTAL. The divisor is a literal
     * equal to LASER_TICKS, so changing LASER_TICKS does not change this.
     */
    public static final float LASER_RAW = LASER_PVE_TOTAL / 60.0f;
    /**
     * 20 * 2.5 = 50, the same as LASER_FINISH_RAW.
     */
    public static final float LASER_FINAL_RAW = LASER_PVE_TOTAL * 2.5f;

    public static final int AFTERBURN_TICKS = 0;
    public static final boolean BLEED_AFTER_SHOW = false;

    /** How long the target's fall damage stays blocked. */
    public static final int TARGET_FALL_PROTECT_TICKS = 100;
    /**
     * Tied to TARGET_FALL_PROTECT_TICKS, so both move together, at 100 now.
     */
    public static final int VICTIM_FLIGHT_TICKS = TARGET_FALL_PROTECT_TICKS;

    public static final double HOLD_DRIFT = 0.05;
    public static final int HOLD_REFRESH = 10;

    public static final double CLONE_SCAN = 10.0;

    /** Base vertical displacement of the rise. */
    public static final double BASE_RISE = 9.7;
    public static final double RISE_SIZE_GAIN = 0.35;
    public static final double RISE_SCALE_MAX = 2.2;
    /**
     * The uplift's rise lasts 14 ticks; riseEase is fed age over this count.
     */
    public static final int RISE_TICKS = 14;
    public static final double LAUNCH_VY = 1.32;
    public static final double LAUNCH_FORWARD = 1.2;
    /**
     * Vertical motion given to a released body, a small downward push.
     */
    public static final double RELEASE_VY = -0.30;

    /** Visual cues: a gentle bob of the hovering caster. */
    public static final double HOVER_BOB = 0.06;
    public static final double HOVER_BOB_PERIOD = 30.0;
    /** Maximum laser footprint. */
    public static final float MAX_WIDTH = 3.0f;
    public static final float MAX_HEIGHT = 4.0f;
    /**
     * Length in ticks of one pulse() cycle; pulse itself hard-codes its 0.6 rise and 1.9 decay.
     */
    public static final float PULSE_PERIOD = 8.0f;
    public static final int CHARGE_TICKS = 6;
    public static final int HEARTBEAT = 10;

    /** Combo phases. */
    public static final int PHASE_SMASH = 6;
    /**
     * The plunge ends when the target reaches the floor found below the smash point, not after a
     * fixed tick count.
     */
    public static final int PHASE_PLUNGE = 7;
    /**
     * Combo rise for bodies up to 2 tall; each block of extra height adds COMBO_RISE_SIZE_GAIN.
     */
    public static final double COMBO_RISE = 16.0;
    public static final double COMBO_RISE_SIZE_GAIN = 1.45;
    public static final double COMBO_RISE_MAX = 32.0;
    public static final int COMBO_RISE_TICKS = 12;
    public static final int COMBO_CHASE_DELAY = 2;
    public static final int COMBO_CHASE_TICKS = 12;
    /**
     * Height above the target's top that chase() flies the caster to.
     */
    public static final double COMBO_ABOVE = 2.4;
    /**
     * The smash lands on the seventh tick of PHASE_SMASH.
     */
    public static final int COMBO_SMASH_WINDUP = 7;
    public static final double COMBO_PLUNGE_START = 1.4;
    public static final double COMBO_PLUNGE_GAIN = 0.5;
    /**
     * Per-tick cap on both the plunge and the caster's dive.
     */
    public static final double COMBO_PLUNGE_MAX = 3.6;
    /** Fallback plunge depth. */
    public static final double COMBO_PLUNGE_DEPTH = 64.0;
    public static final int COMBO_DIVE_TICKS = 9;
    public static final double COMBO_HOVER = 6.5;
    public static final double COMBO_HOVER_CLEAR_MIN = 4.5;
    public static final double COMBO_HOVER_CLEAR_SCALE = 0.6;
    public static final float COMBO_HOVER_TILT = 0.75f;
    /**
     * 0.92 * sin(0.75 rad) is about 0.627.
     */
    public static final double COMBO_EYE_LEAD = 0.9200000000000002 * Math.sin(0.75);
    /**
     * Combo laser ticks up to this age only pin and position; damage starts after it.
     */
    public static final int COMBO_LASER_DELAY = 6;
    /**
     * Number of combo beam damage ticks, the divisor that spreads the beam share, and the length
     * comboGrowth maps onto 0..1.
     */
    public static final int COMBO_LASER_TICKS = 28;
    public static final int COMBO_RECOVER_TICKS = 16;
    /**
     * Horizontal distance of the caster's laser spot from the floor point.
     */
    public static final double COMBO_LAND_OFFSET = 3.2;

    /**
     * The same numbers as the config's uppercut, smash and laser defaults.
     */
    public static final float COMBO_UPPERCUT_PVE = 10.0f;
    public static final float COMBO_SMASH_PVE = 15.0f;
    public static final float COMBO_LASER_PVE = 20.0f;
    /**
     * 10 HP becomes about 3.33. This is the same default as pvpScale in UpliftComboConfig.
     */
    public static final double COMBO_PVP_SCALE = 1.0 / 3.0;
    /**
     * Same default as energyCost in UpliftComboConfig.
     */
    public static final float COMBO_COST = 35.0f;
    public static final float COMBO_BEAM_START = 0.2f;
    /** Share of the combo laser damage dealt by the final explosion. */
    public static final float COMBO_EXPLOSION_SHARE = 0.4f;
    public static final double COMBO_BLAST_POWER = 3.5;
    public static final double COMBO_SHAKE_RANGE = 28.0;

    /** Tag: the caster floats. */
    public static final String TAG_FLOAT = "sr_uplift37_float";
    /** Tag: the lifted target's gravity was switched off. */
    public static final String TAG_NO_GRAVITY = "sr_uplift37_nograv";
    /** Tag: the lifted target's AI was suspended. */
    public static final String TAG_NO_AI = "sr_uplift37_noai";
    /** Tag: the ender dragon's phase was changed. */
    public static final String TAG_DRAGON_PHASE = "sr_uplift37_dragon";
    /** Tag: the entity currently casting the beam. */
    public static final String TAG_CASTER = "sr_uplift37_caster";
    /** Tag: the caster's gravity was suspended. */
    public static final String TAG_CASTER_NO_GRAVITY = "sr_uplift37_caster_nograv";
    /** Victim flight markers. */
    public static final String TAG_VICTIM_FLIGHT = "sr_uplift37_vflight";
    public static final String TAG_VICTIM_MAYFLY = "sr_uplift37_vmayfly";
    public static final String TAG_VICTIM_FLYING = "sr_uplift37_vflying";

    private UpliftTuning() {}

    /** Combo hover height above the ground for a target of the given height. */
    public static double comboHoverFor(double height) {
        // Height 2 gives 2 + max(4.5, 1.2) = 6.5, equal to COMBO_HOVER. Past height 7.5 the 0.6
        // share wins, so height 10 gives 16. The literals match COMBO_HOVER_CLEAR_MIN and
        // COMBO_HOVER_CLEAR_SCALE, but editing those constants does not change this result.
        return height + Math.max(4.5, 0.6 * height);
    }

    /** Combo rise distance, growing with the target's height up to {@link #COMBO_RISE_MAX}. */
    public static double comboRiseFor(double height) {
        // Targets 2 tall or shorter get 16. Height 10 gives 16 + 1.45 * 8 = 27.6, and the cap of
        // 32 is reached near height 13.03.
        return Math.min(COMBO_RISE_MAX, COMBO_RISE + COMBO_RISE_SIZE_GAIN * Math.max(0.0, height - 2.0));
    }

    /** Growth of the combo beam over its lifetime. */
    public static float comboGrowth(float laserAge) {
        // Ages 0..28 map to 0..1 and later ages hold at 1. Age 14 gives 0.5.
        return smooth(laserAge / COMBO_LASER_TICKS);
    }

    /** Cubic ease-in-out on a clamped 0..1 input. */
    public static double easeInOut(double u) {
        // Clamping first makes out-of-range inputs give exactly 0 or 1.
        double t = Math.max(0.0, Math.min(1.0, u));
        // Both branches give 0.5 at t = 0.5, so the curve is continuous. t = 0.25 gives 0.0625.
        return t < 0.5 ? 4.0 * t * t * t : 1.0 - Math.pow(-2.0 * t + 2.0, 3) / 2.0;
    }

    /** Locale-independent number: whole values without decimals, others with one decimal. */
    public static String number(double v) {
        // The 1e-6 tolerance lets float-derived values such as 25.0f print as "25". One third
        // prints as "0.3".
        if (Math.abs(v - Math.rint(v)) < 1e-6) {
            // A value within 1e-6 of a whole number rounds to it, so 2.9999999 prints as 3.
            return Long.toString(Math.round(v));
        }
        // Locale.ROOT keeps a dot as the decimal mark whatever the player's locale.
        return String.format(Locale.ROOT, "%.1f", v);
    }

    /** Tooltip placeholder values, in the order the skill note lists them. */
    public static Object[] tooltipArgs() {
        // Order is positional: each entry fills the note's placeholder of the same index, so
        // inserting or reordering shifts every later value. With the current constants this gives
        // 32, 10, 3, 3, 20, 6, 25.
        return new Object[] {
                number(TARGET_RANGE),
                number(UPPERCUT_PVE),
                number(MAX_WIDTH),
                number(UPPERCUT_PVP),
                number(LASER_PVE_TOTAL),
                number(REACH),
                number(COST)
        };
    }

    /** 3t^2 - 2t^3 on a clamped 0..1 input. */
    public static float smooth(float x) {
        // The clamp keeps ages before or past the span at the two flat ends.
        float t = x < 0.0f ? 0.0f : (x > 1.0f ? 1.0f : x);
        // The slope is zero at both ends. x = 0.5 gives 0.5 and x = 0.25 gives 0.15625.
        return t * t * (3.0f - 2.0f * t);
    }

    /** Distance from the eye to the nearest point of the box (0 inside it). */
    public static double eyeToBox(Vec3 eye, AABB box) {
        // Per axis, this is the gap to the nearer face, or zero when the eye lies between the
        // faces. A box spanning 0..1 on each axis with the eye at (3, 0.5, 0.5) gives 2.
        double dx = Math.max(Math.max(box.f_82288_ - eye.f_82479_, 0.0), eye.f_82479_ - box.f_82291_);
        double dy = Math.max(Math.max(box.f_82289_ - eye.f_82480_, 0.0), eye.f_82480_ - box.f_82292_);
        double dz = Math.max(Math.max(box.f_82290_ - eye.f_82481_, 0.0), eye.f_82481_ - box.f_82293_);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Vertical displacement of the rise, scaled by the target's height. */
    public static double riseFor(double height) {
        // Scale stays within 1..2.2. Height 4 gives 1.7 and a rise of 16.49, and from about height
        // 5.43 the scale is capped, giving 21.34.
        double scale = Math.max(1.0, Math.min(RISE_SCALE_MAX, 1.0 + RISE_SIZE_GAIN * (height - 2.0)));
        // The floor of BASE_RISE plus height applies only above height 2 and wins past about
        // height 11.64, so height 14 rises 23.7. Heights up to 2 rise 9.7.
        double floor = height > 2.0 ? BASE_RISE + height : 0.0;
        // The larger of the scaled rise and the floor: height 3 gives scale 1.35, so 13.095
        // against a floor of 12.7, and 13.095 wins.
        return Math.max(BASE_RISE * scale, floor);
    }

    /** The rise ease: 1 - (1-u)^2, full speed at u=0, tapering to zero at the apex. */
    public static double riseEase(double u) {
        // The slope 2(1 - u) is highest at u = 0 and zero at u = 1. u = 0.5 gives 0.75 of the
        // rise.
        double v = 1.0 - Math.max(0.0, Math.min(1.0, u));
        // u = 0.25 gives 1 - 0.75 * 0.75 = 0.4375 of the rise.
        return 1.0 - v * v;
    }

    /** Emitter pulse: a short linear rise, then exponential decay, repeating every {@link #PULSE_PERIOD}. */
    public static float pulse(float age) {
        // Java's % keeps the sign of the dividend, so without this guard a negative age would give
        // a negative u.
        if (age < 0.0f) {
            return 0.0f;
        }
        // Ages 8 and 16 restart at u = 0; age 3 gives exp(-2.4 / 1.9), about 0.28.
        float u = age % PULSE_PERIOD;
        // Both pieces equal 1 at u = 0.6, so the peak is continuous. Near u = 8 the decay is about
        // 0.02, then the value snaps to 0 as the next period starts.
        return u < 0.6f ? u / 0.6f : (float) Math.exp(-(u - 0.6f) / 1.9f);
    }
}
