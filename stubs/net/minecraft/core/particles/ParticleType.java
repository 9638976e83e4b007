// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String id;
    public ParticleType(String id) { this.id = id; }
    /**
     * The id comes back from toString here, unlike the game's ParticleType, which keeps Object's
     * toString.
     */
    @Override public String toString() { return id; }
}
