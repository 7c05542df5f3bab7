// Stand-in for Forge 47's NetworkEvent: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.network;

import net.minecraftforge.eventbus.api.Event;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent extends Event {
    public static class Context {
        /** The stand-in delivers on the main thread already, so the work runs now. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /**
         * Forge's Context records this flag; here it is ignored.
         */
        public void setPacketHandled(boolean handled) {
        }
    }
}
