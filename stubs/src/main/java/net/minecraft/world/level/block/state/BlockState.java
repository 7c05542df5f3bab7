// Stand-in for Minecraft 1.20.1's BlockState: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** a block with one value per property; the block's behaviour is read through it */
public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        super(block, values);
    }

    public Block m_60734_() {
        return f_61112_;
    }

    public boolean m_60713_(Block block) {
        return f_61112_ == block;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return BlockTags.standinContains(tag, f_61112_);
    }

    public boolean m_60795_() {
        return f_61112_ instanceof AirBlock;
    }

    /** the next value of a property (wrapping round) */
    public <T extends Comparable<T>> BlockState m_61122_(Property<T> property) {
        T now = m_61143_(property);
        java.util.List<T> values = java.util.List.copyOf(property.m_6908_());
        return m_61124_(property, values.get((values.indexOf(now) + 1) % values.size()));
    }

    /** canOcclude */
    public boolean m_60815_() {
        return !m_60795_() && f_61112_.standinProperties().standinCanOcclude();
    }

    /** isRedstoneConductor: a full solid cube */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        // Only a single box covering the whole cube counts here; Minecraft checks the merged shape
        // and lets each block's properties override the answer.
        VoxelShape shape = m_60812_(level, pos);
        for (net.minecraft.world.phys.AABB b : shape.m_83299_()) {
            if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) return true;
        }
        return false;
    }

    /** a fixed random seed per position */
    public long m_60726_(BlockPos pos) {
        long l = (long) (pos.m_123341_() * 3129871) ^ (long) pos.m_123343_() * 116129781L ^ (long) pos.m_123342_();
        l = l * l * 42317861L + l * 11L;
        return l >> 16;
    }

    public RenderShape m_60799_() {
        return f_61112_.m_7514_(this);
    }

    public int m_60791_() {
        return f_61112_.standinProperties().lightEmission.applyAsInt(this);
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return f_61112_.m_5939_(this, level, pos, CollisionContext.m_82749_());
    }

    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return f_61112_.m_5939_(this, level, pos, ctx);
    }

    /** whether the face is a full solid face (the collision shape reaches that side over the whole face) */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        VoxelShape shape = m_60812_(level, pos);
        // A face counts only when one box alone spans it; Minecraft tests the block's shape as a
        // whole, so faces made of several boxes can differ.
        for (net.minecraft.world.phys.AABB b : shape.m_83299_()) {
            boolean fullX = b.f_82288_ <= 0 && b.f_82291_ >= 1;
            boolean fullY = b.f_82289_ <= 0 && b.f_82292_ >= 1;
            boolean fullZ = b.f_82290_ <= 0 && b.f_82293_ >= 1;
            boolean ok = switch (face) {
                case UP -> b.f_82292_ >= 1 && fullX && fullZ;
                case DOWN -> b.f_82289_ <= 0 && fullX && fullZ;
                case NORTH -> b.f_82290_ <= 0 && fullX && fullY;
                case SOUTH -> b.f_82293_ >= 1 && fullX && fullY;
                case WEST -> b.f_82288_ <= 0 && fullY && fullZ;
                case EAST -> b.f_82291_ >= 1 && fullY && fullZ;
            };
            if (ok) return true;
        }
        return false;
    }
}
