// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>("block");
}
