package dev.brivilia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.impl.Helper;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.IUpperPartHelper;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import dev.kosmx.playerAnim.impl.animation.IBendHelper;
import dev.brivilia.item.SuitPieces;
import dev.brivilia.item.SuitStyle;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Renders the worn suit from its item parts.
 *
 * Each equipped chest/legs/feet slot contributes an overlay whose body-part visibility mirrors the vanilla player
 * model. Glowing stamps are layered after their opaque pass.
 */
public final class SuperSuitLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation EYES = new ResourceLocation("brivilia", "textures/entity/eyes.png");

    private final PlayerModel<AbstractClientPlayer> model;
    private final ModelPart glowingHead;
    private final boolean slim;
    /** Whether PlayerAnimator's upper-part hook was found on this layer. */
    private final boolean bendAware;

    private static final class CapeMotion {
        int tick = Integer.MIN_VALUE;
        float wind = 0.045F;
        float oldWind = 0.045F;
        float turn;
        float oldTurn;
        float yaw;
        void update(AbstractClientPlayer player, boolean flying) {
            // Runs at most once per value of player.f_19797_, so several frames in the same tick
            // share one step.
            if (tick == player.f_19797_) return;
            // The first update has no earlier yaw to compare with, so it uses a step of 0 rather
            // than the jump from the initial 0.
            float yawStep = tick == Integer.MIN_VALUE ? 0.0F : Mth.m_14177_(player.f_20883_ - yaw);
            // The step above must be computed before yaw and tick are overwritten.
            yaw = player.f_20883_;
            tick = player.f_19797_;
            // The previous tick's values are kept alongside the new ones.
            oldWind = wind;
            oldTurn = turn;
            // Either the observed horizontal move or the velocity can drive speed, whichever is
            // larger.
            double observed = Math.hypot(player.m_20185_() - player.f_19854_, player.m_20189_() - player.f_19856_);
            float speed = Mth.m_14036_((float) Math.max(observed,
                    player.m_20184_().m_165924_()) * 3.0F, 0.0F, 1.0F);
            // For speed 0.5 while flying, target is 0.045 + 0.14 + 0.10 = 0.285. The flight bonus
            // needs speed above 0.15.
            float target = 0.045F + speed * 0.28F
                    + (flying && speed > 0.15F ? 0.10F : 0.0F);
            wind = Mth.m_14179_(0.18F, wind, target);
            turn = Mth.m_14179_(0.13F, turn,
                    Mth.m_14036_(-yawStep * 0.025F, -0.14F, 0.14F));
        }
    }

    // Client-side diagnostic counters.
    public static long frames;
    public static long chestPasses;
    public static long legPasses;
    public static long bootPasses;
    public static long capeFrames;
    public static long bendSyncs;
    public static long bendSyncFailures;
    public static int lastMask;
    public static boolean lastSlim;
    public static boolean upperPartCleared;
    public static int lastOverlay;
    public static String lastChestStyle = "none", lastLegsStyle = "none", lastBootsStyle = "none";
    public static long glowPassFrames;
    public static int lastGlowQuads;
    /** Eye halo/glow suppressed because a suit helmet covers the head. */
    public static long headEyeSkips;
    /** Heat-vision captures that used the helmet's eye anchor. */
    public static long anchoredCaptures;
    private static final Vector3f EYE_ANCHOR = new Vector3f();

    private static final RenderType CAPE_2025 = RenderType.m_110452_(Suit2025.CAPE_HD);
    private static final RenderType SUIT_2025 = RenderType.m_110458_(Suit2025.SUIT);
    /** Retargets cape quads onto the chest style's own cape texture. */
    private final SuitBuffers capeSource = new SuitBuffers();
    /** Retargets arm quads onto the chest style's suit texture. */
    private final SuitBuffers armSource = new SuitBuffers();
    /** Latest glow-map texture during the piece loop; flushed before a texture change or end of loop. */
    private ResourceLocation glowTexture;

    public SuperSuitLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                          EntityModelSet models, boolean slim) {
        super(parent);
        this.slim = slim;
        this.model = new PlayerModel<>(models.m_171103_(slim ? ClientEvents.SUIT_SLIM : ClientEvents.SUIT), slim);
        this.glowingHead = models.m_171103_(ClientEvents.EYE_GLOW).m_171324_("head");
        // Probe PlayerAnimator's upper-part hook; without it, body bends are skipped.
        boolean aware = false;
        // Throws if the hook is not present on this layer. Any Throwable counts as absent, so
        // bendAware stays false.
        try {
            ((IUpperPartHelper) (Object) this).setUpperPart(false);
            aware = true;
            upperPartCleared = true;
        } catch (Throwable bendMissing) {
        }
        this.bendAware = aware;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                        float limbSwing, float limbDelta, float partialTick, float ageInTicks,
                        float headYaw, float headPitch) {
        if (player.m_20145_() || player.m_5833_()) {
            return;
        }
        int mask = SuitPieces.mask(player);
        // Returns before any shared relief state or diagnostic field is touched.
        if (mask == 0) {
            return;
        }

        PlayerModel<AbstractClientPlayer> parent = m_117386_();
        // syncBends runs after this call, so its bend changes are the last written to the suit
        // model's parts.
        parent.m_102872_(model);
        syncBends(model, player);

        // Hide the head and every outer overlay layer; the suit only draws the base body and limbs.
        ModelPart modelHead = model.f_102808_, helmet = model.f_102809_;
        modelHead.f_104207_ = helmet.f_104207_ = false;
        model.f_103378_.f_104207_ = false;
        model.f_103374_.f_104207_ = model.f_103375_.f_104207_ = false;
        model.f_103376_.f_104207_ = model.f_103377_.f_104207_ = false;
        int overlay = LivingEntityRenderer.m_115338_(player, 0.0F);
        lastOverlay = overlay;

        // Mask bits 0b001, 0b010 and 0b100 select chest, legs and boots. The matching slot
        // arguments are 1, 2 and 4.
        SuitStyle chestStyle = (mask & 0b001) != 0 ? SuitPieces.styleIn(player, 1) : null;
        SuitStyle legsStyle = (mask & 0b010) != 0 ? SuitPieces.styleIn(player, 2) : null;
        SuitStyle bootsStyle = (mask & 0b100) != 0 ? SuitPieces.styleIn(player, 4) : null;
        lastChestStyle = chestStyle == null ? "none" : chestStyle.id;
        lastLegsStyle = legsStyle == null ? "none" : legsStyle.id;
        lastBootsStyle = bootsStyle == null ? "none" : bootsStyle.id;
        // Worn glow-map texture (if any) is flushed at a piece's texture boundary and at the end of the loop, after each opaque stamp.
        SuitRelief.clearGlow();
        SuitRelief.setWorn(chestStyle, legsStyle, bootsStyle);
        glowTexture = null;
        // The finally restores visibility and relief state even if a pass throws.
        try {
        if (chestStyle != null) {
            setParts(model, parent, true, true, false); // body + arms
            pass(model, pose, buffers, light, overlay, player, 1, chestStyle);
            chestPasses++;
        }
        if (legsStyle != null) {
            setParts(model, parent, true, false, true); // body + legs
            pass(model, pose, buffers, light, overlay, player, 2, legsStyle);
            legPasses++;
        }
        if (bootsStyle != null) {
            setParts(model, parent, false, false, true); // legs only
            pass(model, pose, buffers, light, overlay, player, 4, bootsStyle);
            bootPasses++;
        }
        // Absolute pieces add a hot pass over the glow while the blast charges or flashes.
        float hot = 0, flash = 0;
        boolean absolute = chestStyle == SuitStyle.ABSOLUTE
                            || legsStyle == SuitStyle.ABSOLUTE
                            || bootsStyle == SuitStyle.ABSOLUTE;
        if (absolute) {
            float level = AbsoluteBlast.level(player, partialTick);
            // The hot level only applies above 0.002; flash is read whenever an Absolute piece is
            // worn.
            if (level > 0.002F) hot = level * AbsoluteBlast.flicker(player, partialTick);
            flash = AbsoluteBlast.flash(player, partialTick);
        }
        // Only this final flush gets the hot and flash pass; flushes made inside pass() always use
        // zero.
        flushGlow(buffers, hot, flash);
        } finally {
            // Restore the suit model's part visibility and the shared relief state on every path.
            setParts(model, null, true, true, true);
            SuitRelief.clearBends();
            SuitRelief.clearWorn();
            SuitRelief.clearGlow();
        }

        // Runs after the worn styles and bends have been cleared.
        SuitRelief.afterSuit(pose, buffers, light, parent);

        // Apply PlayerAnimator's body bend to the eyes, cape and arms drawn below.
        pose.m_85836_();
        try {
            applyBodyBend(pose, player);
            // Eyes are only drawn with the full suit on.
            if (mask == 0b111) {
                float eyes = HeatVisionRenderer.eyeIntensity(player, partialTick);
                float headScaleX = 1F;
                float headScaleY = 1F;
                float headScaleZ = 1F;
                if (SuitHead.eyeAnchor(player, 1, EYE_ANCHOR)) {
                    // Scale the head pivot so the eye capture lands on the helmet's anchored eyes.
                    headScaleX = EYE_ANCHOR.x() / HeatVisionRenderer.EYE_X;
                    headScaleY = EYE_ANCHOR.y() / HeatVisionRenderer.EYE_Y;
                    headScaleZ = EYE_ANCHOR.z() / HeatVisionRenderer.EYE_Z;
                    anchoredCaptures++;
                }
                // The head pivot is saved and restored in finally, so the scaled pivot never
                // reaches later draws of the parent model.
                float headX = parent.f_102808_.f_233553_, headY = parent.f_102808_.f_233554_, headZ = parent.f_102808_.f_233555_;
                parent.f_102808_.f_233553_ = headX * headScaleX;
                parent.f_102808_.f_233554_ = headY * headScaleY;
                parent.f_102808_.f_233555_ = headZ * headScaleZ;
                try {
                    HeatVisionRenderer.captureEyes(player, pose, parent.f_102808_, partialTick);
                } finally {
                    parent.f_102808_.f_233553_ = headX;
                    parent.f_102808_.f_233554_ = headY;
                    parent.f_102808_.f_233555_ = headZ;
                }
                // A suit helmet covers the eyes, so the halo and eye glow are skipped.
                if (SuitPieces.headStyle(player) != null) {
                    headEyeSkips++;
                } else {
                    EyeHalo.render(player, pose, buffers, parent.f_102808_, partialTick);
                    if (eyes > 0.001F) {
                        glowingHead.m_104315_(parent.f_102808_);
                        // Packed light 0x00F000F0 draws the eyes at full brightness. Colour and
                        // alpha both scale with the eye intensity.
                        glowingHead.m_104306_(pose,
                                buffers.m_6299_(RenderType.m_110488_(FlightClient.eyeTexture(EYES, player))),
                                0x00F000F0, OverlayTexture.f_118083_, eyes, eyes, eyes, eyes);
                    }
                }
            }
            if (chestStyle != null) {
                MultiBufferSource capeBuffers = buffers;
                // Other chest styles retarget the cape onto their own cape texture.
                if (chestStyle != SuitStyle.S2025) {
                    ResourceLocation cape = Suit2025.capeTexture(chestStyle);
                    capeBuffers = capeSource.set(buffers, CAPE_2025,
                            cape == null ? null : RenderType.m_110452_(cape));
                }
                CapeFlow.render(pose, capeBuffers, parent, player, partialTick, light,
                        ClientPowers.get(player).flying());
                capeFrames++;
            }
            // Other chest styles retexture the arms with their own suit texture.
            MultiBufferSource armBuffers = buffers;
            if (chestStyle != null && chestStyle != SuitStyle.S2025)
                armBuffers = armSource.setWhole(buffers, SUIT_2025, chestStyle);
            BlastArms.renderArms(pose, armBuffers, parent, player, partialTick, light);
            // Absolute chests add the blast overlay on the arms.
            if (chestStyle == SuitStyle.ABSOLUTE)
                AbsoluteBlast.blastArms(pose, buffers, parent, player, partialTick, slim,
                        Suit2025.glowTexture(SuitStyle.ABSOLUTE, slim), SUIT_2025);
            } finally {
                pose.m_85849_(); // pops the bend push on every path
                // The retargeting sources are cleared so they hold no buffers past this frame.
                capeSource.clear();
                armSource.clear();
            }
        // Absolute pieces feed the bloom pass.
        if (chestStyle == SuitStyle.ABSOLUTE
                || legsStyle == SuitStyle.ABSOLUTE
                || bootsStyle == SuitStyle.ABSOLUTE) {
            AbsoluteBlast.bloom(pose, buffers, parent, player, partialTick, slim,
                    chestStyle == SuitStyle.ABSOLUTE,
                    legsStyle == SuitStyle.ABSOLUTE,
                    bootsStyle == SuitStyle.ABSOLUTE);
        }
        // The diagnostic fields are only updated when a frame reaches the end; early returns keep
        // the previous values.
        lastMask = mask;
        lastSlim = slim;
        frames++;
    }

    /** Renders one suit piece, flushing the pending glow first when the glow texture changes. */
    private void pass(PlayerModel<AbstractClientPlayer> suit, PoseStack pose, MultiBufferSource buffers,
                      int light, int overlay, AbstractClientPlayer player, int piece, SuitStyle style) {
        ResourceLocation glow = Suit2025.glowTexture(style, slim);
        // Pieces sharing one glow texture accumulate and are drawn in a single flush. A different
        // texture first flushes what is pending.
        if (glow != null && glowTexture != null && !glow.equals(glowTexture)) flushGlow(buffers); // don't blend two different glow textures together
        SuitRelief.renderPiece(suit, pose,
                buffers.m_6299_(RenderType.m_110458_(Suit2025.pieceTexture(style, piece, slim))),
                light, overlay, 1F, 1F, 1F, 1F, player, slim, piece, style, glow != null);
        // A style without a glow texture leaves the earlier pending texture in place.
        if (glow != null) glowTexture = glow;
    }

    /** Draws the pending glow with no hot pass. */
    private void flushGlow(MultiBufferSource buffers) { flushGlow(buffers, 0, 0); }

    private void flushGlow(MultiBufferSource buffers, float hot, float flash) {
        ResourceLocation glow = glowTexture;
        glowTexture = null;
        if (glow == null || !SuitRelief.glowPending()) { SuitRelief.clearGlow(); return; }
        // Below 0.002 for both values, the glow is drawn without the blast stroke.
        boolean surge = hot > 0.002F || flash > 0.002F;
        lastGlowQuads = SuitRelief.drawGlow(buffers.m_6299_(RenderType.m_234338_(glow)), surge);
        // Stroke the just-emitted glow geometry with the blast while it is hot.
        if (surge) {
            AbsoluteBlast.hotPass(buffers, slim, hot, flash);
            SuitRelief.clearGlow();
        }
        glowPassFrames++;
    }

    /** Shows the requested suit groups, each only where the parent model's matching group is visible. */
    private static void setParts(PlayerModel<?> suit, PlayerModel<?> parent,
                                 boolean torso, boolean arms, boolean legs) {
        // A null parent shows every requested group unconditionally; the finally block uses this
        // to restore all groups.
        suit.f_102810_.f_104207_ = torso && (parent == null || parent.f_102810_.f_104207_);
        suit.f_102811_.f_104207_ = arms && (parent == null || parent.f_102811_.f_104207_);
        suit.f_102812_.f_104207_ = arms && (parent == null || parent.f_102812_.f_104207_);
        suit.f_102813_.f_104207_ = legs && (parent == null || parent.f_102813_.f_104207_);
        suit.f_102814_.f_104207_ = legs && (parent == null || parent.f_102814_.f_104207_);
    }

    /** Rotates the pose by PlayerAnimator's body bend while an animation is active. */
    private void applyBodyBend(PoseStack pose, AbstractClientPlayer player) {
        if (!bendAware) return;
        try {
            if (!Helper.isBendEnabled() || !(player
                    instanceof IAnimatedPlayer animated)) return;
            AnimationApplier animation = animated.playerAnimator_getAnimation();
            if (animation == null || !animation.isActive()) return;
            IBendHelper.rotateMatrixStack(pose, animation.getBend("body"));
        } catch (Throwable missing) { bendSyncFailures++; }
    }

    /** Copies PlayerAnimator's bends onto the suit model and hands the angles to SuitRelief. */
    static void syncBends(PlayerModel<?> suit, AbstractClientPlayer player) {
        // Bends are cleared first, so an inactive animation or a failure leaves no angles from an
        // earlier frame.
        SuitRelief.clearBends();
        try {
            AnimationApplier ap = player instanceof IAnimatedPlayer animated ? animated.playerAnimator_getAnimation() : null;
            IBendHelper bend = IBendHelper.INSTANCE;
            if (ap != null && ap.isActive()) {
                Pair<Float, Float> torso = ap.getBend("torso");
                Pair<Float, Float> body  = ap.getBend("body");
                Pair<Float, Float> right = ap.getBend("rightArm");
                Pair<Float, Float> left  = ap.getBend("leftArm");
                Pair<Float, Float> rightLeg = ap.getBend("rightLeg");
                Pair<Float, Float> leftLeg  = ap.getBend("leftLeg");
                // Torso and body bends are added into one body bend, e.g. torso (0.1, 0.2) plus
                // body (0.0, 0.3) gives (0.1, 0.5). A null pair or value here throws while
                // unboxing and is counted in bendSyncFailures.
                float bodyBend = torso.getRight() + body.getRight();
                bend.bend(suit.f_102810_, torso.getLeft() + body.getLeft(), bodyBend);
                bend.bend(suit.f_102811_, right);
                bend.bend(suit.f_102812_, left);
                bend.bend(suit.f_102813_, rightLeg);
                bend.bend(suit.f_102814_, leftLeg);
                SuitRelief.setBends(bodyBend, angle(right), angle(left),
                        angle(rightLeg), angle(leftLeg));
            } else {
                // With no active animation every part is reset, so bends from a previous frame do
                // not persist on the reused model.
                bend.bend(suit.f_102810_, null);
                bend.bend(suit.f_102811_, null);
                bend.bend(suit.f_102812_, null);
                bend.bend(suit.f_102813_, null);
                bend.bend(suit.f_102814_, null);
            }
            bendSyncs++;
        } catch (Throwable missing) { bendSyncFailures++; /* Helper soft-dep: stay upright */ }
    }

    private static float angle(Pair<Float, Float> channel) {
        // A missing channel or angle counts as 0.
        return channel == null || channel.getRight() == null ? 0F : channel.getRight();
    }
}
