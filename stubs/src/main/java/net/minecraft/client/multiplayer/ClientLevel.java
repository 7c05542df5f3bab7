// Stand-in for Minecraft 1.20.1's ClientLevel: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's view of one server level: blocks and game time are read from that ServerLevel.
 * Its entities are the client player and the client's own copies of the server's entities near
 * it (see standinTickEntities). Particles go to the client's particle engine (made through the
 * registered providers) and are recorded as well.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;
    /** server entity -> the client's copy */
    private final Map<Entity, Entity> copies = new LinkedHashMap<>();

    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), true);
        this.server = server;
        standinMirror(server);
        this.entities = new ArrayList<>();
    }

    /** The server level this one shows. */
    public ServerLevel standinServerLevel() {
        return server;
    }

    /** The client's copy of a server entity, or null when it has none. */
    @Nullable
    public Entity standinCopy(Entity serverEntity) {
        return copies.get(serverEntity);
    }

    /**
     * One client tick of the entities. Each server entity within the render distance of the
     * client player (its own twin aside) has a copy here, made by its type on this level with
     * the server entity's id and UUID; copies of entities gone or out of range are dropped. Each
     * copy takes the server entity's state (Entity.standinSync) and is then ticked here, where
     * it runs no AI.
     */
    public void standinTickEntities() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        double range = Minecraft.m_91087_().f_91066_.m_193772_() * 16.0;
        Map<Entity, Entity> near = new LinkedHashMap<>();
        for (Entity e : server.standinEntities()) {
            if (player == null || e.m_19879_() == player.m_19879_() || e.m_213877_()) continue;
            double dx = e.m_20185_() - player.m_20185_(), dz = e.m_20189_() - player.m_20189_();
            if (dx * dx + dz * dz > range * range) continue;
            Entity copy = copies.containsKey(e) ? copies.get(e) : standinMake(e);
            if (copy != null) near.put(e, copy);
        }
        copies.clear();
        copies.putAll(near);
        entities.clear();
        if (player != null) entities.add(player);
        entities.addAll(copies.values());
        copies.forEach((e, copy) -> {
            copy.standinSync(e);
            copy.m_8119_();
        });
    }

    /** A new copy, in place, with the entity's id and UUID; another player's is a client player twin (the game's RemotePlayer). */
    @Nullable
    private Entity standinMake(Entity e) {
        Entity copy = e instanceof ServerPlayer sp ? new LocalPlayer(this, sp) : e.m_6095_().m_20615_(this);
        if (copy != null) {
            copy.m_20234_(e.m_19879_());
            copy.m_20084_(e.m_20148_());
            copy.m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
        }
        return copy;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return server.m_8055_(pos);
    }

    @Override
    public long m_46467_() {
        return server.m_46467_();
    }

    /** The client player, when it is in this level. */
    @Override
    public List<LocalPlayer> m_6907_() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        return p != null && p.m_9236_() == this ? List.of(p) : List.of();
    }

    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
        super.m_7106_(options, x, y, z, vx, vy, vz);
        Minecraft.m_91087_().f_91061_.create(options, this, x, y, z, vx, vy, vz);
    }
}
