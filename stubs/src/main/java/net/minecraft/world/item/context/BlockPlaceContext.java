// Stand-in for Minecraft 1.20.1's BlockPlaceContext: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** Placing a block: into the clicked block if that can be replaced (air), else in front of the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos pos;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.m_43723_(), ctx.m_43724_(), ctx.standinHit());
        BlockPos clicked = ctx.m_8083_();
        // Only air is replaced here; vanilla also replaces grass or snow.
        this.pos = ctx.m_43725_().m_8055_(clicked).m_60795_() ? clicked : clicked.m_121945_(ctx.m_43719_());
    }

    @Override
    public BlockPos m_8083_() { return pos; }

    /** canPlace: the target is air */
    public boolean m_7059_() { return m_43725_().m_8055_(pos).m_60795_(); }
}
