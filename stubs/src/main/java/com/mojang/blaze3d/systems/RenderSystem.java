// Stand-in for Minecraft 1.20.1's RenderSystem: only the members plankrealm calls, plain behaviour.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** Draws nothing: only the fog state, which the mod reads back, is kept. */
public class RenderSystem {
    private static final float[] fogColor = {0.0F, 0.0F, 0.0F, 0.0F};
    private static float fogStart;
    private static float fogEnd = 1.0F;

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void enableDepthTest() {
    }

    public static void depthFunc(int func) {
    }

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {
    }

    public static void enablePolygonOffset() {
    }

    public static void disablePolygonOffset() {
    }

    public static void polygonOffset(float factor, float units) {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }

    public static float[] getShaderFogColor() {
        return fogColor;
    }

    public static void setShaderFogColor(float r, float g, float b, float a) {
        fogColor[0] = r;
        fogColor[1] = g;
        fogColor[2] = b;
        fogColor[3] = a;
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }

    // The stand-in has one thread for game and render, so the call runs at once.
    public static void recordRenderCall(RenderCall call) {
        // The game's recordRenderCall does not run the call here; it queues it, and the render
        // thread runs it later.
        call.execute();
    }
}
