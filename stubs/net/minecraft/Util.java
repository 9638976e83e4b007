// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft;

import java.util.concurrent.Executor;

/**
 * The game's background executor runs work on worker threads, not inline on the caller as here.
 */
public final class Util {
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
    /** Runs the work at once on the calling thread, so results are deterministic here. */
    public static Executor m_183991_() { return Runnable::run; }
}
