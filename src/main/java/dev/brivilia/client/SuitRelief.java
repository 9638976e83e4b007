/*
 * Draws a player model's suit parts. For styles with a glow map, it also records a slightly
 * enlarged copy of each drawn part's box as transformed vertices in a growable float array. A
 * frame sets the worn state and bend angles first; renderPiece then draws and records, and
 * drawGlow or emit replays the stored quads. Recordings from successive pieces accumulate until
 * clearGlow resets the count, since all of this state is static and shared.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.brivilia.item.SuitStyle;

import java.util.Arrays;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Per-frame suit drawing state. Each piece draws its visible suit parts; pieces with a glow map also record
 * a raised relief of those parts, kept in pose space until the layer flushes it (and AbsoluteBlast strokes it).
 */
public final class SuitRelief {
    /** Suit boxes in pixels: x, slim x, y, z, width, slim width, height, depth, u, v; body, right arm, left arm, right leg, left leg. */
    private static final float[][] BOX = {{-4, -4, 0, -2, 8, 8, 12, 4, 16, 16}, {-3, -2, -2, -2, 4, 3, 12, 4, 40, 16},
            {-1, -1, -2, -2, 4, 3, 12, 4, 32, 48}, {-2, -2, 0, -2, 4, 4, 12, 4, 0, 16}, {-2, -2, 0, -2, 4, 4, 12, 4, 16, 48}};
    /** The relief sits this many pixels outside the box, just over the suit's own 0.32. */
    private static final float RAISE = 0.4F;
    /**
     * Scratch space reused by relief and face. LO and HI hold the raised box corners and Q one
     * corner, while BENDS holds one angle per part in BOX order.
     */
    private static final float[] BENDS = new float[5], LO = new float[3], HI = new float[3], Q = new float[3];
    private static final Quaternionf BEND = new Quaternionf();
    private static final Vector3f P = new Vector3f(), N = new Vector3f();
    /** Recorded glow vertices: position, normal, uv. */
    private static float[] glow = new float[8 * 4 * 160];
    /**
     * The count of recorded vertices, always a multiple of 4 because face writes four at a time.
     */
    private static int vertices;
    private static boolean chestWorn;
    private SuitRelief() {}

    public static void clearGlow() { vertices = 0; }
    public static boolean glowPending() { return vertices > 0; }
    /** Only the chest matters here: it owns the body the legs piece would draw again. */
    public static void setWorn(SuitStyle chest, SuitStyle legs, SuitStyle boots) { chestWorn = chest != null; }
    public static void clearWorn() { chestWorn = false; }
    public static void clearBends() { Arrays.fill(BENDS, 0F); }
    /**
     * The angles feed a rotation about x, so they are in radians.
     */
    public static void setBends(float body, float rightArm, float leftArm, float rightLeg, float leftLeg) {
        BENDS[0] = body; BENDS[1] = rightArm; BENDS[2] = leftArm; BENDS[3] = rightLeg; BENDS[4] = leftLeg;
    }

    public static void renderPiece(PlayerModel<AbstractClientPlayer> suit, PoseStack pose, VertexConsumer vc, int light, int overlay,
                                   float r, float g, float b, float a, AbstractClientPlayer player, boolean slim, int piece,
                                   SuitStyle style, boolean hasGlow) {
        // Matched by index to the rows of BOX and BENDS.
        ModelPart[] parts = {suit.f_102810_, suit.f_102811_, suit.f_102812_, suit.f_102813_, suit.f_102814_};
        for (int i = 0; i < 5; i++) {
            // A worn chest covers the body, so the legs piece does not draw its waist over it.
            if (!parts[i].f_104207_ || i == 0 && piece == 2 && chestWorn) continue;
            parts[i].m_104306_(pose, vc, light, overlay, r, g, b, a);
            // The relief is recorded under the part's own transform. The push and pop keep that
            // transform from carrying over to the next part.
            if (hasGlow) { pose.m_85836_(); parts[i].m_104299_(pose); relief(pose, i, slim); pose.m_85849_(); }
        }
    }

    /** Draws the recorded glow at full brightness; without {@code keep} it is cleared. Returns the quad count. */
    public static int drawGlow(VertexConsumer vc, boolean keep) {
        // Replays in opaque white; the texture and blending come from whatever render type vc
        // belongs to.
        int quads = emit(vc, 1F, 1F, 1F, 1F);
        if (!keep) clearGlow();
        return quads;
    }

    /** Runs once the worn state is cleared; it draws nothing. */
    public static void afterSuit(PoseStack pose, MultiBufferSource buffers, int light, PlayerModel<AbstractClientPlayer> parent) {}

