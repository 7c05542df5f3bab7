// Stand-in for Minecraft 1.20.1's SpawnEggItem: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** An egg that names an entity type and two colours. */
public class SpawnEggItem extends Item {
    @Nullable private final EntityType<? extends Mob> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /** getType */
    public EntityType<?> m_43228_(@Nullable CompoundTag tag) { return defaultType; }

    @Nullable
    protected EntityType<?> getDefaultType() { return defaultType; }
}
