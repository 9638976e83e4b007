// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);
    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);
    /**
     * Runs both steps at once on one thread, where the host prepares them on another executor.
     */
    @Override public void stubReload(ResourceManager manager) { m_5787_(m_5944_(manager, InactiveProfiler.f_18554_), manager, InactiveProfiler.f_18554_); }
}
