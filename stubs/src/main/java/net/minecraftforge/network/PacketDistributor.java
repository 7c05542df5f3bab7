// Stand-in for Forge 47's PacketDistributor: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

/** A distributor turns its argument into the list of server players a packet goes to. */
public class PacketDistributor<T> {
    /** To one player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((server, p) -> List.of(p.get()));

    /** To players in the point's dimension closer than its range. */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((server, sup) -> {
        TargetPoint tp = sup.get();
        List<ServerPlayer> out = new ArrayList<>();
        if (server == null) return out;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!p.m_9236_().m_46472_().equals(tp.dim)) continue;
            double dx = tp.x - p.m_20185_(), dy = tp.y - p.m_20186_(), dz = tp.z - p.m_20189_();
            if (dx * dx + dy * dy + dz * dz < tp.r2 * tp.r2) out.add(p);
        }
        return out;
    });

    /** To every player on the server. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((server, v) ->
        server == null ? new ArrayList<>() : new ArrayList<>(server.getPlayerList().getPlayers()));

    /** To the players tracking the entity (plain: every player in its level) and the entity itself if a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((server, sup) -> {
        Entity e = sup.get();
        List<ServerPlayer> out = new ArrayList<>();
        if (e.m_9236_() instanceof ServerLevel level) out.addAll(level.m_6907_());
        if (e instanceof ServerPlayer sp && !out.contains(sp)) out.add(sp);
        return out;
    });

    private final BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(server -> targets.apply(server, input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(server -> targets.apply(server, () -> null));
    }

    public static final class PacketTarget {
        private final java.util.function.Function<MinecraftServer, List<ServerPlayer>> players;

        PacketTarget(java.util.function.Function<MinecraftServer, List<ServerPlayer>> players) {
            this.players = players;
        }

        /** The players this target names on that server (host side; none that need a server when it is null). */
        public List<ServerPlayer> players(MinecraftServer server) {
            return players.apply(server);
        }
    }

    public static final class TargetPoint {
        public final double x;
        public final double y;
        public final double z;
        public final double r2;
        public final ResourceKey<Level> dim;

        /** r2 is the range in blocks (players closer than it receive the packet). */
        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }
    }
}
