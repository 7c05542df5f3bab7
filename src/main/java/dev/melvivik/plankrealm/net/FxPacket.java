/*
 * Sends one screen or world effect from server to client as ten flat fields, with type choosing
 * the effect and the other nine changing meaning with it. PlankNet builds instances and picks the
 * players who get them. encode and decode turn a record into bytes and back, and handle passes the
 * decoded record to ClientFx.receive on the client.
 */
package dev.melvivik.plankrealm.net;

import dev.melvivik.plankrealm.client.ClientFx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Flat payload (no NBT); the meaning of the floats depends on [type]. */
public record FxPacket(int type, double x, double y, double z, float a, float b, float c,
                       int duration, int color, int id) {

    /**
     * Type codes stored in type; no constant here takes 14 or 15.
     */
    public static final int SHAKE = 0, FLASH = 1, TELE_CIRCLE = 2, TELE_LINE = 3,
        TELE_RING = 4, SHOCKWAVE = 5, BOLT = 6, SCORCH = 7, CINEMATIC = 8,
        TETHER = 9, REALM_STATE = 10, PILLAR = 11, TITLE = 12, DREAD = 13,
        STING = 16, GATE = 17, CROSS = 18, ALERT = 19;

    public static FxPacket of(int type, double x, double y, double z, float a, float b, float c,
                              int duration, int color, int id) {
        return new FxPacket(type, x, y, z, a, b, c, duration, color, id);
    }

    public void encode(FriendlyByteBuf buf) {
        // The write order must match decode field for field (type, x, y, z, a, b, c, duration,
        // color, id); moving one write shifts every later read.
        buf.m_130130_(type).writeDouble(x).writeDouble(y).writeDouble(z);
        buf.writeFloat(a).writeFloat(b).writeFloat(c);
        buf.m_130130_(duration).writeInt(color);
        buf.m_130130_(id);
    }

    public static FxPacket decode(FriendlyByteBuf buf) {
        return new FxPacket(buf.m_130242_(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readFloat(), buf.readFloat(), buf.readFloat(),
            buf.m_130242_(), buf.readInt(), buf.m_130242_());
    }

    public static void handle(FxPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the call onto the main thread, and DistExecutor runs the inner
        // supplier only on the client dist, so ClientFx is reached only there.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientFx.receive(msg)));
        ctx.get().setPacketHandled(true);
    }
}
