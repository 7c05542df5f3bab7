// Stand-in for Minecraft 1.20.1's StringRepresentable: only the members plankrealm calls, plain behaviour.
package net.minecraft.util;

public interface StringRepresentable {
    /** the name stored with block states */
    String m_7912_();
}
