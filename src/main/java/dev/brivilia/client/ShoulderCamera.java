/*
 * Places the third-person camera beside and behind the player while the suit condition holds, and
 * adds that shoulder view as an extra step in the perspective cycle. A key loop in the client tick
 * or a direct call to cyclePerspective goes through cycle, which picks the next camera type and
 * sets shoulderActive. synchronizePerspective runs before any use of that flag and clears
 * everything when the player, level or suit state no longer fits. Each frame the camera-angle
 * handler builds a pivot with smoothed feet height and eye height, and clips a shoulder arm
 * against blocks, shortening it early when predicted movement leads into a wall. It then eases the
 * arm length, hard-limits it, and turns the view slightly toward a distant aim point. All state is
 * static and shared between these handlers; reset clears the per-frame part, and the public qa
 * fields collect per-frame statistics.
 */
package dev.brivilia.client;

import dev.brivilia.combo.ComboClient;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "brivilia", value = Dist.CLIENT)
public final class ShoulderCamera {
    private static final double DISTANCE = 2.4;   // length of the camera arm behind the eye
    private static final double SHOULDER = 1.3;   // horizontal offset to the shoulder side
    private static final double LIFT = 0.12;      // vertical lift added to the camera arm
    /**
     * CAMERA_RADIUS is used for the eased target length and the smaller SAFETY_RADIUS for the hard
     * limit, so easing may leave the arm past the wider clip for a moment but never past the
     * narrower one.
     */
    private static final double CAMERA_RADIUS = 0.14;
    private static final double SAFETY_RADIUS = 0.06;
    private static final double CLIP_MARGIN = 0.06; // gap kept between a wall and the camera

    /**
     * The view is turned toward the point this many blocks along the vanilla look ray, and each
     * frame's turn is capped by the two limits below.
     */
    private static final double CONVERGENCE_DISTANCE = 32.0;
    private static final float MAX_YAW_CORRECTION = 3.0F;
    private static final float MAX_PITCH_CORRECTION = 2.0F;
    /**
     * Prediction horizon: 0.12 s is 2.4 ticks of per-tick velocity, capped at one block of
     * movement and 40 degrees of turn.
     */
    private static final double PREDICT_SECONDS = 0.12;
    private static final double PREDICT_MAX_MOVE = 1.0;
    private static final double PREDICT_MAX_TURN = 40.0;

    /**
     * Exponential time constants for the arm: it pulls in fast, waits OUT_HOLD_SECONDS after the
     * last pull-in, and only then lets out slowly.
     */
    private static final double IN_SECONDS = 0.055;
    private static final double OUT_SECONDS = 0.24;
    private static final double OUT_HOLD_SECONDS = 0.18;
    /**
     * Arm length a gliding entry starts from; it then grows with the ENTER_SECONDS constant.
     */
    private static final double ENTER_FROM = 0.55;
    private static final double ENTER_SECONDS = 0.10;
    private static final double EYE_SECONDS = 0.08;

    /**
     * Smoothing of step-ups, which fades out as vertical speed passes these per-tick thresholds
     * (ground pair or airborne pair).
     */
    private static final double STEP_SECONDS = 0.075;
    private static final double STEP_MAX = 0.60;
    private static final double STEP_GROUND_SOFT = 0.10;
    private static final double STEP_GROUND_RIGID = 0.20;
    private static final double STEP_SOFT = 0.02;
    private static final double STEP_RIGID = 0.06;

    // Do not integrate a long client stall as one enormous camera movement.
    private static final double MAX_FRAME_SECONDS = 0.10;

    /**
     * Values from the last completed frame, compared with the current frame to detect a teleport
     * or a long stall.
     */
    private static ClientLevel previousLevel;
    private static Entity previousPlayer;
    private static Vec3 previousRaw;
    private static long previousFrameNanos;
    /**
     * Current eased arm length; holdOut is the remaining wait before the arm may grow again.
     */
    private static double armDistance;
    private static double holdOut;
    private static boolean entering;
    /**
     * NaN means no smoothed value yet, which forces the next frame to seed from the raw values.
     */
    private static double smoothFeetY = Double.NaN;
    private static double smoothEyeHeight = Double.NaN;
    private static float previousYaw;
    private static float previousPitch;
    /**
     * Smoothed angular speeds in degrees per second, used only for prediction.
     */
    private static double yawRate;
    private static double pitchRate;

