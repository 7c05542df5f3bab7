// Stand-in for Minecraft 1.20.1's RenderCall: only the members plankrealm calls, plain behaviour.
package com.mojang.blaze3d.pipeline;

@FunctionalInterface
public interface RenderCall {
    void execute();
}
