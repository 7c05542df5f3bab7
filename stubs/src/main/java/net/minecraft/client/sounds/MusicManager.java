// Stand-in for Minecraft 1.20.1's MusicManager: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.sounds;

/** No vanilla music plays in the stand-in; stop calls are counted. */
public class MusicManager {
    public int stopCalls;

    public void m_120186_() {
        stopCalls++;
    }
}
