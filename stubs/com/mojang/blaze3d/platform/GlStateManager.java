// Stand-in of the host (Minecraft/Blaze3D) for running the mod here; not the real code.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

/** Keeps the GL state the code sets; draws nothing. */
public class GlStateManager {
    public static boolean blend;
    public static int srcFactor = SourceFactor.ONE.value, dstFactor = DestFactor.ZERO.value, boundTexture;
    /** texture id -> (parameter -> value) */
    public static final Map<Integer, Map<Integer, Float>> TEX_PARAMETERS = new HashMap<>();

    public static void _enableBlend() { blend = true; }
    public static void _disableBlend() { blend = false; }
    public static void _blendFunc(int src, int dst) { srcFactor = src; dstFactor = dst; }
    public static void _bindTexture(int id) { boundTexture = id; }
    /**
     * The target is ignored and the value is stored under the last bound texture, whereas GL
     * applies it to the texture bound on that target.
     */
    public static void _texParameter(int target, int name, float value) { TEX_PARAMETERS.computeIfAbsent(boundTexture, k -> new HashMap<>()).put(name, value); }
    public static void _texParameter(int target, int name, int value) { _texParameter(target, name, (float) value); }
    public static void _deleteTexture(int id) { TEX_PARAMETERS.remove(id); }

    public enum SourceFactor {
        ONE(1), ZERO(0), SRC_ALPHA(770), ONE_MINUS_SRC_ALPHA(771);
        public final int value;
        SourceFactor(int value) { this.value = value; }
    }
    public enum DestFactor {
        ONE(1), ZERO(0), SRC_ALPHA(770), ONE_MINUS_SRC_ALPHA(771);
        public final int value;
        DestFactor(int value) { this.value = value; }
    }
}
