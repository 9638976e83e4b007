/*
 * Builds a 25-by-13 vertex grid for a cape from five shape parameters and gives each vertex a unit
 * normal. make walks down the rows, adding to each row's height and depth along a bending spine,
 * and spreads 13 columns across each row. It then calls normals on the finished positions.
 * smoothstep is a separate clamped easing helper.
 */
package dev.brivilia.client;

/** The cape's grid of 25 rows by 13 columns, in cape space: x across, y down the cape, z away from the back. */
final class CapeShape {
    private CapeShape() {}

    static final class Mesh {
        /**
         * Each array holds 25 × 13 vertices × 3 floats = 975 values, packed as x, y, z per vertex.
         */
        final float[] positions = new float[975], normals = new float[975];
        /**
         * Row-major offset of a vertex's x; row 2, column 3 gives (26 + 3) × 3 = 87.
         */
        int index(int row, int col) { return (row * 13 + col) * 3; }
    }

    /**
     * A hanging cape pinned at y 0, z 0.036: rows 0.085 x {@code length} apart bend back by up to {@code lift} radians
     * toward the hem, the hem widens by {@code flare}, shifts sideways by {@code sway} and ripples by {@code ripple}.
     */
    static Mesh make(float lift, float length, float flare, float sway, float ripple) {
        Mesh mesh = new Mesh();
        float y = 0F, z = 0.036F;
        for (int r = 0; r <= 24; r++) {
            float v = r / 24F;
            // Each step is 0.085 × length long and tilts by lift × v, so with lift 0 the spine
            // runs straight down and z stays at 0.036.
            if (r > 0) { y += 0.085F * length * (float) Math.cos(lift * v); z += 0.085F * length * (float) Math.sin(lift * v); }
            for (int c = 0; c <= 12; c++) {
                float u = 2F * c / 12F - 1F;
                int i = mesh.index(r, c);
                // u runs from −1 at column 0 to 1 at column 12, so a row is 0.74 wide at the top
                // and 0.74 × (1 + flare) at the hem.
                mesh.positions[i] = u * 0.37F * (1F + flare * v) + sway * v * v;
                mesh.positions[i + 1] = y;
                // sin(3πu) is zero at every even column, so those stay at the spine's depth while
                // the odd columns are pushed in or out, more toward the hem.
                mesh.positions[i + 2] = z + ripple * v * (float) Math.sin(3.0 * Math.PI * u);
            }
        }
        normals(mesh);
        return mesh;
    }

    /** Across the row crossed with down the column: away from the back (+z) for a resting cape. */
    static void normals(Mesh mesh) {
        float[] p = mesh.positions, n = mesh.normals;
        for (int r = 0; r <= 24; r++) for (int c = 0; c <= 12; c++) {
            // Neighbours are clamped at the borders, so edge vertices use a one-sided difference
            // instead of reading outside the row or column.
            int i = mesh.index(r, c), l = mesh.index(r, Math.max(0, c - 1)), rt = mesh.index(r, Math.min(12, c + 1));
            int up = mesh.index(Math.max(0, r - 1), c), dn = mesh.index(Math.min(24, r + 1), c);
            float ax = p[rt] - p[l], ay = p[rt + 1] - p[l + 1], az = p[rt + 2] - p[l + 2];
            float bx = p[dn] - p[up], by = p[dn + 1] - p[up + 1], bz = p[dn + 2] - p[up + 2];
            float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx, len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // A zero-length cross product, from collapsed neighbours, falls back to +z rather than
            // dividing by zero.
            if (len > 1e-9F) { n[i] = nx / len; n[i + 1] = ny / len; n[i + 2] = nz / len; } else { n[i] = 0F; n[i + 1] = 0F; n[i + 2] = 1F; }
        }
    }

    /**
     * Clamped Hermite easing: 0 at or below edge0, 1 at or above edge1; halfway gives 0.5, a
     * quarter of the way gives 0.15625.
     */
    static float smoothstep(float edge0, float edge1, float x) {
        float t = Math.max(0F, Math.min(1F, (x - edge0) / (edge1 - edge0)));
        return t * t * (3F - 2F * t);
    }
}
