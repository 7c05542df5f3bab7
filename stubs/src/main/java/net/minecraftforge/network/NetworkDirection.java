// Stand-in for Forge 47's NetworkDirection: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
