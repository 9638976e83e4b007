// Stand-in of the host (playerAnimator) for running the mod here; not the real code.
package dev.kosmx.playerAnim.core.util;

public class Vec3f {
    public static final Vec3f ZERO = new Vec3f(0, 0, 0);
    private final float x, y, z;

    public Vec3f(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    public Float getX() { return x; }
    public Float getY() { return y; }
    public Float getZ() { return z; }
    public Vec3f add(Vec3f o) { return new Vec3f(x + o.x, y + o.y, z + o.z); }
    public Vec3f scale(float s) { return new Vec3f(x * s, y * s, z * s); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
