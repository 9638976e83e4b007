// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.util.profiling;

public class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler f_18554_ = new InactiveProfiler();
    @Override public void m_7242_() {}
    @Override public void m_7241_() {}
    @Override public void m_6180_(String name) {}
    @Override public void m_7238_() {}
}