    /**
     * Level and player objects the shoulder flag belongs to; a change of either turns the shoulder
     * view off.
     */
    private static ClientLevel perspectiveLevel;
    private static Entity perspectivePlayer;
    private static boolean shoulderActive;

    private ShoulderCamera() {
    }

    /**
     * While a suit is worn, consumes the perspective key so the shoulder view takes part in the cycle.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the START phase is handled. Nothing is cycled when the suit check fails or f_91080_
        // is non-null; otherwise cycle runs with glide set once for each true result of the call
        // in the loop.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        final Minecraft minecraft = Minecraft.m_91087_();
        if (!synchronizePerspective(minecraft) || minecraft.f_91080_ != null) {
            return;
        }
        while (minecraft.f_91066_.f_92103_.m_90859_()) {
            cycle(minecraft, true);
        }
    }

    /**
     * Entry without glide leaves entering false, so the arm appears at its clipped length right
     * away.
     */
    public static void cyclePerspective(Minecraft mc) {
        cycle(mc, false);
    }

    /**
     * Order of the cycle: first person goes to the shoulder view, the shoulder view goes to the
     * plain back view of the same camera type, and any other type advances with m_90614_. For
     * example, two presses from first person give the shoulder view and then the ordinary back
     * view.
     */
    private static void cycle(Minecraft mc, boolean glide) {
        if (!synchronizePerspective(mc)) {
            return;
        }
        final CameraType start = mc.f_91066_.m_92176_();
        final CameraType requested;
        final boolean ownedShoulder;
        final boolean startEntry;
        if (start == CameraType.FIRST_PERSON) {
            requested = CameraType.THIRD_PERSON_BACK;
            ownedShoulder = true;
            startEntry = glide;
        } else if (start == CameraType.THIRD_PERSON_BACK && shoulderActive) {
            requested = CameraType.THIRD_PERSON_BACK;
            ownedShoulder = false;
            startEntry = false;
        } else {
            requested = start.m_90614_();
            ownedShoulder = false;
            startEntry = false;
        }
        mc.f_91066_.m_92157_(requested);
        shoulderActive = ownedShoulder;
        // reset clears entering, so entering must be assigned after it.
        reset();
        entering = startEntry;
        // The call on f_91063_ is made only when m_90612_ differs between the old and new types,
        // passing the camera entity or null.
        if (start.m_90612_() != requested.m_90612_()) {
            mc.f_91063_.m_109106_(requested.m_90612_() ? mc.m_91288_() : null);
        }
        mc.f_91060_.m_109826_();
    }

    public static boolean isShoulderActive() {
        // Checking synchronizePerspective first means a flag left over from a changed player or
        // camera type reads as false.
        return synchronizePerspective(Minecraft.m_91087_()) && shoulderActive;
    }