    /** Emits the recorded glow geometry in the given colour. */
    static int emit(VertexConsumer vc, float r, float g, float b, float a) {
        for (int i = 0; i < vertices * 8; i += 8)
            vc.m_5954_(glow[i], glow[i + 1], glow[i + 2], r, g, b, a, glow[i + 6], glow[i + 7], OverlayTexture.f_118083_, 0xF000F0,
                    glow[i + 3], glow[i + 4], glow[i + 5]);
        // Four vertices make one quad.
        return vertices / 4;
    }

    /** Records the part's box in two halves; the bent half turns about the middle (the upper one for the body, the lower for a limb). */
    private static void relief(PoseStack pose, int part, boolean slim) {
        float[] s = BOX[part];
        // mid is the box's vertical centre; for the body, y 0 and height 12 give mid 6.
        float x = slim ? s[1] : s[0], y = s[2], z = s[3], w = slim ? s[5] : s[4], h = s[6], d = s[7], u = s[8], v = s[9], mid = y + h / 2;
        for (int half = 0; half < 2; half++) {
            pose.m_85836_();
            // The body bends its upper half (half 0) and the limbs their lower half (half 1),
            // pivoting about y = mid.
            if (BENDS[part] != 0F && (half == 0) == (part == 0)) {
                pose.m_252880_(0F, mid / 16F, 0F); pose.m_252781_(BEND.rotationX(BENDS[part])); pose.m_252880_(0F, -mid / 16F, 0F);
            }
            PoseStack.Pose p = pose.m_85850_();
            // The box grows by RAISE on x and z, but on y only at its outer end, so the two halves
            // meet exactly at mid.
            LO[0] = x - RAISE; HI[0] = x + w + RAISE; LO[2] = z - RAISE; HI[2] = z + d + RAISE;
            LO[1] = half == 0 ? y - RAISE : mid; HI[1] = half == 0 ? mid : y + h + RAISE;
            // The side rows start below the end faces (v + d), and half 1 takes the lower h / 2
            // rows. For the body, v0 is 20 or 26 and v1 is 26 or 32.
            float v0 = v + d + h / 2 * half, v1 = v0 + h / 2;
            // The player skin's box layout; the faces where the halves meet are left out.
            if (half == 0) face(p, 1, false, u + d, v, u + d + w, v + d); else face(p, 1, true, u + d + w, v, u + d + 2 * w, v + d);
            face(p, 0, false, u, v0, u + d, v1); face(p, 2, false, u + d, v0, u + d + w, v1);
            face(p, 0, true, u + d + w, v0, u + 2 * d + w, v1); face(p, 2, true, u + 2 * d + w, v0, u + 2 * d + 2 * w, v1);
            pose.m_85849_();
        }
    }

    /** One face of the box LO..HI on axis k, counter-clockwise seen from outside; u runs along x (or z), v along y (or z). */
    private static void face(PoseStack.Pose p, int k, boolean high, float u0, float v0, float u1, float v1) {
        // a is the axis u follows and b the one v follows: an x face uses z and y, a y face uses x
        // and z, and a z face uses x and y.
        int a = k == 0 ? 2 : 0, b = k == 1 ? 2 : 1;
        // flip reverses the corner order so that every face winds counter-clockwise from outside,
        // whichever side it is on.
        boolean flip = high != (k == 2);
        Matrix4f m = p.m_252922_(); Matrix3f n = p.m_252943_();
        // The outward normal is turned by the pose's normal matrix, so the stored normals are
        // already in pose space.
        n.transform(N.set(k == 0 ? 1F : 0F, k == 1 ? 1F : 0F, k == 2 ? 1F : 0F).mul(high ? 1F : -1F));
        // Grows the array before writing, so this face's 32 floats always fit.
        if (vertices * 8 + 32 > glow.length) glow = Arrays.copyOf(glow, glow.length * 2);
        for (int j = 0; j < 4; j++) {
            // This reads as (4 - j) & 3, which maps 0, 1, 2, 3 to 0, 3, 2, 1.
            int c = flip ? 4 - j & 3 : j;
            boolean ua = c == 1 || c == 2, vb = c >= 2;
            Q[k] = high ? HI[k] : LO[k]; Q[a] = ua ? HI[a] : LO[a]; Q[b] = vb ? HI[b] : LO[b];
            // Pixels become model units by dividing by 16, then move into pose space, so replaying
            // needs no pose.
            m.transformPosition(P.set(Q[0] / 16F, Q[1] / 16F, Q[2] / 16F));
            int i = vertices++ * 8;
            glow[i] = P.x; glow[i + 1] = P.y; glow[i + 2] = P.z; glow[i + 3] = N.x; glow[i + 4] = N.y; glow[i + 5] = N.z;
            // The UVs are normalised for a 64x64 texture.
            glow[i + 6] = (ua ? u1 : u0) / 64F; glow[i + 7] = (vb ? v1 : v0) / 64F;
        }
    }
}
