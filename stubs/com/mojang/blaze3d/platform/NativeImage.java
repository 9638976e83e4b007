// Stand-in of the host (Minecraft/Blaze3D) for running the mod here; not the real code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** Pixels in memory, packed ABGR (alpha high, red low) as the host's RGBA format reads them. */
public final class NativeImage implements AutoCloseable {
    public enum Format { RGBA, RGB }
    private final Format format; private final int width, height;
    private int[] pixels;
    /** Stand-in: uploads done, as {level, width, height} of the last one, and their count. */
    public static int stubUploads; public int[] stubLastUpload;

    public NativeImage(Format format, int width, int height, boolean calloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.format = format; this.width = width; this.height = height; pixels = new int[width * height];
    }

    public static NativeImage m_85048_(Format format, InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not load image: not a PNG");
        // A null format becomes RGBA here, whereas the host's reader then takes the file's own
        // format.
        NativeImage out = new NativeImage(format == null ? Format.RGBA : format, img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) {
            int argb = img.getRGB(x, y);
            out.pixels[y * out.width + x] = argb & 0xFF00FF00 | (argb >> 16 & 255) | (argb & 255) << 16;
        }
        return out;
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }
    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return y * width + x;
    }
    public int m_84985_(int x, int y) { return pixels[index(x, y)]; }
    public void m_84988_(int x, int y, int abgr) { pixels[index(x, y)] = abgr; }

    /**
     * Unlike the host, this sends nothing to OpenGL: the offsets, skips and the blur, clamp and
     * mipmap flags are ignored, and only level and size are recorded.
     */
    public void m_85013_(int level, int xOff, int yOff, int skipPixels, int skipRows, int w, int h, boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        stubUploads++; stubLastUpload = new int[]{level, w, h};
        if (autoClose) close();
    }
    @Override public void close() { pixels = null; }
}
