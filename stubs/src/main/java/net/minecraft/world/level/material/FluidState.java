// Stand-in for Minecraft 1.20.1's FluidState: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.material;

/** the stand-in has no fluids: every fluid state is empty */
public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }

    public boolean m_76178_() {
        return true;
    }
}
