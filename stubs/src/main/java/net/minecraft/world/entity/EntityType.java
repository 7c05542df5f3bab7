// Stand-in for Minecraft 1.20.1's EntityType: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An entity kind: its factory, size and fire immunity (category and tracking settings are not kept). */
public class EntityType<T extends Entity> {
    /** The player type; players are made by the host, not by this factory. */
    public static final EntityType<Player> f_20532_ = new EntityType<>((type, level) -> null,
            EntityDimensions.m_20395_(0.6F, 1.8F), false, "minecraft:player");

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String id;

    public EntityType(EntityFactory<T> factory, EntityDimensions dimensions, boolean fireImmune, String id) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.id = id;
    }

    /** create: a new entity of this type in the level (not yet added to it). */
    @Nullable
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    public EntityDimensions m_20680_() { return dimensions; }

    public boolean m_20672_() { return fireImmune; }

    /** The id the builder was built with, e.g. "plankrealm:boardling". */
    public String standinId() { return id; }

    /**
     * Built from the build string; Minecraft uses the registry key, so a bare path gets no
     * namespace here.
     */
    public String m_20675_() { return "entity." + id.replace(':', '.'); }

    public Component m_20676_() { return Component.m_237115_(this.m_20675_()); }

    @Override public String toString() { return id; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            // The category is dropped; Minecraft's type keeps it.
            return new Builder<>(factory);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** fireImmune */
        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        /** clientTrackingRange: not kept */
        public Builder<T> m_20702_(int range) {
            return this;
        }

        /** updateInterval: not kept */
        public Builder<T> m_20717_(int interval) {
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, dimensions, fireImmune, id);
        }
    }
}
