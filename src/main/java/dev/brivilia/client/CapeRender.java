/*
 * Turns a 13-by-25 cape mesh into thick cloth geometry and holds the math the simulator needs.
 * outer interpolates each mesh row into up to 49 render columns, filling a rippled outer face in
 * OP and ON and an inset lining in IN and CN. draw then emits the outer quads, the coarser lining,
 * and hem quads that join the two along the sides and bottom, and records counters. frame and
 * rotation give a pure rotation into cape space, constrain pins and length-caps a simulated mesh,
 * and preview spots GUI poses by their scale. All scratch and outputs are static, so calls must
 * not overlap.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class CapeRender {
    /**
     * The subdivision CapeFlow passes to draw: four render columns for each mesh column.
     */
    public static final int SUB = 4;
    /**
     * Ripple amplitude in model units; outer fades it in between the two seam values of v.
     */
    public static final float RIPPLE = 0.012f;
    public static final float RIPPLE_SEAM0 = 0.030f;
    public static final float RIPPLE_SEAM1 = 0.300f;

    /**
     * THICKNESS and the LINING and SEAM values shape the lining gap and the top-edge lift in
     * outer. The two tints are grey levels for lining and hem vertices.
     */
    public static final float THICKNESS = 0.015f;
    public static final float LINING_SEAM_V = 0.25f;
    public static final float LINING_SEAM_FLOOR = 0.20f;
    public static final int HEM_FIRST_ROW = 2;
    public static final float SEAM_LIFT = 0.004f;
    public static final float SEAM_LIFT_V = 0.125f;
    public static final float LINING_TINT = 1.0f;
    public static final float HEM_TINT = 0.9f;

    /**
     * FOLDS is the number of ripple waves across the width; FOLD_SWAY shifts their phase by at
     * most 0.15 of a wave as v changes.
     */
    private static final float FOLDS = 6.0f;
    private static final float FOLD_SWAY = 0.15f;
    /**
     * Insets hem texture coordinates from 0 and 1 so hems sample just inside the texture edge.
     */
    private static final float EDGE_UV = 0.002f;

    private static final int RCOLS = 48;

    // 25 rows of 49 render vertices, three floats each
    private static final float[] OP = new float[3675];
    /**
     * OP and ON hold the outer face, IN and CN the lining. All four are overwritten on every draw,
     * which is why draw clamps sub to 4.
     */
    private static final float[] ON = new float[3675];
    private static final float[] CN = new float[3675];
    private static final float[] IN = new float[3675];

    /**
     * Figures from the last draw and running counts. Nothing here reads them back, so they do not
     * affect rendering.
     */
    public static long liningFrames = 0;
    public static int lastCapeQuads = 0;
    public static int lastCapeColumns = 0;
    public static float lastMinThickness = 0f;

    /**
     * Shared scratch. frame returns FRAME_OUT, so its result is overwritten by the next call.
     */
    private static final Vector3f COL0 = new Vector3f(), COL1 = new Vector3f(), COL2 = new Vector3f(), COL3 = new Vector3f();
    /**
     * Scratch for frame's inversion and 3x3 copy.
     */
    private static final Matrix4f FRAME4 = new Matrix4f();
    private static final Matrix3f FRAME3 = new Matrix3f();

    private static final Matrix3f FRAME_OUT = new Matrix3f();
    private static final CapeShape.Mesh PREVIEW_OUT = new CapeShape.Mesh();

    private CapeRender() {}

    /**
     * A pose whose basis is scaled outside 0.2 to 4 counts as a GUI preview and draws the still
     * cape instead of the simulated one.
     */
    public static boolean preview(PoseStack poseStack) {
        return preview(poseStack.m_85850_().m_252922_());
    }

    /**
     * Lazily built resting cape, shared by constrain's reset and previewMesh.
     */
    private static CapeShape.Mesh preview;

    /**
     * Counts the resets made by constrain.
     */
    public static long nanFallbacks = 0;

    /** @return whether any basis column of the matrix has a non-finite or out-of-range scale */
    static boolean preview(Matrix4f modelView) {
        // Only the three basis columns are measured and the translation column is ignored. A
        // length of 0.1, 5 or NaN flags a preview.
        for (int i = 0; i < 3; i++) {
            modelView.getColumn(i, COL0);
            float size = COL0.length();
            if (!Float.isFinite(size) || size < 0.2f || size > 4.0f) return true;
        }
        return false;
    }

    static Matrix3f frame(Matrix4f capeToView, Matrix4f worldToView) {
        // Cape-to-view is inverted, then multiplied by world-to-view; only the 3×3 part is kept
        // and squared up.
        FRAME4.set(capeToView).invert().mul(worldToView);
        // Copying into a Matrix3f keeps the upper-left 3x3, so translation drops out and only
        // VIEW's rotation matters.
        FRAME3.set(FRAME4);
        // Orthonormalising removes the 0.66 cape scale and any shear, so gravity and wind keep
        // their lengths in cape space.
        return rotation(FRAME3, FRAME_OUT);
    }

    static Matrix3f rotation(Matrix3f shear) {
        // Allocates a new result, unlike frame, which reuses FRAME_OUT.
        return rotation(shear, new Matrix3f());
    }

    /**
     * Keeps column 0's direction and makes column 1 perpendicular to it. Column 2 is rebuilt as
     * their cross product, flipped to the side of the input's column 2 so a mirrored input stays
     * mirrored. Non-finite or degenerate input yields identity.
     */
    static Matrix3f rotation(Matrix3f matrix, Matrix3f out) {
        // Columns are copied into scratch before anything is written, so the input is only read
        // and out may even be the input matrix.
        Vector3f x = matrix.getColumn(0, COL1);
        Vector3f y = matrix.getColumn(1, COL2);
        Vector3f z = matrix.getColumn(2, COL3);
        if (!finite(x) || !finite(y) || !finite(z) || x.lengthSquared() < 1e-10f) return out.identity();
        x.normalize();
        // Gram–Schmidt: removes y's part along x, so y (1, 1, 0) against x (1, 0, 0) becomes (0,
        // 1, 0).
        y.fma(-x.dot(y), x);
        if (y.lengthSquared() < 1e-10f) return out.identity();
        y.normalize();
        // x × y of two perpendicular unit vectors, so p is already unit length.
        float px = x.y * y.z - x.z * y.y, py = x.z * y.x - x.x * y.z, pz = x.x * y.y - x.y * y.x;
        if (px * z.x + py * z.y + pz * z.z < 0) { px = -px; py = -py; pz = -pz; }
        z.set(px, py, pz);
        return out.setColumn(0, x).setColumn(1, y).setColumn(2, z);
    }

    private static boolean finite(Vector3f v) {
        return Float.isFinite(v.x) && Float.isFinite(v.y) && Float.isFinite(v.z);
    }

    /**
     * Pins the top row and caps the length of every vertical edge.
     * A mesh holding any non-finite position is first reset to the pristine shape.
     * @return the longest vertical edge after capping
     */
    static float constrain(CapeShape.Mesh mesh) {
        float[] positions = mesh.positions;
        for (float value : positions) {
            if (!Float.isFinite(value)) {
                // Restores positions only; normals are rebuilt at the end.
                System.arraycopy(pristine().positions, 0, positions, 0, positions.length);
                nanFallbacks++;
                break;
            }
        }

        // The top row is pinned as 13 points from x -0.37 to 0.37 in steps of about 0.0617, at y 0
        // and z 0.036.
        for (int c = 0; c <= 12; c++) {
            int i = mesh.index(0, c);
            positions[i] = (2F * c / 12F - 1F) * 0.37F;
            positions[i + 1] = 0F;
            positions[i + 2] = 0.036F;
        }

        float largest = 0F;
        // Rows are walked downward, so each edge is capped against a row that is already capped. A
        // column then hangs at most 24 × 0.086 = 2.064 below the top. Short edges are left as they
        // are.
        for (int r = 1; r <= 24; r++) {
            for (int c = 0; c <= 12; c++) {
                // i and j are the same column in adjacent rows, so only vertical edges are capped
                // and horizontal spacing is never constrained here.
                int i = mesh.index(r - 1, c), j = mesh.index(r, c);
                float dx = positions[j] - positions[i];
                float dy = positions[j + 1] - positions[i + 1];
                float dz = positions[j + 2] - positions[i + 2];
                float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                float rest = 0.086F;
                // Only the lower point j moves: an edge of 0.172 is scaled by 0.5 back to the rest
                // length 0.086.
                if (length > rest) {
                    float scale = rest / length;
                    positions[j] = positions[i] + dx * scale;
                    positions[j + 1] = positions[i + 1] + dy * scale;
                    positions[j + 2] = positions[i + 2] + dz * scale;
                    length = rest;
                }
                // Lengths are recorded after capping, so the result never exceeds 0.086.
                largest = Math.max(largest, length);
            }
        }
        // Normals are rebuilt from the final positions, which also repairs them after a reset.
        CapeShape.normals(mesh);
        return largest;
    }

    private static CapeShape.Mesh pristine() {
        // Built once with fixed arguments to CapeShape.make and reused for every reset and
        // preview.
        if (preview == null) preview = CapeShape.make(0F, 1F, 0.16F, 0F, 0F);
        return preview;
    }

    /** The shared mesh, refreshed from {@link #pristine()} on each call */
    static CapeShape.Mesh previewMesh() {
        // Returns one shared mesh that the next call overwrites, so callers must not keep it.
        CapeShape.Mesh src = pristine();
        System.arraycopy(src.positions, 0, PREVIEW_OUT.positions, 0, src.positions.length);
        System.arraycopy(src.normals, 0, PREVIEW_OUT.normals, 0, src.normals.length);
        return PREVIEW_OUT;
    }

    static int draw(VertexConsumer buffer, PoseStack poseStack, CapeShape.Mesh mesh, int light, int sub) {
        // Clamped to 1..4 because the scratch arrays hold at most 49 columns.
        sub = Math.max(1, Math.min(4, sub));
        // sub 4 gives 48 columns and 49 vertices per row; sub 1 gives 12 and 13.
        int cols = 12 * sub, rv = cols + 1;
        // outer must fill OP, ON, IN and CN before any quad below reads them.
        outer(mesh, sub);
        // m carries positions including translation and n carries normals; both are applied by
        // hand in emit.
        Matrix4f m = poseStack.m_85850_().m_252922_();
        Matrix3f n = poseStack.m_85850_().m_252943_();

        int quads = 0;
        float minGap = Float.MAX_VALUE;

        // Outer face on the subdivided grid; with sub 4 this is 24 × 48 = 1152 quads.
        for (int r = 0; r < 24; r++) {
            float v0 = r / 24F;
            float v1 = (r + 1) / 24F;
            for (int c = 0; c < cols; c++) {
                float u0 = c / (float) cols;
                float u1 = (c + 1) / (float) cols;
                // Corners go top-left, top-right, bottom-right, bottom-left, three floats each;
                // with rv 49, row 1 column 0 starts at float 147.
                int a = (r * rv + c) * 3, b = (r * rv + c + 1) * 3;
                int cc = ((r + 1) * rv + c + 1) * 3, d = ((r + 1) * rv + c) * 3;
                put(buffer, m, n, OP, ON, a, 1F, u0, v0, light, 1);
                put(buffer, m, n, OP, ON, b, 1F, u1, v0, light, 1);
                put(buffer, m, n, OP, ON, cc, 1F, u1, v1, light, 1);
                put(buffer, m, n, OP, ON, d, 1F, u0, v1, light, 1);
                quads++;
            }
        }

        // The lining uses only every sub-th vertex, so it stays 12 columns wide. Its winding is
        // reversed and its normals negated so it faces the other way.
        for (int r = 0; r < 24; r++) {
            float v0 = r / 24F;
            float v1 = (r + 1) / 24F;
            for (int c = 0; c < 12; c++) {
                // Coarse u steps of 1/12 make the lining span the same 0 to 1 texture range as the
                // outer face.
                float u0 = c / 12F;
                float u1 = (c + 1) / 12F;
                int a = (r * rv + c * sub) * 3, b = (r * rv + (c + 1) * sub) * 3;
                int cc = ((r + 1) * rv + (c + 1) * sub) * 3, d = ((r + 1) * rv + c * sub) * 3;
                put(buffer, m, n, IN, CN, a, LINING_TINT, u0, v0, light, -1);
                put(buffer, m, n, IN, CN, d, LINING_TINT, u0, v1, light, -1);
                put(buffer, m, n, IN, CN, cc, LINING_TINT, u1, v1, light, -1);
                put(buffer, m, n, IN, CN, b, LINING_TINT, u1, v0, light, -1);
                quads++;
            }
        }

        // Smallest outer-to-lining distance, reported as lastMinThickness.
        for (int i = 0; i < 25 * rv * 3; i += 3) {
            // OP and IN share one index layout, so each outer vertex is compared with the lining
            // vertex at the same index.
            float dx = OP[i] - IN[i], dy = OP[i + 1] - IN[i + 1], dz = OP[i + 2] - IN[i + 2];
            minGap = Math.min(minGap, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
        }

        // Side hems skip the first HEM_FIRST_ROW rows. A hem can add zero quads, so with sub 4 the
        // total tops out at 1152 + 288 + 44 + 48 = 1532.
        for (int r = HEM_FIRST_ROW; r < 24; r++) {
            // Left hem uses column 0 with column 1 as its inner neighbour; right hem uses column
            // cols with cols − 1. Both keep u at the inset edge.
            quads += hem(buffer, m, n, r * rv * 3, (r + 1) * rv * 3, (r * rv + 1) * 3, EDGE_UV, r / 24F, EDGE_UV, (r + 1) / 24F, light);
            quads += hem(buffer, m, n, (r * rv + cols) * 3, ((r + 1) * rv + cols) * 3, (r * rv + cols - 1) * 3, 1F - EDGE_UV, r / 24F, 1F - EDGE_UV, (r + 1) / 24F, light);
        }
        // The bottom hem runs along row 24 of the fine grid with row 23 as the inner neighbour, so
        // it has cols quads, not 12.
        for (int c = 0; c < cols; c++)
            quads += hem(buffer, m, n, (24 * rv + c) * 3, (24 * rv + c + 1) * 3, (23 * rv + c) * 3, c / (float) cols, 1F - EDGE_UV, (c + 1) / (float) cols, 1F - EDGE_UV, light);

        // Counters record only the last draw, apart from liningFrames, which keeps counting.
        liningFrames++;
        lastCapeQuads = quads;
        lastCapeColumns = cols;
        lastMinThickness = minGap;
        return quads;
    }

    private static void outer(CapeShape.Mesh mesh, int sub) {
        float[] positions = mesh.positions, normals = mesh.normals;
        int cols = 12 * sub, rv = cols + 1;
        for (int r = 0; r <= 24; r++) {
            float v = r / 24F;
            // No ripple for sub 1. Otherwise it fades in between v 0.03 and 0.3 and grows from 0.4
            // to 1.0 of RIPPLE toward the bottom.
            float amp = sub > 1 ? RIPPLE * (0.4f + 0.6f * v) * CapeShape.smoothstep(RIPPLE_SEAM0, RIPPLE_SEAM1, v) : 0f;

            // The lining gap is 0.2 × THICKNESS (0.003) at the top and reaches the full 0.015 from
            // v 0.25 down.
            float thickness = THICKNESS * Math.max(LINING_SEAM_FLOOR, CapeShape.smoothstep(0f, LINING_SEAM_V, v));
            // Lift is 0.004 at the top row and zero from v 0.125. Both faces get it, so the gap is
            // unchanged.
            float lift = SEAM_LIFT * (1f - CapeShape.smoothstep(0f, SEAM_LIFT_V, v));

            float sway = FOLD_SWAY * (float) Math.sin(2.0 * Math.PI * v);
            for (int k = 0; k < rv; k++) {
                // The last render vertex uses segment 11 with t = 1, keeping b inside the 13 mesh
                // columns; with sub 4, k 48 gives c 11 and t 1.
                int c = Math.min(11, k / sub);
                float t = (k - c * sub) / (float) sub;
                int a = mesh.index(r, c), b = mesh.index(r, c + 1);

                // Linear blend of the two mesh normals at fraction t; t 0.25 takes three quarters
                // from column c.
                float nx = normals[a] + (normals[b] - normals[a]) * t;
                float ny = normals[a + 1] + (normals[b + 1] - normals[a + 1]) * t;
                float nz = normals[a + 2] + (normals[b + 2] - normals[a + 2]) * t;
                float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                if (nl > 1e-6f) { nx /= nl; ny /= nl; nz /= nl; } else { nx = 0; ny = 0; nz = 1; }
                float u = k / (float) cols;
                // Wave is amp × (1 + sin), so it ranges 0..2·amp and only pushes outward.
                float wave = amp * (1f + (float) Math.sin(2.0 * Math.PI * (FOLDS * u + sway)));

                int i = (r * rv + k) * 3;
                // Positions are blended the same way, so render vertices lie on straight lines
                // between mesh columns.
                float x = positions[a] + (positions[b] - positions[a]) * t;
                float y = positions[a + 1] + (positions[b + 1] - positions[a + 1]) * t;
                float z = positions[a + 2] + (positions[b + 2] - positions[a + 2]) * t;

                // The outer face is pushed out along the blended normal by wave plus lift.
                OP[i] = x + nx * (wave + lift);
                OP[i + 1] = y + ny * (wave + lift);
                OP[i + 2] = z + nz * (wave + lift);

                // The lining offset uses the raw per-vertex normals, not the renormalised
                // interpolated one.
                IN[i] = positions[a] - normals[a] * thickness + (positions[b] - normals[b] * thickness - positions[a] + normals[a] * thickness) * t;
                IN[i + 1] = positions[a + 1] - normals[a + 1] * thickness + (positions[b + 1] - normals[b + 1] * thickness - positions[a + 1] + normals[a + 1] * thickness) * t;
                IN[i + 2] = positions[a + 2] - normals[a + 2] * thickness + (positions[b + 2] - normals[b + 2] * thickness - positions[a + 2] + normals[a + 2] * thickness) * t;

                if (lift > 0f) { IN[i] += nx * lift; IN[i + 1] += ny * lift; IN[i + 2] += nz * lift; }
                // Both faces start with the blended normal; the smoothing pass below may replace
                // only ON.
                CN[i] = nx; CN[i + 1] = ny; CN[i + 2] = nz;
                ON[i] = nx; ON[i + 1] = ny; ON[i + 2] = nz;
            }
        }
        if (sub == 1) return;
        // Normals are smoothed from neighbours in OP, with indices clamped at the borders. A
        // degenerate result, or one pointing against the interpolated normal, keeps the
        // interpolated one. Only ON changes; the lining keeps CN.
        for (int r = 0; r <= 24; r++) {
            int ru = Math.max(0, r - 1), rd = Math.min(24, r + 1);
            for (int k = 0; k < rv; k++) {
                int l = (r * rv + Math.max(0, k - 1)) * 3, rt = (r * rv + Math.min(cols, k + 1)) * 3;
                int up = (ru * rv + k) * 3, dn = (rd * rv + k) * 3;
                float tx = OP[rt] - OP[l], ty = OP[rt + 1] - OP[l + 1], tz = OP[rt + 2] - OP[l + 2];
                float bx = OP[dn] - OP[up], by = OP[dn + 1] - OP[up + 1], bz = OP[dn + 2] - OP[up + 2];
                // The left-to-right tangent crossed with the up-to-down bitangent. At a border the
                // clamped index turns it into a one-sided difference.
                float nx = ty * bz - tz * by, ny = tz * bx - tx * bz, nz = tx * by - ty * bx;
                float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                int i = (r * rv + k) * 3;
                if (length >= 1e-7f && nx * ON[i] + ny * ON[i + 1] + nz * ON[i + 2] > 0f) {
                    ON[i] = nx / length; ON[i + 1] = ny / length; ON[i + 2] = nz / length;
                }
            }
        }
    }

    /**
     * Returns the number of quads emitted, 0 or 1, so draw can count them. The hem faces outward
     * from the cape edge.
     */
    private static int hem(VertexConsumer buffer, Matrix4f m, Matrix3f n, int ao, int bo, int inner, float u0, float v0, float u1, float v1, int light) {
        // The hem normal is the offset from the inner neighbour to the edge vertex with its part
        // along the surface normal removed.
        float dx = OP[ao] - OP[inner], dy = OP[ao + 1] - OP[inner + 1], dz = OP[ao + 2] - OP[inner + 2];
        float nx = ON[ao], ny = ON[ao + 1], nz = ON[ao + 2];
        float along = dx * nx + dy * ny + dz * nz;
        dx -= along * nx; dy -= along * ny; dz -= along * nz;
        float width = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The negated test also rejects NaN.
        if (!(width > 1e-7f)) return 0;
        dx /= width; dy /= width; dz /= width;

        // t runs along the hem edge and i runs from the outer face to the lining; their cross
        // product u picks the winding.
        float tx = OP[bo] - OP[ao], ty = OP[bo + 1] - OP[ao + 1], tz = OP[bo + 2] - OP[ao + 2];
        float ix = IN[ao] - OP[ao], iy = IN[ao + 1] - OP[ao + 1], iz = IN[ao + 2] - OP[ao + 2];
        float ux = ty * iz - tz * iy, uy = tz * ix - tx * iz, uz = tx * iy - ty * ix;
        // Orders the vertices so the quad's edge × depth cross product points along the hem
        // normal.
        boolean alongNormal = ux * dx + uy * dy + uz * dz >= 0f;

        if (alongNormal) {
            hemVertex(buffer, m, n, OP, ao, u0, v0, light, dx, dy, dz);
            hemVertex(buffer, m, n, OP, bo, u1, v1, light, dx, dy, dz);
            hemVertex(buffer, m, n, IN, bo, u1, v1, light, dx, dy, dz);
            hemVertex(buffer, m, n, IN, ao, u0, v0, light, dx, dy, dz);
        } else {
            hemVertex(buffer, m, n, OP, ao, u0, v0, light, dx, dy, dz);
            hemVertex(buffer, m, n, IN, ao, u0, v0, light, dx, dy, dz);
            hemVertex(buffer, m, n, IN, bo, u1, v1, light, dx, dy, dz);
            hemVertex(buffer, m, n, OP, bo, u1, v1, light, dx, dy, dz);
        }
        return 1;
    }

    /**
     * Every hem vertex shares one flat normal per quad and the HEM_TINT grey.
     */
    private static void hemVertex(VertexConsumer buffer, Matrix4f m, Matrix3f n, float[] pos, int i, float u, float v, int light, float nx, float ny, float nz) {
        emit(buffer, m, n, pos[i], pos[i + 1], pos[i + 2], HEM_TINT, u, v, light, nx, ny, nz);
    }

    /**
     * normalSign is 1 for the outer face and -1 for the lining.
     */
    private static void put(VertexConsumer buffer, Matrix4f m, Matrix3f n, float[] pos, float[] nor, int i, float tint, float u, float v, int light, float normalSign) {
        emit(buffer, m, n, pos[i], pos[i + 1], pos[i + 2], tint, u, v, light, nor[i] * normalSign, nor[i + 1] * normalSign, nor[i + 2] * normalSign);
    }

    private static void emit(VertexConsumer buffer, Matrix4f m, Matrix3f n, float px, float py, float pz, float tint, float u, float v, int light, float nx, float ny, float nz) {
        // Positions use the full 4x4 with translation; normals use only the 3x3 and are not
        // renormalised.
        float ox = m.m00() * px + m.m10() * py + m.m20() * pz + m.m30();
        float oy = m.m01() * px + m.m11() * py + m.m21() * pz + m.m31();
        float oz = m.m02() * px + m.m12() * py + m.m22() * pz + m.m32();
        float wx = n.m00() * nx + n.m10() * ny + n.m20() * nz;
        float wy = n.m01() * nx + n.m11() * ny + n.m21() * nz;
        float wz = n.m02() * nx + n.m12() * ny + n.m22() * nz;
        buffer.m_5954_(ox, oy, oz, tint, tint, tint, 1F, u, v,
                OverlayTexture.f_118083_, light, wx, wy, wz);
    }
}
