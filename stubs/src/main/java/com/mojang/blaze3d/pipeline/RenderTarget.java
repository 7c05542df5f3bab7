// Stand-in for Minecraft 1.20.1's RenderTarget: only the members plankrealm calls, plain behaviour.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    private boolean stencil;

    // Forge's stencil switch; no buffer is made, the flag is kept.
    public boolean isStencilEnabled() {
        return stencil;
    }

    public void enableStencil() {
        stencil = true;
    }
}
