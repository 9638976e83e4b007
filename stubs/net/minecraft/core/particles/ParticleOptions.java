// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
