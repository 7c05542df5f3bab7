// Stand-in for Forge 47's LogicalSide: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER
}
