// Stand-in for Minecraft 1.20.1's MusicManager: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.sounds;

/** No vanilla music plays in the stand-in, so there is nothing to stop. */
public class MusicManager {
    public void m_120186_() {
    }
}
