// Stand-in for Minecraft 1.20.1's ClientLevel: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's view of one server level: blocks, entities and game time are read from that
 * ServerLevel. Particles go to the client's particle engine (made through the registered
 * providers) and are recorded as well.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), true);
        this.server = server;
        standinMirror(server);
    }

    /** The server level this one shows. */
    public ServerLevel standinServerLevel() {
        return server;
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
