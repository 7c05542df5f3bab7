// Stand-in for Minecraft 1.20.1's GlStateManager: only the members plankrealm calls, plain behaviour.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        SRC_ALPHA
    }

    public enum DestFactor {
        ONE
    }
}
