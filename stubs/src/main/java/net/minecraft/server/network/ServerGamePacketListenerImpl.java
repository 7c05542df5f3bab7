// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl: only the members plankrealm calls, plain behaviour.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: packets sent to it are recorded in order (nothing goes over a wire). */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** send */
    public void m_9829_(Packet<?> packet) { sent.add(packet); }

    /** Every packet sent to this player so far. */
    public List<Packet<?>> standinSent() { return sent; }
}
