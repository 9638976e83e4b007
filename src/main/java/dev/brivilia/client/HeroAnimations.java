/*
 * Drives arm and leg rotations for suited players through one playerAnimator layer per player.
 * tick picks a base pose from the suit flag, HeroInput's phase and age, flight and firing.
 * tickCombat must run after it in the same tick: it shows a combat pose if one is active, or else
 * the base. Slot replaces its current animation with a PoseMorph from the captured current
 * transform to the new Pose, so pose changes blend instead of snapping. No layer is attached until
 * initialize has run.
 */
package dev.brivilia.client;

import dev.kosmx.playerAnim.api.PlayerAnimationAccess;
import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;

/** The hero's arm and leg poses: one playerAnimator layer per player, morphing (PoseMorph) from the pose shown into
 *  the next one whenever the hero phase (HeroInput), flight or a combat power changes it. */
public final class HeroAnimations {
    private static final int PRIORITY = 1000;
    /**
     * Indices into POSES. IDLE's row is empty because Pose never reads it.
     */
    private static final int IDLE = 0, FLY = 1, CHARGE = 2, RISE = 3, LAND = 4, DIVE = 5, FIRE = 6, PUNCH = 7, CLAP = 8, HOLD = 9, THROW = 10, ULTIMATE = 11;
    /** Per kind, rotations in radians: right arm pitch and roll, left arm pitch and roll, right and left leg pitch. */
    private static final float[][] POSES = {
        {}, {-2.9F, 0, 0.15F, 0.1F, 0.05F, -0.05F}, {0.6F, 0.2F, 0.6F, -0.2F, -0.5F, -0.5F}, {-3F, 0, -3F, 0, 0, 0},
        {0.4F, 0.5F, 0.4F, -0.5F, -0.5F, -0.5F}, {-3.1F, 0, -3.1F, 0, 0.1F, 0.1F}, {-0.3F, 0.15F, -0.3F, -0.15F, 0, 0},
        {-1.57F, 0, 0.3F, 0, 0.2F, -0.2F}, {-1.45F, -0.25F, -1.45F, 0.25F, 0, 0}, {-2.2F, 0, -2.2F, 0, 0, 0},
        {-3F, 0.2F, -3F, -0.2F, 0.3F, -0.3F}, {-0.2F, 1.4F, -0.2F, -1.4F, 0.1F, -0.1F}};
    /** Weak keys: a player that left takes its layer with it; a null value marks a player without playerAnimator. */
    private static final Map<AbstractClientPlayer, Slot> SLOTS = new WeakHashMap<>();
    /**
     * While false, slot returns null, so tick and tickCombat do nothing.
     */
    private static boolean ready;

    private HeroAnimations() {}

    /** After client setup the players' stacks may be used; layers are then attached as players are first ticked. */
    public static void initialize() { SLOTS.clear(); ready = true; }

    /**
     * tick is the only place a layer gets created; tickCombat only looks one up.
     */
    public static void tick(AbstractClientPlayer player, boolean suited, boolean flying, boolean firing) {
        Slot slot = slot(player); if (slot == null) return;
        // Unsuited players count as phase 0, and their base pose is always IDLE.
        int phase = suited ? HeroInput.phase(player) : 0;
        // tickCombat reads this flag to force IDLE for unsuited players, whatever their power
        // counters say.
        slot.suited = suited;
        // Landing holds its pose while the landing freezes input (42 ticks), as HeroInput does.
        slot.base = !suited ? IDLE : phase == 1 ? CHARGE : phase == 2 ? RISE : phase == 3 && HeroInput.age(player) < 42 ? LAND
                : phase == 4 ? DIVE : flying ? FLY : firing ? FIRE : IDLE;
    }

