// Stand-in for Minecraft 1.20.1's ParticleEngine: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import standin.Resources;

/** Registered providers by particle type; live particles are ticked and never drawn. */
public class ParticleEngine {
    public final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();
    /** Live particles. */
    public final List<Particle> particles = new ArrayList<>();
    /** Every particle asked for (with or without a provider), oldest first. */
    public final List<ParticleOptions> requested = new ArrayList<>();

    /** Sprite frames per type, from the textures list of assets/<ns>/particles/<id>.json. */
    public final Map<ParticleType<?>, List<TextureAtlasSprite>> spriteSets = new LinkedHashMap<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        JsonElement json = id == null ? null
                : Resources.json("assets/" + id.m_135827_() + "/particles/" + id.m_135815_() + ".json");
        if (json == null) {
            throw new IllegalStateException("Missing texture list for particle " + id);
        }
        List<TextureAtlasSprite> frames = new ArrayList<>();
        for (JsonElement t : json.getAsJsonObject().getAsJsonArray("textures")) {
            ResourceLocation tex = new ResourceLocation(t.getAsString());
            frames.add(new TextureAtlasSprite(new ResourceLocation(tex.m_135827_(), "particle/" + tex.m_135815_())));
        }
        spriteSets.put(type, frames);
        // the frame follows the particle's age through its lifetime
        providers.put(type, registration.m_107419_((age, lifetime) ->
                frames.get(Math.min(frames.size() - 1, age * (frames.size() - 1) / Math.max(1, lifetime)))));
    }

    /** Makes the particle through its provider; types without one are only recorded. */
    @SuppressWarnings("unchecked")
    public Particle create(ParticleOptions options, ClientLevel level, double x, double y, double z,
                           double xd, double yd, double zd) {
        requested.add(options);
        ParticleProvider<ParticleOptions> p = (ParticleProvider<ParticleOptions>) providers.get(options.m_6012_());
        if (p == null) {
            return null;
        }
        Particle particle = p.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            // Added at once and without a cap, unlike the game, which queues new particles until
            // the next tick and keeps at most 16384 per render type.
            particles.add(particle);
        }
        return particle;
    }

    public void m_107388_() {
        for (Particle p : new ArrayList<>(particles)) {
            p.m_5989_();
        }
        particles.removeIf(p -> !p.m_107276_());
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }
}
