/*
 * Records the vertices an entity is drawn with and slices that geometry with a plane. Capture
 * hands the renderer one Recorder per render type; each Recorder groups vertices in fours into
 * quads under that type, and a quad count shared by all types lets a bounded capture overflow.
 * split sorts the quads against a Plane, clips crossed ones through cross and fan, and joins the
 * cut segments into closing caps, returning each side as a Half with its bounds. texture searches
 * a render type by reflection for the texture needed to redraw a captured material.
 */
package dev.brivilia.cut;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Captured entity meshes and their plane cuts. Positions are relative to the entity, in world
 * axes, y from the feet; every quad is a Vertex[4], a triangle repeating its last vertex.
 */
public final class CutMesh {
    /** A bounded capture past this many quads overflows and is not used. */
    private static final int MAX_QUADS = 16_384;

    private CutMesh() {}

    public record Vertex(float x, float y, float z, float r, float g, float b, float a,
            float u, float v, float nx, float ny, float nz) {}

    /** The render type and the exact vertex data of one quad, as a map key. */
    public record QuadKey(RenderType type, Vertex[] quad) {
        /**
         * Render types are compared by identity and vertices by content, so the same geometry
         * under two distinct render type objects gives two keys.
         */
        @Override public boolean equals(Object other) {
            return other instanceof QuadKey key && key.type == type && Arrays.equals(key.quad, quad);
        }
        /**
         * The identity hash of the type matches the == test in equals.
         */
        @Override public int hashCode() { return System.identityHashCode(type) * 31 + Arrays.hashCode(quad); }
    }

    /** The plane n·p = d; upper is the side n·p > d. */
    public record Plane(float nx, float ny, float nz, float d) {
        /**
         * d is n·p for the given point, so the plane passes through it; n need not be unit length,
         * and then d and side values are scaled by |n|.
         */
        public static Plane through(float nx, float ny, float nz, float px, float py, float pz) {
            return new Plane(nx, ny, nz, nx * px + ny * py + nz * pz);
        }
        /**
         * Adding to d moves the plane along n by amount/|n|; with n=(0,1,0) and d=1, offset(0.5)
         * gives the plane y=1.5.
         */
        public Plane offset(float amount) { return new Plane(nx, ny, nz, d + amount); }
        /**
         * Signed distance times |n|: positive above, zero on the plane, negative below.
         */
        float side(Vertex v) { return nx * v.x() + ny * v.y() + nz * v.z() - d; }
    }

    /**
     * crossedQuads counts input quads with vertices on both sides, which were clipped.
     */
    public record Split(Half lower, Half upper, int crossedQuads) {}

    public record Half(List<Vertex[]> quads, List<Vertex[]> caps, float minX, float maxX,
            float minY, float maxY, float minZ, float maxZ) {
        /**
         * Each quad and each cap is four vertices, triangles included.
         */
        public int vertexCount() { return (quads.size() + caps.size()) * 4; }
    }

