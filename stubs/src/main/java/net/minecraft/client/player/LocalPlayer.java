// Stand-in for Minecraft 1.20.1's LocalPlayer: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The client's player. In the stand-in it is the twin of one ServerPlayer: position, rotation,
 * motion, health, tick count and sprinting are copied from it each client tick. The client level's
 * copy of another player is one too (the game's RemotePlayer), synced as the other copies are.
 */
public class LocalPlayer extends AbstractClientPlayer {
    public float f_108585_, f_108586_, f_108587_, f_108588_;
    private final ServerPlayer twin;

    public LocalPlayer(ClientLevel level, ServerPlayer twin) {
        super(level, twin.standinName());
        this.twin = twin;
        this.m_20234_(twin.m_19879_());
        this.m_20084_(twin.m_20148_());
        standinSync();
        this.f_19854_ = twin.m_20185_();
        this.f_19855_ = twin.m_20186_();
        this.f_19856_ = twin.m_20189_();
    }

    /** Copies the twin's state; the previous position and rotation become the old ones. */
    public void standinSync() {
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        this.m_6034_(twin.m_20185_(), twin.m_20186_(), twin.m_20189_());
        this.m_146922_(twin.m_146908_());
        this.m_146926_(twin.m_146909_());
        this.f_20883_ = twin.f_20883_;
        this.f_20885_ = twin.f_20885_;
        this.m_20256_(twin.m_20184_());
        this.m_6858_(twin.m_20142_());
        this.m_21153_(twin.m_21223_());
        this.f_19797_ = twin.f_19797_;
    }

    @Override
    public boolean m_5833_() {
        return twin.m_5833_();
    }

    @Override
    public boolean m_7500_() {
        return twin.m_7500_();
    }
}
