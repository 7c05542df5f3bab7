// Stand-in for Minecraft 1.20.1's MobEffect: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.effect;

/** An effect kind; the stand-in keeps its name only and applies no per-tick action. */
public class MobEffect {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    @Override public String toString() { return name; }
}
