// Stand-in for Minecraft 1.20.1's GameEvent: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    /** block_close */
    public static final GameEvent f_157793_ = new GameEvent("block_close");
    /** block_open */
    public static final GameEvent f_157796_ = new GameEvent("block_open");

    private final String name;

    /**
     * Takes no notification radius, unlike Minecraft.
     */
    public GameEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GameEvent[" + name + "]";
    }
}
