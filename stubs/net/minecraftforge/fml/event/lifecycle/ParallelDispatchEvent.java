// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

/** Lifecycle event whose queued work ModLoader runs once the event has been dispatched. */
public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * Listeners run one after another on one thread here, unlike Forge's parallel per-mod
     * dispatch.
     */
    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            try { runnable.run(); done.complete(null); } catch (RuntimeException | Error e) { done.completeExceptionally(e); throw e; }
        });
        return done;
    }

    /** Runs the queued work in order; called by ModLoader after the dispatch. */
    public void stubRunWork() { for (int i = 0; i < work.size(); i++) work.get(i).run(); work.clear(); }
}
