// Stand-in for Forge 47's Dist: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
