// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);
    private final int x, y, z;
    Direction(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public static Direction getNearest(double dx, double dy, double dz) {
        // A zero vector gives DOWN here, since any sum beats negative infinity, unlike the game,
        // which starts from Float.MIN_VALUE and keeps NORTH.
        Direction best = NORTH; double max = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) { double v = dx * d.x + dy * d.y + dz * d.z; if (v > max) { max = v; best = d; } }
        return best;
    }
}