    private static boolean synchronizePerspective(Minecraft mc) {
        // Fails when there is no level or player, when the camera entity is not the local player,
        // when the suit check fails, or when either m_5803_ or m_5833_ holds on the player.
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91288_() != mc.f_91074_
                || !ClientPowers.suited(mc.f_91074_) || mc.f_91074_.m_5803_() || mc.f_91074_.m_5833_()) {
            perspectiveLevel = null;
            perspectivePlayer = null;
            shoulderActive = false;
            reset();
            return false;
        }
        if (perspectiveLevel != mc.f_91073_ || perspectivePlayer != mc.f_91074_) {
            perspectiveLevel = mc.f_91073_;
            perspectivePlayer = mc.f_91074_;
            shoulderActive = false;
            reset();
        }
        // Leaving Third Person Back by any other route ends the shoulder view.
        if (mc.f_91066_.m_92176_() != CameraType.THIRD_PERSON_BACK && shoulderActive) {
            shoulderActive = false;
            reset();
        }
        return true;
    }

    /**
     * LOW priority means handlers of higher priority have already run, so the yaw and pitch read
     * here include their changes.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void setup(ViewportEvent.ComputeCameraAngles event) {
        final Minecraft minecraft = Minecraft.m_91087_();
        if (!synchronizePerspective(minecraft) || !shoulderActive
                || minecraft.f_91066_.m_92176_() != CameraType.THIRD_PERSON_BACK) {
            // Resetting on every frame the view is off makes the first frame after re-entry count
            // as a teleport.
            reset();
            return;
        }
        final LocalPlayer player = minecraft.f_91074_;
        final float pt = (float) event.getPartialTick();
        final float yaw = event.getYaw();
        final float pitch = event.getPitch();
        final long frameNanos = System.nanoTime();

        final Vec3 raw = ComboClient.cameraEyes(player, pt);
        final Vec3 vanillaEyes = player.m_20299_(pt);
        // Custom when the eye positions differ by more than 0.001 blocks (a squared distance of
        // 1.0E-6).
        final boolean custom = raw.m_82557_(vanillaEyes) > 1.0E-6;
        // A teleport is any change of level or player, missing history, a gap over 0.5 s, or a
        // move over 8 blocks (64 squared).
        final boolean teleport = previousLevel != minecraft.f_91073_ || previousPlayer != player
                || previousRaw == null || previousFrameNanos == 0L
                || frameNanos - previousFrameNanos > 500_000_000L
                || previousRaw.m_82557_(raw) > 64.0;
        // On a teleport the frame time is zero, so every ease below returns 0; otherwise a 250 ms
        // hitch counts as 0.1 s.
        final double frameSeconds = teleport
                ? 0.0
                : Mth.m_14008_((frameNanos - previousFrameNanos) * 1.0E-9, 0.0, MAX_FRAME_SECONDS);

        final double rawEyeHeight = player.m_20192_();
        final double rawFeetY = vanillaEyes.f_82480_ - rawEyeHeight;
        final Vec3 pivot;
        if (custom || teleport || Double.isNaN(smoothFeetY) || Double.isNaN(smoothEyeHeight)) {
            // A custom eye position, a jump in position or a fresh start uses the raw eyes directly.
            smoothFeetY = rawFeetY;
            smoothEyeHeight = rawEyeHeight;
            pivot = raw;
        } else {
            // Eye height follows with a 0.08 s time constant, so changes in eye height slide
            // instead of jumping.
            smoothEyeHeight += (rawEyeHeight - smoothEyeHeight) * ease(frameSeconds, EYE_SECONDS);
            final double verticalSpeed = Math.abs(player.m_20184_().f_82480_);
            // smoothing is 1 while vertical speed is below the lower threshold and 0 above the
            // upper, so jumps and falls use the raw feet height and only slow steps are smoothed.
            final double smoothing = player.m_20096_()
                    ? 1.0 - smoothstep(STEP_GROUND_SOFT, STEP_GROUND_RIGID, verticalSpeed)
                    : 1.0 - smoothstep(STEP_SOFT, STEP_RIGID, verticalSpeed);
            // Example: a 0.5 block step at 1/60 s gives ease of about 0.20, so the target rises
            // 0.1 and lags 0.4 below the feet; the clamp keeps that lag within 0.6.
            double feetTarget = smoothFeetY + (rawFeetY - smoothFeetY)
                    * ease(frameSeconds, STEP_SECONDS);
            // Follow a descent at once; only rises are smoothed.
            if (rawFeetY < feetTarget) {
                feetTarget = rawFeetY;
            }
            feetTarget = Mth.m_14008_(feetTarget, rawFeetY - STEP_MAX, rawFeetY + STEP_MAX);
            // Blends between the raw feet height (smoothing 0) and the eased target (smoothing 1).
            smoothFeetY = rawFeetY + (feetTarget - rawFeetY) * smoothing;
            qaMaxFeetLag = Math.max(qaMaxFeetLag, Math.abs(smoothFeetY - rawFeetY));
            // Only the height is smoothed; the horizontal position stays that of the vanilla eyes.
            pivot = new Vec3(vanillaEyes.f_82479_, smoothFeetY + smoothEyeHeight, vanillaEyes.f_82481_);
        }

        if (teleport || frameSeconds <= 0.0) {
            yawRate = 0.0;
            pitchRate = 0.0;
        } else {
            // Velocity is degrees moved since the previous frame divided by the frame time, for
            // example 2 degrees in 1/60 s gives 120 per second, blended in with a 0.05 s constant.
            final double rateBlend = ease(frameSeconds, 0.05);
            final double yawVelocity = Mth.m_14177_(yaw - previousYaw) / frameSeconds;
            final double pitchVelocity = (pitch - previousPitch) / frameSeconds;
            yawRate += (yawVelocity - yawRate) * rateBlend;
            pitchRate += (pitchVelocity - pitchRate) * rateBlend;
        }

        final Vec3 lookDirection = Vec3.m_82498_(pitch, yaw);
        final Vec3 armOffset = armOffset(yaw, pitch);
        // At zero pitch the offset is about 2.73 blocks long, since sqrt(2.4 squared + 1.3 squared
        // + 0.12 squared) is about 2.73.
        final double targetDistance = armOffset.m_82553_();
        final Vec3 arm = armOffset.m_82490_(1.0 / targetDistance);
        final double safeDistance = clip(minecraft, pivot, arm, targetDistance, CAMERA_RADIUS);
        double targetArm = safeDistance;

        if (!teleport && !custom) {
            // Delta movement is per tick; 20 ticks per second.
            Vec3 futureMovement = player.m_20184_().m_82490_(ShoulderCamera.PREDICT_SECONDS * 20.0);
            if (futureMovement.m_82553_() > PREDICT_MAX_MOVE) {
                futureMovement = futureMovement.m_82541_().m_82490_(PREDICT_MAX_MOVE);
            }
            final Vec3 futurePivot = pivot.m_82549_(futureMovement);
            // Prediction runs only if the path to the predicted pivot is free of collider shapes
            // or the move is negligible, so it never reaches through a wall.
            if (futureMovement.m_82556_() < 1.0E-6 || clear(minecraft, pivot, futurePivot)) {
                final float futureYaw = yaw + (float) Mth.m_14008_(
                        yawRate * PREDICT_SECONDS, -PREDICT_MAX_TURN, PREDICT_MAX_TURN);
                final float futurePitch = Mth.m_14036_(
                        pitch + (float) Mth.m_14008_(pitchRate * PREDICT_SECONDS, -PREDICT_MAX_TURN,
                                PREDICT_MAX_TURN), -90.0F, 90.0F);
                final Vec3 futureOffset = ShoulderCamera.armOffset(futureYaw, futurePitch);
                final double futureTarget = futureOffset.m_82553_();
                final double futureDistance = clip(minecraft, futurePivot,
                        futureOffset.m_82490_(1.0 / futureTarget), futureTarget,
                        CAMERA_RADIUS);
                // The prediction can only shorten the target, pulling the camera in before a wall
                // arrives, never lengthen it.
                if (futureDistance < targetArm) {
                    targetArm = futureDistance;
                    qaPredicted++;
                }
            }
        }

        // A teleport snaps the arm, or starts it at 0.55 when entering. Example of a pull-in:
        // target 1.0 from 2.7 at 1/60 s eases by about 0.26, moving the arm to about 2.26. A 0.002
        // dead band keeps small noise from changing the arm or restarting the hold.
        if (teleport) {
            armDistance = entering ? Math.min(ENTER_FROM, targetArm) : targetArm;
            holdOut = 0.0;
        } else if (targetArm < armDistance - 0.002) {
            armDistance += (targetArm - armDistance) * ease(frameSeconds, IN_SECONDS);
            holdOut = OUT_HOLD_SECONDS;
            entering = false;
        } else if (targetArm > armDistance + 0.002) {
            if (entering) {
                armDistance += (targetArm - armDistance) * ease(frameSeconds, ENTER_SECONDS);
            } else if (holdOut > 0.0) {
                // The hold counts down only while the target is longer, and any new pull-in
                // restarts it at 0.18 s.
                holdOut -= frameSeconds;
            } else {
                armDistance += (targetArm - armDistance) * ease(frameSeconds, OUT_SECONDS);
            }
        } else {
            entering = false;
        }
        // The hard limit uses the current unpredicted arm and the smaller radius; if the eased arm
        // passes it, the arm is cut to it and the frame is counted as a cut.
        final double validDistance = clip(minecraft, pivot, arm, targetDistance, SAFETY_RADIUS);
        final boolean clipped = armDistance > validDistance + 1.0E-4;
        if (clipped) {
            armDistance = validDistance;
        }
        final Vec3 cameraPosition = pivot.m_82549_(arm.m_82490_(armDistance));

        final Vec3 requestedTarget = vanillaEyes
                .m_82549_(lookDirection.m_82490_(CONVERGENCE_DISTANCE));
        // The aim direction starts at the unclipped arm end, so the correction does not change as
        // walls shorten the arm.
        final Vec3 aimDirection = requestedTarget.m_82546_(pivot.m_82549_(armOffset)).m_82541_();
        final float aimYaw = (float) Math.toDegrees(Math.atan2(-aimDirection.f_82479_, aimDirection.f_82481_));
        final float aimPitch = (float) -Math.toDegrees(
                Math.asin(Mth.m_14008_(aimDirection.f_82480_, -1.0, 1.0)));
        final double lookPlanarMagnitude = Math.sqrt(
                lookDirection.f_82479_ * lookDirection.f_82479_ + lookDirection.f_82481_ * lookDirection.f_82481_);
        // Looking straight up or down makes horizontal yaw meaningless; converge gradually there.
        final double convergence = smoothstep(0.15, 0.50, lookPlanarMagnitude);
        final float correctedYaw = yaw + (float) convergence
                * Mth.m_14036_(Mth.m_14177_(aimYaw - yaw), -MAX_YAW_CORRECTION,
                MAX_YAW_CORRECTION);
        final float correctedPitch = Mth.m_14036_(pitch + (float) convergence
                * Mth.m_14036_(aimPitch - pitch, -MAX_PITCH_CORRECTION, MAX_PITCH_CORRECTION),
                -90.0F, 90.0F);

        // The corrected angles go both to the camera and back into the event.
        event.getCamera().m_90581_(cameraPosition);
        event.getCamera().m_90572_(correctedYaw, correctedPitch);
        event.setYaw(correctedYaw);
        event.setPitch(correctedPitch);

        // History is stored only after a complete frame, so any early return followed by reset
        // makes the next frame a teleport.
        previousLevel = minecraft.f_91073_;
        previousPlayer = player;
        previousRaw = raw;
        previousFrameNanos = frameNanos;
        previousYaw = yaw;
        previousPitch = pitch;
        recordQa(minecraft, cameraPosition, targetDistance, targetArm, pivot.f_82480_, raw.f_82480_, clipped);
    }

    /**
     * Goes back 2.4 along the look, 1.3 sideways along a horizontal vector perpendicular to the
     * horizontal look, and up 0.12.
     */
    private static Vec3 armOffset(float yaw, float pitch) {
        final Vec3 look = Vec3.m_82498_(pitch, yaw);
        final float side = yaw * ((float) Math.PI / 180F);
        final Vec3 right = new Vec3(-Mth.m_14089_(side), 0.0, -Mth.m_14031_(side));
        return look.m_82490_(-DISTANCE).m_82549_(right.m_82490_(SHOULDER)).m_82520_(0.0, LIFT, 0.0);
    }

    /**
     * Fraction of the remaining gap closed in deltaSeconds, independent of frame rate: a step
     * equal to the time constant closes about 63 percent, and zero or negative time closes
     * nothing.
     */
    private static double ease(double deltaSeconds, double timeConstant) {
        return deltaSeconds <= 0.0 ? 0.0 : 1.0 - Math.exp(-deltaSeconds / timeConstant);
    }

    /**
     * Hermite curve with edgeA below edgeB: 0 below edgeA, 1 above edgeB, 0.5 halfway.
     */
    private static double smoothstep(double edgeA, double edgeB, double value) {
        double t = Mth.m_14008_((value - edgeA) / (edgeB - edgeA), 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Clears frame history, easing, smoothing and the qa last-frame values so qa deltas never span
     * a gap. It leaves shoulderActive, the perspective identity and the qa counters unchanged.
     */
    private static void reset() {
        previousLevel = null;
        previousPlayer = null;
        previousRaw = null;
        previousFrameNanos = 0L;
        armDistance = 0.0;
        holdOut = 0.0;
        entering = false;
        smoothFeetY = Double.NaN;
        smoothEyeHeight = Double.NaN;
        yawRate = 0.0;
        pitchRate = 0.0;
        qaLastArm = Double.NaN;
        qaLastPivotY = Double.NaN;
        qaLastRawY = Double.NaN;
        qaSwingFrom = Double.NaN;
        qaLastDir = 0;
    }

    /**
     * Casts eight rays between matching corners of cubes of half-size radius around the pivot and
     * the arm end, using visual block shapes and ignoring fluids. The shortest hit distance,
     * measured from each ray's start, minus CLIP_MARGIN and floored at 0, is returned; a hit at
     * 1.5 gives 1.44.
     */
    private static double clip(Minecraft mc, Vec3 pivot, Vec3 arm, double length, double radius) {
        if (length < 1.0E-3) {
            return 0.0;
        }
        final Vec3 end = pivot.m_82549_(arm.m_82490_(length));
        double safe = length;
        for (int i = 0; i < 8; i++) {
            final Vec3 corner = new Vec3(
                    (i & 1) == 0 ? -radius : radius,
                    (i & 2) == 0 ? -radius : radius,
                    (i & 4) == 0 ? -radius : radius);
            final Vec3 source = pivot.m_82549_(corner);
            final BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(
                    source,
                    end.m_82549_(corner),
                    ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE,
                    mc.f_91074_));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                safe = Math.min(safe, Math.max(0.0, source.m_82554_(hit.m_82450_()) - CLIP_MARGIN));
            }
        }
        return safe;
    }

    /**
     * A single ray against collider shapes, used only to check the path of the predicted pivot.
     */
    private static boolean clear(Minecraft mc, Vec3 from, Vec3 to) {
        return mc.f_91073_.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mc.f_91074_)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Per-frame statistics written by recordQa; qaReset zeroes the counters and maxima but not the
     * last-sample fields.
     */
    public static volatile int qaFrames;
    public static volatile double qaArm;
    public static volatile double qaTarget;
    public static volatile double qaFull;
    public static volatile double qaPivotY;
    public static volatile double qaRawEyeY;
    public static volatile double qaMaxArmDrop;
    public static volatile double qaMaxArmRise;
    public static volatile double qaMaxPivotStep;
    public static volatile double qaMaxRawStep;
    public static volatile int qaCuts;
    public static volatile int qaInside;
    public static volatile int qaReversals;
    public static volatile int qaPredicted;
    public static volatile double qaMaxLag;
    public static volatile double qaMaxFeetLag;

    /**
     * Arm changes within QA_NOISE have no direction, and a reversal counts only after a run longer
     * than QA_SWING.
     */
    private static final double QA_NOISE = 0.0001;
    private static final double QA_SWING = 0.05;

    /**
     * NaN means no previous sample, so the first frame after a reset records no steps.
     */
    private static double qaLastArm = Double.NaN;
    private static double qaLastPivotY = Double.NaN;
    private static double qaLastRawY = Double.NaN;
    private static double qaSwingFrom = Double.NaN;
    private static int qaLastDir;

    public static void qaReset() {
        qaFrames = 0;
        qaMaxArmDrop = 0.0;
        qaMaxArmRise = 0.0;
        qaMaxPivotStep = 0.0;
        qaMaxRawStep = 0.0;
        qaCuts = 0;
        qaInside = 0;
        qaReversals = 0;
        qaPredicted = 0;
        qaMaxLag = 0.0;
        qaMaxFeetLag = 0.0;
    }

    /**
     * full is the unclipped arm length and target the predicted clipped one. qaInside counts
     * frames where m_60804_ holds for the block at the camera.
     */
    private static void recordQa(Minecraft mc, Vec3 camera, double full, double target,
                                 double pivotY, double rawY, boolean cut) {
        qaFrames++;
        qaArm = armDistance;
        qaTarget = target;
        qaFull = full;
        qaPivotY = pivotY;
        qaRawEyeY = rawY;
        qaMaxLag = Math.max(qaMaxLag, Math.abs(pivotY - rawY));
        if (cut) {
            qaCuts++;
        }
        final BlockPos cameraPos = BlockPos.m_274446_(camera);
        if (mc.f_91073_.m_8055_(cameraPos).m_60804_(mc.f_91073_, cameraPos)) {
            qaInside++;
        }
        if (!Double.isNaN(qaLastArm)) {
            final double delta = armDistance - qaLastArm;
            qaMaxArmDrop = Math.max(qaMaxArmDrop, -delta);
            qaMaxArmRise = Math.max(qaMaxArmRise, delta);
            final int direction = delta > QA_NOISE ? 1 : delta < -QA_NOISE ? -1 : 0;
            if (direction != 0) {
                // A run starts at the arm value before its first move. When the direction flips, a
                // run longer than 0.05 counts as a reversal: rising 2.0 to 2.1 and then falling
                // counts, rising by 0.03 does not.
                if (qaLastDir == 0 || direction == qaLastDir) {
                    if (Double.isNaN(qaSwingFrom)) {
                        qaSwingFrom = qaLastArm;
                    }
                } else {
                    if (!Double.isNaN(qaSwingFrom) && Math.abs(qaLastArm - qaSwingFrom) > QA_SWING) {
                        qaReversals++;
                    }
                    qaSwingFrom = qaLastArm;
                }
                qaLastDir = direction;
            }
        }
        if (!Double.isNaN(qaLastPivotY)) {
            qaMaxPivotStep = Math.max(qaMaxPivotStep, Math.abs(pivotY - qaLastPivotY));
        }
        if (!Double.isNaN(qaLastRawY)) {
            qaMaxRawStep = Math.max(qaMaxRawStep, Math.abs(rawY - qaLastRawY));
        }
        qaLastArm = armDistance;
        qaLastPivotY = pivotY;
        qaLastRawY = rawY;
    }
}
