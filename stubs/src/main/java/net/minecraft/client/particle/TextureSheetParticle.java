// Stand-in for Minecraft 1.20.1's TextureSheetParticle: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    public void m_108339_(SpriteSet sprites) {
        if (!f_107220_) {
            f_108321_ = sprites.m_5819_(f_107224_, f_107225_);
        }
    }
}
