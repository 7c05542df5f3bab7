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

    /**
     * useOn: the egg's entity spawns on the clicked block (in it when it has no collision, else in
     * front of the clicked face), finalized as SPAWN_EGG; one egg is used unless creative.
     */
    @Override
    public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext ctx) {
        net.minecraft.world.level.Level level = ctx.m_43725_();
        if (!(level instanceof net.minecraft.server.level.ServerLevel sl)) return net.minecraft.world.InteractionResult.SUCCESS;
        ItemStack stack = ctx.m_43722_();
        net.minecraft.core.BlockPos pos = ctx.m_8083_();
        // Clicked spawners are not retargeted, unlike the game, which sets the spawner's entity
        // type from the egg.
        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) pos = pos.m_121945_(ctx.m_43719_());
        net.minecraft.world.entity.Entity e = this.m_43228_(stack.m_41783_()).m_20615_(level);
        if (e == null) return net.minecraft.world.InteractionResult.PASS;
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (e instanceof Mob mob) mob.m_6518_(sl, level.m_6436_(pos), net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, null, null);
        level.m_7967_(e);
        if (ctx.m_43723_() == null || !ctx.m_43723_().m_150110_().f_35937_) stack.m_41774_(1);
        return net.minecraft.world.InteractionResult.CONSUME;
    }
}
