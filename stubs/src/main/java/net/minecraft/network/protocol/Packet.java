// Stand-in for Minecraft 1.20.1's Packet: only the members plankrealm calls, plain behaviour.
package net.minecraft.network.protocol;

/** A packet for listener type T; the stand-in sends none over a wire, they are recorded. */
public interface Packet<T> {
}
