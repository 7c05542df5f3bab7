// Stand-in for Minecraft 1.20.1's ParticleRenderType: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.particle;

/** A particle render pass by name; nothing is drawn. */
public final class ParticleRenderType {
    public static final ParticleRenderType f_107431_ = new ParticleRenderType("PARTICLE_SHEET_OPAQUE");
    private final String name;

    private ParticleRenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
