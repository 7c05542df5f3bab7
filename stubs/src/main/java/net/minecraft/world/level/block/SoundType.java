// Stand-in for Minecraft 1.20.1's SoundType: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.block;

/** the sounds of a block material (named only; sounds are not played) */
public class SoundType {
    /** wood */
    public static final SoundType f_56736_ = new SoundType("wood");

    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SoundType[" + name + "]";
    }
}
