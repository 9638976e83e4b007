// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.eventbus.api;

/**
 * No isCancelable or hasResult here, unlike Forge.
 */
public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }
    private boolean canceled;
    private Result result = Result.DEFAULT;
    // Every event may be cancelled in the stand-in.
    public boolean isCanceled() { return canceled; }
    public void setCanceled(boolean cancel) { canceled = cancel; }
    public Result getResult() { return result; }
    public void setResult(Result value) { result = value; }
}
