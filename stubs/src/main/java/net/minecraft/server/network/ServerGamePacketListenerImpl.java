// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl: only the members plankrealm calls, plain behaviour.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;

/** A player's connection: packets sent to it are recorded in order (nothing goes over a wire). */
public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> sent = new ArrayList<>();

    /** send */
    public void m_9829_(Packet<?> packet) { sent.add(packet); }

    /** Every packet sent to this player so far. */
    public List<Packet<?>> standinSent() { return sent; }
}