    /** Runs after tick; a combat power's pose wins over the flight pose. */
    public static void tickCombat(AbstractClientPlayer player, int ultimatePhase, int punchTicks, int clapTicks, int blastTicks, int grabbedEntityId, int throwTicks) {
        // A missing entry or a stored null (no playerAnimator) both end here, and no layer is
        // created.
        Slot slot = SLOTS.get(player); if (slot == null) return;
        // Combat poses are checked in order: ultimate, throw, hold, punch, clap, blast. For
        // example, punching while holding an entity shows HOLD.
        int combat = !slot.suited ? IDLE : ultimatePhase > 0 ? ULTIMATE : throwTicks > 0 ? THROW : grabbedEntityId >= 0 ? HOLD
                : punchTicks > 0 ? PUNCH : clapTicks > 0 ? CLAP : blastTicks > 0 ? FIRE : IDLE;
        // show ignores a request for the kind already shown, so calling this every tick starts no
        // new morphs.
        slot.show(combat != IDLE ? combat : slot.base);
    }

    private static Slot slot(AbstractClientPlayer player) {
        if (!ready) return null;
        // containsKey tells a stored null apart from a player never tried, so a failed attach is
        // attempted only once.
        if (SLOTS.containsKey(player)) return SLOTS.get(player);
        Slot slot = new Slot();
        // A RuntimeException while attaching stores null for this player.
        try { PlayerAnimationAccess.getPlayerAnimLayer(player).addAnimLayer(PRIORITY, slot); } catch (RuntimeException missing) { slot = null; }
        SLOTS.put(player, slot);
        return slot;
    }

    /** The player's layer: whatever pose or morph is current. */
    private static final class Slot implements IAnimation {
        /**
         * kind starts at IDLE to match the initial Pose, so a first show(IDLE) does nothing.
         */
        int base, kind; boolean suited; IAnimation current = new Pose(IDLE);
        /**
         * Every layer call goes to current, so show swaps the whole animation with one assignment.
         */
        @Override public void tick() { current.tick(); }
        @Override public boolean isActive() { return current.isActive(); }
        @Override public void setupAnim(float partial) { current.setupAnim(partial); }
        @Override public Vec3f get3DTransform(String part, TransformType type, float partial, Vec3f value) { return current.get3DTransform(part, type, partial, value); }
        void show(int next) {
            if (next == kind) return;
            // Into or out of the prone flight poses the limbs move in stages, and slower.
            boolean prone = next == FLY || next == DIVE, wasProne = kind == FLY || kind == DIVE;
            // The morph runs 10 ticks when either side is prone and 5 otherwise. The staging flag
            // is true only when crossing between prone and upright. For example, IDLE to FLY gives
            // 10 and true, FLY to DIVE gives 10 and false, and PUNCH to CLAP gives 5 and false.
            current = new PoseMorph(PoseMorph.capture(current), new Pose(next), prone || wasProne ? 10 : 5, prone != wasProne, prone);
            // kind records the target pose rather than the morph, so repeating a request mid-morph
            // leaves the morph running.
            kind = next;
        }
    }

    /** A held pose; IDLE gives the parts back and stays active a little longer, so a morph into it can finish. */
    private static final class Pose implements IAnimation {
        /**
         * age counts ticks since this pose was created.
         */
        final int kind; int age;
        Pose(int kind) { this.kind = kind; }
        @Override public void tick() { age++; }
        /**
         * A non-IDLE pose stays active until it is replaced; IDLE turns inactive after 12 ticks.
         */
        @Override public boolean isActive() { return kind != IDLE || age < 12; }
        @Override public void setupAnim(float partial) {}
        @Override public Vec3f get3DTransform(String part, TransformType type, float partial, Vec3f value) {
            // Only rotations are replaced: pitch and roll for the arms and pitch for the legs,
            // with the incoming yaw kept.
            if (kind == IDLE || type != TransformType.ROTATION) return value;
            float[] p = POSES[kind];
            return switch (part) {
                case "rightArm" -> new Vec3f(p[0], value.getY(), p[1]);
                case "leftArm" -> new Vec3f(p[2], value.getY(), p[3]);
                case "rightLeg" -> new Vec3f(p[4], value.getY(), value.getZ());
                case "leftLeg" -> new Vec3f(p[5], value.getY(), value.getZ());
                // Any other part keeps its incoming rotation.
                default -> value;
            };
        }
    }
}
