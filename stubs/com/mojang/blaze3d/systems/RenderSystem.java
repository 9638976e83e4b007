// Stand-in of the host (Minecraft/Blaze3D) for running the mod here; not the real code.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

/** Keeps state only; there is no GL context here. */
public class RenderSystem {
    public static void enableBlend() { GlStateManager._enableBlend(); }
    public static void disableBlend() { GlStateManager._disableBlend(); }
    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) { GlStateManager._blendFunc(src.value, dst.value); }
    public static void defaultBlendFunc() { GlStateManager._blendFunc(GlStateManager.SourceFactor.SRC_ALPHA.value, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA.value); }
    /**
     * Depth mask and face culling are dropped here; RenderSystem passes both to GlStateManager.
     */
    public static void depthMask(boolean mask) {}
    public static void enableCull() {}
    public static void disableCull() {}
}
