// Stand-in for Minecraft 1.20.1's DifficultyInstance: only the members plankrealm calls, plain behaviour.
package net.minecraft.world;

/** The local difficulty handed to finalizeSpawn; the stand-in keeps only the base difficulty. */
public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base) {
        this.base = base;
    }

}
