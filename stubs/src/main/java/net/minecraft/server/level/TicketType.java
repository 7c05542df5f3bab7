// Stand-in for Minecraft 1.20.1's TicketType: only the members plankrealm calls, plain behaviour.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

/** a kind of chunk ticket (tickets do nothing in the stand-in) */
public class TicketType<T> {
    /** portal */
    public static final TicketType<BlockPos> f_9447_ = new TicketType<>("portal");

    private final String name;

    private TicketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
