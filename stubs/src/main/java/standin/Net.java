// Stand-in host: what the channels delivered, per player, and which player the client mirrors.
package standin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;

public final class Net {
    /** One packet as received by one player (the decoded copy). */
    public record Sent(ResourceLocation channel, ServerPlayer to, Object message) {
    }

    private static MinecraftServer server;
    private static ServerPlayer clientPlayer;
    private static final List<Sent> SENT = new ArrayList<>();

    private Net() {
    }

    public static MinecraftServer server() {
        return server;
    }

    static void setServer(MinecraftServer s) {
        server = s;
    }

    /** The player whose packets the single-player client handles. */
    public static ServerPlayer clientPlayer() {
        return clientPlayer;
    }

    static void setClientPlayer(ServerPlayer p) {
        clientPlayer = p;
    }

    public static boolean isClient(ServerPlayer p) {
        return p != null && p == clientPlayer;
    }

    public static void record(ResourceLocation channel, ServerPlayer to, Object message) {
        SENT.add(new Sent(channel, to, message));
    }

    /** Messages a player received, oldest first. */
    public static List<Object> sentTo(ServerPlayer player) {
        List<Object> out = new ArrayList<>();
        for (Sent s : SENT) if (s.to() == player) out.add(s.message());
        return out;
    }

    public static void clear() {
        SENT.clear();
    }
}
