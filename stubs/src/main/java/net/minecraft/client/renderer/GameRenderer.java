// Stand-in for Minecraft 1.20.1's GameRenderer: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    /**
     * These shaders have a name only and are made at class load. Minecraft's getters return
     * shaders it loads and compiles from resources.
     */
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance SOLID = new ShaderInstance("rendertype_solid");
    private static final ShaderInstance CUTOUT = new ShaderInstance("rendertype_cutout");
    private final LightTexture lightTexture = new LightTexture();
    private final Camera camera = new Camera();

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public static ShaderInstance m_172640_() {
        return SOLID;
    }

    public static ShaderInstance m_172646_() {
        return CUTOUT;
    }

    public LightTexture m_109154_() {
        return lightTexture;
    }

    public Camera m_109153_() {
        return camera;
    }
}