    /** Bounds over quads and caps; an empty half sits at the origin. */
    public static Half half(List<Vertex[]> quads, List<Vertex[]> caps) {
        // Min/max pairs for x, y and z, started at the float extremes so the first vertex sets
        // them.
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (List<Vertex[]> list : List.of(quads, caps)) {
            for (Vertex[] quad : list) {
                for (Vertex v : quad) {
                    b[0] = Math.min(b[0], v.x()); b[1] = Math.max(b[1], v.x());
                    b[2] = Math.min(b[2], v.y()); b[3] = Math.max(b[3], v.y());
                    b[4] = Math.min(b[4], v.z()); b[5] = Math.max(b[5], v.z());
                }
            }
        }
        // With no vertices each min still exceeds its max, so all six bounds become zero.
        if (b[0] > b[1]) Arrays.fill(b, 0.0F);
        return new Half(quads, caps, b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    /**
     * Cut the quads by the plane. Crossed quads are clipped on both sides; the cut is closed on
     * each side by caps in the colour (r, g, b): triangle fans around each loop of cut edges, the
     * lower caps facing +n and the upper caps -n, both away from their piece.
     */
    public static Split split(List<Vertex[]> quads, Plane plane, float r, float g, float b) {
        // edges collects each cut segment as a two-vertex array.
        List<Vertex[]> lower = new ArrayList<>(), upper = new ArrayList<>(), edges = new ArrayList<>();
        // Side values of the current quad, reused for every quad.
        float[] s = new float[4];
        int crossed = 0;
        for (Vertex[] quad : quads) {
            int above = 0;
            // Only strictly positive values count as above; a vertex on the plane goes with the
            // lower side.
            for (int i = 0; i < 4; i++) if ((s[i] = plane.side(quad[i])) > 0.0F) above++;
            // A quad with no vertex above goes to lower unchanged, even one lying flat in the
            // plane, so it adds no cut edge.
            if (above == 0) { lower.add(quad); continue; }
            if (above == 4) { upper.add(quad); continue; }
            crossed++;
            // Walking the edges in order keeps each clipped polygon in the quad's winding; a side
            // gets its own vertices plus every crossing point, so one vertex beyond the plane
            // yields a triangle and three yield a pentagon.
            List<Vertex> lo = new ArrayList<>(6), hi = new ArrayList<>(6), cut = new ArrayList<>(4);
            for (int i = 0; i < 4; i++) {
                // j is the next vertex, wrapping 3 to 0.
                int j = (i + 1) & 3;
                (s[i] > 0.0F ? hi : lo).add(quad[i]);
                // An edge crosses when its ends lie on different sides; the zero-length closing
                // edge of a stored triangle never crosses.
                if (s[i] > 0.0F != s[j] > 0.0F) {
                    // Both branches pass the lower end first: with s[i]=2 and s[j]=-2 the call is
                    // cross(quad[j], quad[i], -2, 2) and t is 0.5.
                    Vertex x = s[i] > 0.0F ? cross(quad[j], quad[i], s[j], s[i]) : cross(quad[i], quad[j], s[i], s[j]);
                    lo.add(x); hi.add(x); cut.add(x);
                }
            }
            fan(lo, lower);
            fan(hi, upper);
            // Crossing points come in pairs along the quad, each pair one segment of the cut line;
            // a quad bent across the plane gives four points and two segments.
            for (int i = 0; i + 1 < cut.size(); i += 2) edges.add(new Vertex[]{cut.get(i), cut.get(i + 1)});
        }
        List<Vertex[]> lowCaps = new ArrayList<>(), highCaps = new ArrayList<>();
        if (!edges.isEmpty()) caps(edges, plane, r, g, b, lowCaps, highCaps);
        return new Split(half(lower, lowCaps), half(upper, highCaps), crossed);
    }

    /** The edge point on the plane, always from the lower end, so both faces sharing an edge get the same bits. */
    private static Vertex cross(Vertex a, Vertex b, float sa, float sb) {
        // sa is at most zero and sb above zero, so t lies in [0, 1); sa=-1, sb=3 gives t=0.25.
        // Every attribute, normals and UVs included, is interpolated linearly.
        float t = sa / (sa - sb);
        return new Vertex(lerp(a.x(), b.x(), t), lerp(a.y(), b.y(), t), lerp(a.z(), b.z(), t),
                lerp(a.r(), b.r(), t), lerp(a.g(), b.g(), t), lerp(a.b(), b.b(), t), lerp(a.a(), b.a(), t),
                lerp(a.u(), b.u(), t), lerp(a.v(), b.v(), t),
                lerp(a.nx(), b.nx(), t), lerp(a.ny(), b.ny(), t), lerp(a.nz(), b.nz(), t));
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /** A clipped polygon (3 to 6 vertices) as quads in winding order. */
    private static void fan(List<Vertex> poly, List<Vertex[]> out) {
        int n = poly.size();
        // Quads share vertex 0 and repeat the last vertex past the end: three vertices give
        // {0,1,2,2}, five give {0,1,2,3} and {0,3,4,4}, six give {0,1,2,3} and {0,3,4,5}.
        for (int i = 1; i + 1 < n; i += 2) {
            out.add(new Vertex[]{poly.get(0), poly.get(i), poly.get(i + 1), poly.get(Math.min(i + 2, n - 1))});
        }
    }

    /**
     * Position bits as a hash key, so only exactly equal points match; the lower-end rule in cross
     * gives neighbouring faces such points.
     */
    private record Key(int x, int y, int z) {
        static Key of(Vertex v) {
            // Adding 0.0F turns -0.0 into +0.0 so both zeros map to one key.
            return new Key(Float.floatToIntBits(v.x() + 0.0F), Float.floatToIntBits(v.y() + 0.0F), Float.floatToIntBits(v.z() + 0.0F));
        }
    }

    private static void caps(List<Vertex[]> edges, Plane plane, float r, float g, float b,
            List<Vertex[]> low, List<Vertex[]> high) {
        // Edges sharing an end point form one loop; each loop is fanned around its own centre.
        int n = edges.size();
        // Parent array of a union-find over edge indices, each edge starting as its own root.
        int[] parent = new int[n];
        for (int i = 0; i < n; i++) parent[i] = i;
        Map<Key, Integer> seen = new HashMap<>();
        for (int i = 0; i < n; i++) {
            for (Vertex v : edges.get(i)) {
                // The first edge reaching a point registers it; any later edge there is joined to
                // that edge's set.
                Integer other = seen.putIfAbsent(Key.of(v), i);
                if (other != null) parent[root(parent, other)] = root(parent, i);
            }
        }
        // Per root, the summed x, y, z of all edge ends and their count; a closed loop counts each
        // corner twice, so the centre is still the plain mean of its corners, e.g. a unit square
        // gives its middle.
        float[] sum = new float[n * 4];
        for (int i = 0; i < n; i++) {
            int c = root(parent, i) * 4;
            for (Vertex v : edges.get(i)) { sum[c] += v.x(); sum[c + 1] += v.y(); sum[c + 2] += v.z(); sum[c + 3]++; }
        }
        // Plane axes for the cap texture coordinates.
        Vector3f normal = new Vector3f(plane.nx(), plane.ny(), plane.nz()).normalize();
        // Crossing with an axis far from the normal keeps e1 from collapsing to zero; for a
        // horizontal cut, with normal y near ±1, x is used.
        Vector3f e1 = Math.abs(normal.y) < 0.9F ? new Vector3f(0, 1, 0).cross(normal).normalize() : new Vector3f(1, 0, 0).cross(normal).normalize();
        // e2 completes a right-handed frame with e1 and the normal, both lying in the plane.
        Vector3f e2 = new Vector3f(normal).cross(e1);
        for (int i = 0; i < n; i++) {
            Vertex[] edge = edges.get(i);
            int c = root(parent, i) * 4;
            float cx = sum[c] / sum[c + 3], cy = sum[c + 1] / sum[c + 3], cz = sum[c + 2] / sum[c + 3];
            Vertex p = edge[0], q = edge[1];
            float ux = p.x() - cx, uy = p.y() - cy, uz = p.z() - cz, vx = q.x() - cx, vy = q.y() - cy, vz = q.z() - cz;
            // The triple product (p−c)×(q−c)·n is positive when centre, p, q turn
            // counter-clockwise seen from +n.
            float facing = (uy * vz - uz * vy) * normal.x + (uz * vx - ux * vz) * normal.y + (ux * vy - uy * vx) * normal.z;
            if (Math.abs(facing) < 1.0E-12F) continue; // degenerate sliver
            // Swapping orders every triangle counter-clockwise about +n, whatever direction the
            // edge was recorded in.
            if (facing < 0.0F) { Vertex swap = p; p = q; q = swap; }
            Vertex c0 = cap(cx, cy, cz, r, g, b, e1, e2, normal, 1), p0 = cap(p.x(), p.y(), p.z(), r, g, b, e1, e2, normal, 1),
                    q0 = cap(q.x(), q.y(), q.z(), r, g, b, e1, e2, normal, 1);
            low.add(new Vertex[]{c0, p0, q0, q0});
            Vertex c1 = cap(cx, cy, cz, r, g, b, e1, e2, normal, -1), p1 = cap(p.x(), p.y(), p.z(), r, g, b, e1, e2, normal, -1),
                    q1 = cap(q.x(), q.y(), q.z(), r, g, b, e1, e2, normal, -1);
            // The upper triangle uses the reversed order q, p and the negated normal, so it faces
            // -n.
            high.add(new Vertex[]{c1, q1, p1, p1});
        }
    }

    private static Vertex cap(float x, float y, float z, float r, float g, float b, Vector3f e1, Vector3f e2,
            Vector3f n, float sign) {
        // Opaque vertex in the cap colour; UVs are the position projected on e1 and e2, in
        // position units, so one mapping spans all loops of a cut.
        return new Vertex(x, y, z, r, g, b, 1.0F, x * e1.x + y * e1.y + z * e1.z, x * e2.x + y * e2.y + z * e2.z,
                n.x * sign, n.y * sign, n.z * sign);
    }

    private static int root(int[] parent, int i) {
        while (parent[i] != i) i = parent[i] = parent[parent[i]];
        return i;
    }

    /** The texture the render type binds, or null: types without one, and name-tag text, cannot be rebuilt. */
    public static ResourceLocation texture(RenderType type) {
        if (type == null || name(type).startsWith("text")) return null;
        // The identity set records visited objects so cycles between shards end.
        return find(type, 0, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    private static String name(RenderType type) {
        // Reads the first instance String field declared on RenderStateShard from the type; if
        // access fails the loop stops and the string form is used.
        for (Field field : RenderStateShard.class.getDeclaredFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) continue;
            try { field.setAccessible(true); return String.valueOf(field.get(type)); }
            catch (ReflectiveOperationException | RuntimeException exception) { break; }
        }
        String text = type.toString();
        // Keeps everything after the first '['; with no '[' indexOf gives -1 and the whole string
        // is kept.
        return text.substring(text.indexOf('[') + 1);
    }

    /** The first ResourceLocation held by the type, its state or its shards, read by reflection. */
    private static ResourceLocation find(Object value, int depth, Set<Object> seen) {
        if (value instanceof ResourceLocation location) return location;
        // Optional is unwrapped without using depth or the visited set.
        if (value instanceof Optional<?> optional) return optional.isPresent() ? find(optional.get(), depth, seen) : null;
        // Beyond five levels, or on an already visited object, the branch gives up.
        if (value == null || depth > 5 || !seen.add(value)) return null;
        if (value instanceof Iterable<?> items) {
            for (Object item : items) {
                ResourceLocation found = find(item, depth + 1, seen);
                if (found != null) return found;
            }
            return null;
        }
        // Other JDK objects, such as strings and boxed values, are not searched field by field.
        if (value.getClass().getName().startsWith("java.")) return null;
        // Depth first over fields of each class up to Object, returning the first hit; static and
        // primitive fields are skipped and unreadable ones passed over.
        for (Class<?> type = value.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                try {
                    field.setAccessible(true);
                    ResourceLocation found = find(field.get(value), depth + 1, seen);
                    if (found != null) return found;
                } catch (ReflectiveOperationException | RuntimeException ignored) {}
            }
        }
        return null;
    }

    /** A buffer source recording every vertex drawn into it, as quads per render type. */
    public static final class Capture implements MultiBufferSource {
        private final boolean bounded;
        /**
         * Insertion order keeps render types in the order first requested.
         */
        private final Map<RenderType, List<Vertex[]>> materials = new LinkedHashMap<>();
        /**
         * One recorder per type, so a partial quad and the chained state of a type survive between
         * requests for it.
         */
        private final Map<RenderType, Recorder> recorders = new HashMap<>();
        /**
         * Set once a bounded capture drops a quad; never set when unbounded.
         */
        public boolean overflow;
        public int quadCount;

        /** bounded: past MAX_QUADS the capture overflows and stops recording. */
        public Capture(boolean bounded) { this.bounded = bounded; }

        public Map<RenderType, List<Vertex[]>> materials() { return materials; }

        @Override public VertexConsumer m_6299_(RenderType type) {
            // The first request for a type creates its empty quad list and the recorder that fills
            // it.
            return recorders.computeIfAbsent(type, key -> new Recorder(this, materials.computeIfAbsent(key, k -> new ArrayList<>())));
        }
    }

    /** Takes the bulk vertex call or the chained calls; overlay and light are not kept. */
    private static final class Recorder implements VertexConsumer {
        private final Capture owner;
        private final List<Vertex[]> quads;
        private final Vertex[] open = new Vertex[4];
        private int count;
        /**
         * State from the chained calls, reused by every later vertex until changed; colour starts
         * opaque white and the normal at (0, 1, 0).
         */
        private float x, y, z, r = 1.0F, g = 1.0F, b = 1.0F, a = 1.0F, u, v, nx, ny = 1.0F, nz;

        Recorder(Capture owner, List<Vertex[]> quads) { this.owner = owner; this.quads = quads; }

        private void put(Vertex vertex) {
            open[count++] = vertex;
            // Every fourth vertex closes a quad and resets count even when the quad is dropped, so
            // later vertices stay grouped in fours.
            if (count < 4) return;
            count = 0;
            if (owner.bounded && owner.quadCount >= MAX_QUADS) { owner.overflow = true; return; }
            // Copied because open is reused for the next quad.
            quads.add(open.clone());
            owner.quadCount++;
        }

        @Override public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                int overlay, int light, float nx, float ny, float nz) {
            // Builds a vertex directly, leaving the chained state untouched.
            put(new Vertex(x, y, z, r, g, b, a, u, v, nx, ny, nz));
        }
        public VertexConsumer m_5483_(double x, double y, double z) { this.x = (float) x; this.y = (float) y; this.z = (float) z; return this; }
        public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
            // Transforms the position as a point (w = 1); the resulting w is not used.
            Vector4f p = pose.transform(new Vector4f(x, y, z, 1.0F));
            return m_5483_(p.x, p.y, p.z);
        }
        /**
         * Byte channels scale to 0..1: 255 gives 1.0, 128 about 0.502.
         */
        public VertexConsumer m_6122_(int r, int g, int b, int a) { return m_85950_(r / 255.0F, g / 255.0F, b / 255.0F, a / 255.0F); }
        public VertexConsumer m_85950_(float r, float g, float b, float a) { this.r = r; this.g = g; this.b = b; this.a = a; return this; }
        public VertexConsumer m_7421_(float u, float v) { this.u = u; this.v = v; return this; }
        /**
         * These integer attributes are accepted and discarded.
         */
        public VertexConsumer m_7122_(int u, int v) { return this; }
        public VertexConsumer m_86008_(int overlay) { return this; }
        public VertexConsumer m_7120_(int u, int v) { return this; }
        public VertexConsumer m_85969_(int light) { return this; }
        public VertexConsumer m_5601_(float nx, float ny, float nz) { this.nx = nx; this.ny = ny; this.nz = nz; return this; }
        public VertexConsumer m_252939_(Matrix3f normal, float nx, float ny, float nz) {
            // The normal goes through the 3x3 matrix and is stored as transformed.
            Vector3f n = normal.transform(new Vector3f(nx, ny, nz));
            return m_5601_(n.x, n.y, n.z);
        }
        /**
         * Emits a vertex from the current state; attributes not set since the previous vertex
         * carry over.
         */
        public void m_5752_() { put(new Vertex(x, y, z, r, g, b, a, u, v, nx, ny, nz)); }
        public void m_7404_(int r, int g, int b, int a) {}
        public void m_141991_() {}
    }
}
