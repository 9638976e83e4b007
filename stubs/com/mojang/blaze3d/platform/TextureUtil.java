// Stand-in of the host (Minecraft/Blaze3D) for running the mod here; not the real code.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class TextureUtil {
    private static int nextId = 1;
    /** texture id -> {maxLevel, width, height} as last prepared */
    public static final Map<Integer, int[]> PREPARED = new HashMap<>();
    public static synchronized int generateTextureId() { return nextId++; }
    public static void releaseTextureId(int id) { PREPARED.remove(id); GlStateManager._deleteTexture(id); }
    /**
     * Only binds and records sizes; Blaze3D also sets mip levels and allocates each one.
     */
    public static void prepareImage(int id, int maxLevel, int width, int height) { GlStateManager._bindTexture(id); PREPARED.put(id, new int[]{maxLevel, width, height}); }
}
