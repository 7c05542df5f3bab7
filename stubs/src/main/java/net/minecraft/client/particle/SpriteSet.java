// Stand-in for Minecraft 1.20.1's SpriteSet: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /** The frame for a particle of the given age and lifetime. */
    TextureAtlasSprite m_5819_(int age, int lifetime);
}
