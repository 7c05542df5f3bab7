// Stand-in for Forge 47's NetworkEvent: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.network;

import net.minecraftforge.eventbus.api.Event;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent extends Event {
    public static class Context {
        private final NetworkDirection direction;
        private boolean packetHandled;

        public Context(NetworkDirection direction) {
            this.direction = direction;
        }

        /** PLAY_TO_CLIENT: the context is the client's. */
        public NetworkDirection getDirection() {
            return direction;
        }

        /** The stand-in delivers on the main thread already, so the work runs now. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }
    }
}
