// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        /**
         * No getDirection here, unlike Forge's Context.
         */
        private final NetworkDirection direction; private final ServerPlayer sender;
        private boolean handled;

        public Context(NetworkDirection direction, ServerPlayer sender) { this.direction = direction; this.sender = sender; }
        /** The sending player on the server, null on the client. */
        public ServerPlayer getSender() { return sender; }
        /** The stand-in is single-threaded: the work runs right away. */
        public CompletableFuture<Void> enqueueWork(Runnable work) { work.run(); return CompletableFuture.completedFuture(null); }
        public void setPacketHandled(boolean handled) { this.handled = handled; }
    }
}
