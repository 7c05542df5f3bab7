// Stand-in for Minecraft 1.20.1's EntityType: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An entity kind: its factory, category, size and tracking settings. */
public class EntityType<T extends Entity> {
    /** The player type; players are made by the host, not by this factory. */
    public static final EntityType<Player> f_20532_ = new EntityType<>((type, level) -> null, MobCategory.MISC,
            EntityDimensions.m_20395_(0.6F, 1.8F), false, 32, 2, "minecraft:player");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String id;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                      int clientTrackingRange, int updateInterval, String id) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.id = id;
    }

    /** create: a new entity of this type in the level (not yet added to it). */
    @Nullable
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    public EntityDimensions m_20680_() { return dimensions; }

    public boolean m_20672_() { return fireImmune; }

    /** The id the builder was built with, e.g. "plankrealm:boardling". */
    public String standinId() { return id; }

    public String m_20675_() { return "entity." + id.replace(':', '.'); }

    public Component m_20676_() { return Component.m_237115_(this.m_20675_()); }

    @Override public String toString() { return id; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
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

        public Builder<T> m_20702_(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, fireImmune, clientTrackingRange, updateInterval, id);
        }
    }
}
