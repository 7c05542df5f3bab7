// Stand-in for Minecraft 1.20.1's RenderSystem: only the members plankrealm calls, plain behaviour.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** Draws nothing: the render state is only kept in fields, so it can be read back. */
public class RenderSystem {
    public static boolean blend;
    public static boolean cull = true;
    public static boolean depthMask = true;
    public static boolean depthTest;
    public static boolean polygonOffset;
    public static int depthFunc = 515;
    public static String blendFunc = "default";
    public static boolean[] colorMask = {true, true, true, true};
    public static ShaderInstance shader;
    public static ResourceLocation shaderTexture;
    public static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final float[] fogColor = {0.0F, 0.0F, 0.0F, 0.0F};
    private static float fogStart;
    private static float fogEnd = 1.0F;

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        blendFunc = "default";
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
        blendFunc = src + "," + dst;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void depthFunc(int func) {
        depthFunc = func;
    }

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {
        colorMask = new boolean[] {r, g, b, a};
    }

    public static void enablePolygonOffset() {
        polygonOffset = true;
    }

    public static void disablePolygonOffset() {
        polygonOffset = false;
    }

    public static void polygonOffset(float factor, float units) {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        shaderTexture = texture;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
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
        call.execute();
    }
}
