// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;

/** Records what it is asked to draw, in screen coordinates after the pose; see stubLog(). */
public class GuiGraphics {
    private final int width, height;
    private final PoseStack pose = new PoseStack();
    private final float[] color = {1, 1, 1, 1};
    private final List<String> log = new ArrayList<>();

    public GuiGraphics(int width, int height) { this.width = width; this.height = height; }
    /**
     * This size is fixed by the constructor, while the game reports the window's scaled GUI size.
     */
    public int m_280182_() { return width; }
    public int m_280206_() { return height; }
    public PoseStack m_280168_() { return pose; }
    public void m_280246_(float r, float g, float b, float a) { color[0] = r; color[1] = g; color[2] = b; color[3] = a; }

    private String at(float x, float y) {
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0));
        return Math.round(p.x) + "," + Math.round(p.y);
    }
    private String tint() { return color[0] == 1 && color[1] == 1 && color[2] == 1 && color[3] == 1 ? "" : String.format(" tint(%.2f,%.2f,%.2f,%.2f)", color[0], color[1], color[2], color[3]); }

    /**
     * No pixels are drawn: fills, blits and strings are only logged with their corners after the
     * pose, while the game writes vertices to its buffers.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        log.add("fill " + at(Math.min(x1, x2), Math.min(y1, y2)) + " " + at(Math.max(x1, x2), Math.max(y1, y2)) + String.format(" #%08X", argb));
    }
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        log.add("blit " + texture + " " + at(x, y) + " " + at(x + w, y + h) + " uv " + (int) u + "," + (int) v + " of " + texW + "x" + texH + tint());
    }
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int w, int h) { m_280163_(texture, x, y, u, v, w, h, 256, 256); }
    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        if (text == null) return 0;
        log.add("text \"" + text + "\" " + at(x, y) + String.format(" #%08X", colour) + (shadow ? " shadow" : ""));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** Stand-in: one line per fill, blit and string, in drawing order. */
    public List<String> stubLog() { return log; }
}
