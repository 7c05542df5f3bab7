// Stand-in for Minecraft 1.20.1's ShaderInstance: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer;

/** A shader by name only; nothing is compiled. */
public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
