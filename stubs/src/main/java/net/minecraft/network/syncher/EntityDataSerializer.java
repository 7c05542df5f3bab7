// Stand-in for Minecraft 1.20.1's EntityDataSerializer: only the members plankrealm calls, plain behaviour.
package net.minecraft.network.syncher;

/** Marks the value type of a synched entry; values are kept in memory, never encoded. */
public interface EntityDataSerializer<T> {
    static <T> EntityDataSerializer<T> of(String name) {
        return new EntityDataSerializer<T>() {
            @Override public String toString() { return name; }
        };
    }
}
