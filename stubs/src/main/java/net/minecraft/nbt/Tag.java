// Stand-in for Minecraft 1.20.1's Tag: only the members plankrealm calls, plain behaviour.
package net.minecraft.nbt;

public interface Tag {
    /** the type id (1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound) */
    byte m_7060_();

    /** a deep copy */
    Tag m_6426_();
}
