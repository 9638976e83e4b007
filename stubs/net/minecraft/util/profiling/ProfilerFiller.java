// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    void m_7242_();
    void m_7241_();
    void m_6180_(String name);
    void m_7238_();
}
