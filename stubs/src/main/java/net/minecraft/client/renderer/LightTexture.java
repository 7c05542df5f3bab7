// Stand-in for Minecraft 1.20.1's LightTexture: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer;

public class LightTexture {
    public boolean on;

    /** Block light in bits 4-7, sky light in bits 20-23. */
    public static int m_109885_(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public void m_109896_() {
        on = true;
    }

    public void m_109891_() {
        on = false;
    }
}
