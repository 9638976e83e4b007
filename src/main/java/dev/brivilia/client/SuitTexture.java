/*
 * Loads large suit textures with a mip chain built on the CPU and registers them with the texture
 * manager, either all together during a resource reload or one at a time on demand. The reload
 * listener's prepare half decodes every fixed HD material and every location ever passed to
 * request() into a Staged record. Its apply half turns each entry into a SuitTexture whose load()
 * uploads the pixels and closes them. request() instead runs decode() on a worker, polls that
 * future on later render-thread calls, and uploads through uploadNow(). A generation counter
 * bumped by each prepare, the LAZY map and the pending staging tie these paths together, while the
 * public static counters only record metrics.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.opengl.EXTTextureFilterAnisotropic;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;

/**
 * Uploads the suit materials at full resolution with a mip chain built on the CPU
 * (up to 6 levels). Each level is box-filtered from the previous one in linear light,
 * with colors weighted by alpha so fully transparent texels do not darken the edges.
 *
 * <p>The reload listener decodes in its prepare phase and registers the textures in
 * its apply phase on the render thread. Style textures are loaded on demand through
 * {@link #request}.</p>
 */
public final class SuitTexture extends AbstractTexture {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Most mip levels built below the base image. */
    public static final int MAX_LEVEL = 6;
    /** Smallest edge that gets smooth filtering and anisotropy. */
    public static final int HD_MIN_EDGE = 1024;
    /** Requested anisotropy, clamped to the driver's limit. */
    public static final float ANISOTROPY = 4f;

    // Metrics (render thread).
    public static long reloads;
    /**
     * Counts registrations that kept the new instance, from both the reload apply and uploadNow().
     */
    public static long registered;
    /**
     * Incremented by Listener.fail for every failed location, including repeats that are not
     * logged again.
     */
    public static long failures;
    /** load() calls that had to decode because no pixels were staged. */
    public static long syncLoads;
    /** Calls of the setFilter override. */
    public static long filterCalls;
    /**
     * Wall time of the last prepare half, including the decode of every staged location; the apply
     * half prints it in its log line.
     */
    public static long lastPrepareMillis;
    public static long lastUploadMillis;
    /** Mipmapped RGBA bytes of all textures registered by the last reload. */
    public static long lastVramBytes;
    /**
     * Highest mip level of the last fixed HD material registered; style textures never update it.
     */
    public static int lastLevels;
    /**
     * Last value set by anisotropy(), already clamped to the range from 1 to the driver limit; it
     * stays unchanged when the extension is missing.
     */
    public static float lastAnisotropy;

    // ---- Dynamic skin styles ---------------------------------------------------------
    //
    // Style textures are loaded on demand: request() decodes on a worker thread and
    // uploads on the render thread once the decode is done. Every reload bumps the
    // generation, so results of loads started before it are discarded and decoded again.

    private static final Set<ResourceLocation> WARNED = new HashSet<>();

    /** The prepare half's handoff to the apply half; null outside a reload round trip. */
    private static volatile Staged pending;

    /** Load state of one lazily requested texture. */
    private static final class Lazy {
        /**
         * Pending decode; null when no load is running, after request() took its result, or after
         * a reload dropped it.
         */
        CompletableFuture<NativeImage[]> future;
        /**
         * The value of generation when this load started; request() compares it to detect a reload
         * in between.
         */
        int gen;
        /**
         * Sticky: while set, request() returns false without starting another decode.
         */
        boolean failed;
        /** Start of the current load, in nanos (diagnostic only). */
        long start;
    }

    /**
     * A plain HashMap, used only from request(), failed(), countStyleTextures() and the apply
     * half, so all of them must stay on the render thread.
     */
    private static final Map<ResourceLocation, Lazy> LAZY = new HashMap<>();
    /** Every texture requested lazily; reloads decode these too. */
    private static final Set<ResourceLocation> REQUESTED = ConcurrentHashMap.newKeySet();
    /** Bumped by every reload prepare; lazy loads of an older generation are discarded. */
    private static volatile int generation;

    // Metrics (render thread): only written from request()/the reload listener.
    public static long lazyRequests;
    /**
     * Successful uploads through request() only; a reload that registers a style texture again
     * counts it in registered instead.
     */
    public static long lazyUploads;
    public static long lazyFailures;
    /** The last lazy load's worker decode + render-thread GPU upload, in millis. */
    public static long lastLazyMillis;
    /** Decoded mipmapped RGBA bytes summed over lazily loaded style textures. */
    public static long lazyVramBytes;
    /** Lazily requested textures that are currently loaded. */
    public static int styleTexturesLoaded;

    private final ResourceLocation location;
    /** Decoded pixels handed in at construction; consumed by load(). */
    private NativeImage[] staged;
    /**
     * Set by upload() for HD textures; makes the filter override force smooth sampling from then
     * on.
     */
    private boolean smooth;
    /**
     * Stays -1 until upload() finishes, which lets ready() tell an uploaded SuitTexture from one
     * that is registered but never loaded.
     */
    private int levels = -1;
    private long bytes;

    /**
     * Takes ownership of the staged images: load() or close() releases them, so the caller must
     * not close them itself.
     */
    SuitTexture(ResourceLocation location, NativeImage[] staged) {
        this.location = location;
        this.staged = staged;
    }

    /** The HD materials every reload decodes. */
    public static ResourceLocation[] locations() {
        // A fresh array on each call; Staged starts its location list from it, so these are
        // decoded first in every reload.
        return new ResourceLocation[] {Suit2025.SUIT_HD, Suit2025.SUIT_SLIM_HD, Suit2025.CAPE_HD};
    }

    /** Whether {@code loc} is currently this class's upgraded texture (test/metrics hook). */
    public static boolean ready(ResourceLocation loc) {
        // A location with no texture, or with a texture of another class, answers false, and so
        // does a SuitTexture whose load() has not uploaded yet.
        var tex = Minecraft.m_91087_().m_91097_().m_174786_(loc, null);
        return tex instanceof SuitTexture hd && hd.levels >= 0;
    }

    /**
     * Makes sure the texture at {@code loc} is loaded or being loaded. The first
     * request starts an asynchronous decode; later calls upload the result once it is
     * done. Render thread only. Returns whether the texture is loaded.
     */
    public static boolean request(ResourceLocation loc) {
        // A texture already registered needs no lazy state; this also answers true for the fixed
        // HD materials registered by a reload.
        if (ready(loc)) {
            return true;
        }
        Lazy l = LAZY.get(loc);
        // First call for this location: create its state, add it to REQUESTED so every later
        // reload decodes it too, and start the decode.
        if (l == null) {
            l = new Lazy();
            LAZY.put(loc, l);
            REQUESTED.add(loc);
            lazyRequests++;
            start(l, loc);
            return false;
        }
        if (l.failed) {
            return false;
        }
        CompletableFuture<NativeImage[]> f = l.future;
        if (f == null) {
            start(l, loc); // a reload dropped the previous load
            return false;
        }
        if (!f.isDone()) {
            return false;
        }
        // Cleared before joining, so every path below either restarts the load, marks it failed,
        // or uploads it, and never joins the same future twice.
        l.future = null;
        NativeImage[] mips = null;
        Throwable error = null;
        try {
            // join() rethrows a worker failure as a CompletionException; it is kept in error so
            // the warning can carry the cause.
            mips = f.join();
        } catch (Throwable t) {
            error = t;
        }
        // The generation check comes before the null check, so a load that failed before a reload
        // is retried instead of being marked failed.
        if (l.gen != generation) {
            // A reload happened since this load started: the pixels may be stale,
            // so drop them and decode again.
            closeAll(mips);
            start(l, loc);
            return false;
        }
        // Only an exceptional completion leaves mips null here; the failure sticks until a reload
        // registers the texture or clears the flag through start().
        if (mips == null) {
            l.failed = true;
            lazyFailures++;
            Listener.fail(loc, error);
            return false;
        }
        // uploadNow takes ownership of mips; they are freed through the texture whether or not
        // registration keeps it.
        long bytes = uploadNow(loc, mips);
        // Measured from start(), so this also counts the time between the decode finishing and the
        // next request() call that polls it.
        lastLazyMillis = (System.nanoTime() - l.start) / 1_000_000L;
        // uploadNow has already warned through Listener.fail; only the lazy state and counter are
        // updated here.
        if (bytes < 0) {
            l.failed = true;
            lazyFailures++;
            return false;
        }
        lazyUploads++;
        lazyVramBytes += bytes;
        // Recounted from LAZY rather than incremented, so textures that a failed reload dropped no
        // longer count.
        countStyleTextures();
        LOGGER.info("Superman Rise style texture {}: {} KiB VRAM, loaded in {} ms", loc, bytes >> 10, lastLazyMillis);
        return true;
    }

    /** Whether the last load of {@code loc} failed. */
    public static boolean failed(ResourceLocation loc) {
        // False both for locations never requested and for those whose load is still running.
        Lazy l = LAZY.get(loc);
        return l != null && l.failed;
    }

    /** Starts an asynchronous decode for {@code loc}. */
    private static void start(Lazy l, ResourceLocation loc) {
        // Stamped with the current generation; a reload prepare in between makes the result stale.
        l.gen = generation;
        // Clearing the flag here is what lets a stale result, or a call after a reload, retry the
        // load.
        l.failed = false;
        l.start = System.nanoTime();
        // The resource manager is read on the calling thread and captured, so the worker only
        // touches the manager and decode().
        ResourceManager manager = Minecraft.m_91087_().m_91098_();
        // Runs on the executor from Util.m_183991_(); the IOException is wrapped so it becomes the
        // future's exceptional completion instead of a checked throw.
        l.future = CompletableFuture.supplyAsync(() -> {
            try {
                return decode(manager, loc);
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }, Util.m_183991_());
    }

    /**
     * Creates and registers the texture at {@code loc}. Returns its decoded bytes, or -1
     * if the texture manager did not keep it (warn-once).
     */
    private static long uploadNow(ResourceLocation loc, NativeImage[] mips) {
        TextureManager tm = Minecraft.m_91087_().m_91097_();
        // From here the texture owns mips; registration is expected to call load(), which uploads
        // and closes them.
        var tex = new SuitTexture(loc, mips);
        try {
            tm.m_118495_(loc, tex);
        } finally {
            tex.close();
        }
        // Registration may not keep this instance; only the kept one counts, and close() in the
        // finally block frees its pixels if load() never consumed them.
        if (tm.m_174786_(loc, null) == tex) {
            WARNED.remove(loc);
            registered++;
            return tex.bytes;
        }
        // The rejected instance is released here because the manager does not hold it; the caller
        // then marks the lazy state failed.
        Listener.fail(loc, null);
        tex.m_117964_();
        return -1;
    }

    /** Refreshes the loaded-style-textures gauge (client-thread only, tiny set). */
    private static void countStyleTextures() {
        // Calls ready() for every requested location, so the cost grows with the number of styles
        // ever requested.
        int n = 0;
        for (ResourceLocation loc : LAZY.keySet()) {
            if (ready(loc)) {
                n++;
            }
        }
        styleTexturesLoaded = n;
    }

    /** Highest uploaded mip level, or -1 before the upload. */
    public int levels() {
        return levels;
    }

    /** Decoded mipmapped RGBA bytes, or 0 before the upload. */
    public long bytes() {
        return bytes;
    }

    /** Uploads the staged pixels, decoding synchronously if none were staged. */
    @Override
    public void m_6704_(ResourceManager manager) throws IOException {
        NativeImage[] mips = staged;
        // Cleared first so that close() after registration never frees pixels this call owns; if
        // nothing was staged, decoding runs synchronously on the calling thread.
        staged = null;
        if (mips == null) {
            syncLoads++;
            mips = decode(manager, this.location);
        }
        try {
            // upload() nulls each entry it hands to the GPU, so if it throws, the closeAll in
            // finally frees only the levels not yet uploaded.
            upload(mips);
        } catch (RuntimeException e) {
            // Runtime failures are wrapped so that load() only ever throws IOException, naming the
            // location.
            throw new IOException("Cannot upload " + this.location, e);
        } finally {
            closeAll(mips);
        }
    }

    private void upload(NativeImage[] mips) {
        int w = mips[0].m_84982_();
        int h = mips[0].m_85084_();
        // max is the highest mip level; a base with no halvings gives 0, which also turns off
        // mipmapped upload and filtering below.
        int max = mips.length - 1;
        // Example: 2048x512 is not HD because its short edge is under 1024.
        boolean hd = Math.min(w, h) >= HD_MIN_EDGE;
        TextureUtil.prepareImage(this.m_117963_(), max, w, h); // alloc-with-mips + TEXTURE_MAX_LEVEL
        long total = 0;
        // Level i is w >> i by h >> i, which matches the size half() produced because decode only
        // halves even edges.
        for (int i = 0; i <= max; i++) {
            NativeImage img = mips[i];
            // Cleared before the upload closes the image, so the closeAll in load() cannot close
            // it a second time.
            mips[i] = null; // the upload closes the image (autoClose)
            // Example: a 1024x1024 base with 6 levels gives 4 * (1024² + 512² + ... + 16²) =
            // 5,592,064 bytes.
            total += 4L * img.m_84982_() * img.m_85084_();
            // blur only for HD textures, clamp, mipmapped when there are levels, close afterwards
            img.m_85013_(i, 0, 0, 0, 0, w >> i, h >> i, hd, true, max > 0, true);
        }
        // Set only after every level uploaded, so a failed upload leaves levels at -1 and ready()
        // false.
        this.levels = max;
        this.smooth = hd;
        this.bytes = total;
        if (hd) {
            anisotropy(this.m_117963_());
        }
        // Direct super call, bypassing the override's counter.
        super.m_117960_(hd, hd && max > 0);
    }

    /**
     * Best effort: raises anisotropic filtering of the texture {@code id}. Any failure
     * costs sharpness only.
     */
    private static void anisotropy(int id) {
        try {
            if (GL.getCapabilities().GL_EXT_texture_filter_anisotropic) {
                float limit = GL11.glGetFloat(EXTTextureFilterAnisotropic.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT);
                // Example: a driver limit of 16 gives 4 and a limit of 2 gives 2; the max with 1
                // guards a limit reported below 1.
                float value = Math.max(1f, Math.min(ANISOTROPY, limit));
                // The texture is bound first because the parameter applies to whichever texture is
                // bound.
                GlStateManager._bindTexture(id);
                GlStateManager._texParameter(GL11.GL_TEXTURE_2D, EXTTextureFilterAnisotropic.GL_TEXTURE_MAX_ANISOTROPY_EXT, value);
                lastAnisotropy = value;
            }
        } catch (Throwable ignored) {
            // anisotropy is optional
        }
    }

    /**
     * HD textures keep smooth filtering, mipmapped when they have levels, whatever
     * the caller asks for; other textures take the requested filter.
     */
    @Override
    public void m_117960_(boolean blur, boolean mipmap) {
        filterCalls++;
        // Smooth textures ignore the requested filter so other code cannot switch them to nearest
        // filtering after the upload.
        if (this.smooth) {
            // Example: a request for (false, false) on an HD texture with 6 levels still gets
            // smooth, mipmapped filtering.
            super.m_117960_(true, this.levels > 0);
        } else {
            super.m_117960_(blur, mipmap);
        }
    }

    @Override
    public void m_6479_(TextureManager manager, ResourceManager resources, ResourceLocation location, Executor executor) {
        // No-op: pixels are decoded by the reload listener or request().
    }

    @Override
    public void close() {
        // Only staged pixels are freed, never the uploaded GPU texture, so the register-then-close
        // pattern in uploadNow and the apply half leaves a loaded texture in place.
        NativeImage[] s = staged;
        staged = null;
        closeAll(s);
    }

    // ---- Decode (worker thread) ------------------------------------------------------

    /** Reads the PNG at {@code loc} and builds its mip chain. Pure: no GL calls. */
    static NativeImage[] decode(ResourceManager manager, ResourceLocation loc) throws IOException {
        NativeImage base;
        try (InputStream in = manager.m_215595_(loc)) {
            // Read in RGBA format, the packing that box() and upload() assume.
            base = NativeImage.m_85048_(NativeImage.Format.RGBA, in);
        }
        int w = base.m_84982_();
        int h = base.m_85084_();
        // Halve while both edges are even and the next level stays at least 8 pixels.
        int levels = 0;
        // Example: 1024x1024 stops at MAX_LEVEL with a 16x16 last level; 24x24 halves once to
        // 12x12, since the next level, 6, would be under 8.
        while (levels < MAX_LEVEL
                && (w >> levels & 1) == 0 && (h >> levels & 1) == 0
                && w >> levels + 1 >= 8 && h >> levels + 1 >= 8) {
            levels++;
        }
        NativeImage[] mips = new NativeImage[levels + 1];
        mips[0] = base;
        try {
            for (int l = 1; l <= levels; l++) {
                mips[l] = half(mips[l - 1]);
            }
            return mips;
        } catch (Throwable t) {
            // Throwable, not RuntimeException: otherwise an Error would leak the base image.
            closeAll(mips);
            // IOExceptions pass through unchanged; anything else is wrapped so callers handle a
            // single exception type.
            throw t instanceof IOException io ? io : new IOException("Cannot build mips for " + loc, t);
        }
    }

    /** sRGB to linear lookup for 8-bit channels. */
    private static final float[] TO_LINEAR = new float[256];

    /** Resolution of the linear to sRGB lookup table. */
    private static final int ENCODE_SIZE = 1 << 14;
    /**
     * One extra entry so that linear 1.0 maps to index ENCODE_SIZE exactly.
     */
    private static final byte[] TO_SRGB = new byte[ENCODE_SIZE + 1];

    static {
        // The sRGB decoding curve: a linear segment up to 0.04045, a 2.4 power curve above it.
        for (int i = 0; i < 256; i++) {
            double c = i / 255.0;
            TO_LINEAR[i] = (float) (c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        // Entry i holds the 8-bit sRGB value of linear i / 16384; the clamp keeps rounding within
        // one byte.
        for (int i = 0; i <= ENCODE_SIZE; i++) {
            double l = i / (double) ENCODE_SIZE;
            double s = l <= 0.0031308 ? l * 12.92 : 1.055 * Math.pow(l, 1 / 2.4) - 0.055;
            TO_SRGB[i] = (byte) Math.max(0, Math.min(255, (int) Math.round(s * 255)));
        }
    }

    /** Encodes linear light to an 8-bit sRGB value through the nearest table entry. */
    private static int encode(float linear) {
        // Linear input is expected in [0, 1]; the clamp below catches float rounding just past
        // either end.
        int i = (int) (linear * ENCODE_SIZE + 0.5f);
        return TO_SRGB[i < 0 ? 0 : Math.min(i, ENCODE_SIZE)] & 0xFF;
    }

    /** One mip step: every dst texel is the box average of the 2x2 src block, with
     *  colors weighted by alpha in linear light. Alpha keeps the plain block average. */
    static NativeImage half(NativeImage src) {
        // Both edges are the floor of half the source edge.
        int w = src.m_84982_() >> 1;
        // Odd edges would drop the last row or column; decode only asks for halving when both
        // edges are even.
        int h = src.m_85084_() >> 1;
        var dst = new NativeImage(NativeImage.Format.RGBA, w, h, false);
        // dst is closed if the loop throws, so a failed step frees only its own image; decode()
        // closes the earlier levels.
        try {
            for (int y = 0; y < h; y++) {
                int sy = y << 1;
                for (int x = 0; x < w; x++) {
                    int sx = x << 1;
                    // Texel (x, y) takes the 2x2 block starting at (2x, 2y), passing the packed
                    // ints straight to box().
                    dst.m_84988_(x, y, box(
                            src.m_84985_(sx, sy), src.m_84985_(sx + 1, sy),
                            src.m_84985_(sx, sy + 1), src.m_84985_(sx + 1, sy + 1)));
                }
            }
            return dst;
        } catch (RuntimeException | Error e) {
            dst.close();
            throw e;
        }
    }

    /** RGBA (NativeImage ABGR packing) box-filter of four texels. */
    static int box(int c0, int c1, int c2, int c3) {
        // Flat blocks stay bit-exact and skip the float round trip.
        if (c0 == c1 && c1 == c2 && c2 == c3) {
            return c0; // identical texels pass through unchanged
        }
        // Unsigned shift because alpha sits in the sign bit of the packed int.
        int a0 = c0 >>> 24, a1 = c1 >>> 24, a2 = c2 >>> 24, a3 = c3 >>> 24;
        // Ranges from 0 to 1020 and serves both as the weight divisor and as the alpha sum
        // averaged below.
        int sa = a0 + a1 + a2 + a3;
        float r, g, b;
        // Weighting by zero total alpha would divide by zero, so an all-transparent block averages
        // its colors equally instead.
        if (sa == 0) {
            // All four texels fully transparent: average the colors unweighted.
            r = 0.25f * (TO_LINEAR[c0 & 0xFF] + TO_LINEAR[c1 & 0xFF]
                    + TO_LINEAR[c2 & 0xFF] + TO_LINEAR[c3 & 0xFF]);
            g = 0.25f * (TO_LINEAR[c0 >> 8 & 0xFF] + TO_LINEAR[c1 >> 8 & 0xFF]
                    + TO_LINEAR[c2 >> 8 & 0xFF] + TO_LINEAR[c3 >> 8 & 0xFF]);
            b = 0.25f * (TO_LINEAR[c0 >> 16 & 0xFF] + TO_LINEAR[c1 >> 16 & 0xFF]
                    + TO_LINEAR[c2 >> 16 & 0xFF] + TO_LINEAR[c3 >> 16 & 0xFF]);
        } else {
            // Example: one opaque red texel and three transparent black ones give pure red, not a
            // darkened red, with alpha (255 + 2) >> 2 = 64.
            float inv = 1f / sa;
            r = (TO_LINEAR[c0 & 0xFF] * a0 + TO_LINEAR[c1 & 0xFF] * a1
                    + TO_LINEAR[c2 & 0xFF] * a2 + TO_LINEAR[c3 & 0xFF] * a3) * inv;
            g = (TO_LINEAR[c0 >> 8 & 0xFF] * a0 + TO_LINEAR[c1 >> 8 & 0xFF] * a1
                    + TO_LINEAR[c2 >> 8 & 0xFF] * a2 + TO_LINEAR[c3 >> 8 & 0xFF] * a3) * inv;
            b = (TO_LINEAR[c0 >> 16 & 0xFF] * a0 + TO_LINEAR[c1 >> 16 & 0xFF] * a1
                    + TO_LINEAR[c2 >> 16 & 0xFF] * a2 + TO_LINEAR[c3 >> 16 & 0xFF] * a3) * inv;
        }
        // Rounded average: alphas 255, 255, 0, 0 sum to 510, and (510 + 2) >> 2 = 128.
        int a = sa + 2 >> 2;
        // Repacked in the input's layout: red in the low byte, then green, blue and alpha in the
        // top byte.
        return a << 24 | encode(b) << 16 | encode(g) << 8 | encode(r);
    }

    private static void closeAll(NativeImage[] images) {
        // A null array is accepted, which covers staging slots whose decode threw.
        if (images == null) {
            return;
        }
        // Entries are nulled as they close, so closing the same array twice never closes an image
        // twice.
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                try {
                    images[i].close();
                } catch (Throwable ignored) {
                    // keep closing the rest
                }
                images[i] = null;
            }
        }
    }

    // ---- Reload listener -------------------------------------------------------------

    /** The pixels decoded by prepare(), waiting for the upload phase. */
    static final class Staged {
        /**
         * Parallel arrays: entry i of mips and errors belongs to locations[i], and after prepare
         * exactly one of the two is set.
         */
        final ResourceLocation[] locations;
        final NativeImage[][] mips;
        final Throwable[] errors;

        Staged() {
            // Fixed materials come first and requested locations follow without duplicates;
            // REQUESTED is a concurrent set because this runs in prepare, off the render thread,
            // while request() adds to it.
            List<ResourceLocation> all = new ArrayList<>(Arrays.asList(locations()));
            for (ResourceLocation loc : REQUESTED) {
                if (!all.contains(loc)) {
                    all.add(loc);
                }
            }
            this.locations = all.toArray(new ResourceLocation[0]);
            this.mips = new NativeImage[locations.length][];
            this.errors = new Throwable[locations.length];
        }

        /**
         * Frees only what is still held; apply nulls every entry it hands over, so this matters
         * for a staging whose apply never ran.
         */
        void close() {
            for (NativeImage[] m : mips) {
                closeAll(m);
            }
        }
    }

    /**
     * Client reload listener: prepare decodes the HD materials and every lazily
     * requested texture, apply registers them on the render thread. The staging is
     * also kept in {@link #pending} so a prepare whose apply never ran can be freed
     * by the next prepare.
     */
    public static final class Listener extends SimplePreparableReloadListener<Staged> {

        @Override
        protected Staged m_5944_(ResourceManager manager, ProfilerFiller profiler) {
            profiler.m_7242_();
            profiler.m_6180_("brivilia_hd_suit");
            long start = System.nanoTime();
            // An apply that never ran would leak its pixels; the next prepare frees them here.
            Staged old = pending;
            pending = null;
            if (old != null) {
                // A previous prepare never reached its apply: free its pixels.
                old.close();
            }
            // Bumped before staging so that lazy loads started earlier fail the generation check
            // in request().
            generation++; // lazy loads started before this reload are stale
            // The location list is fixed here; textures first requested after this point are
            // decoded lazily, not by this reload.
            Staged staged = new Staged();
            for (int i = 0; i < staged.locations.length; i++) {
                try {
                    staged.mips[i] = decode(manager, staged.locations[i]);
                } catch (Throwable t) {
                    // Recorded and reported in the apply half.
                    staged.errors[i] = t;
                }
            }
            // Published before returning so that a later prepare can free it if this apply never
            // runs.
            pending = staged;
            lastPrepareMillis = (System.nanoTime() - start) / 1_000_000L;
            profiler.m_7238_();
            profiler.m_7241_();
            return staged;
        }

        @Override
        protected void m_5787_(Staged staged, ResourceManager manager, ProfilerFiller profiler) {
            profiler.m_7242_();
            profiler.m_6180_("brivilia_hd_suit_upload");
            // This staging is consumed now.
            if (pending == staged) {
                pending = null;
            }
            long start = System.nanoTime();
            long vram = 0;
            long styleVram = 0;
            TextureManager tm = Minecraft.m_91087_().m_91097_();
            for (int i = 0; i < staged.locations.length; i++) {
                ResourceLocation loc = staged.locations[i];
                NativeImage[] mips = staged.mips[i];
                // Ownership moves to the texture created below; the staging no longer refers to
                // these pixels.
                staged.mips[i] = null;
                // A non-null entry marks a location that went through request(); fixed materials
                // have none unless they were also requested.
                Lazy lazy = LAZY.get(loc);
                // A lazy load still running is superseded by this reload: free its
                // pixels once it finishes.
                if (lazy != null && lazy.future != null) {
                    // A future that completes exceptionally never runs this callback and holds no
                    // pixels; an already finished one is closed right away on this thread.
                    lazy.future.thenAccept(SuitTexture::closeAll);
                    // With no future, the next request() starts a fresh decode, unless this reload
                    // registers the texture, in which case ready() answers first.
                    lazy.future = null;
                }
                if (mips == null) {
                    fail(loc, staged.errors[i]);
                    tm.m_118513_(loc); // drop any texture registered at loc
                    if (lazy != null) {
                        // Stays set until a later reload, so request() stops retrying a texture
                        // this reload could not decode.
                        lazy.failed = true;
                    }
                    continue;
                }
                var tex = new SuitTexture(loc, mips);
                try {
                    tm.m_118495_(loc, tex);
                } finally {
                    tex.close(); // frees the pixels if load() did not consume them
                }
                if (tm.m_174786_(loc, null) == tex) {
                    WARNED.remove(loc);
                    registered++;
                    vram += tex.bytes;
                    if (lazy != null) {
                        // A success clears a failure left by an earlier lazy attempt.
                        lazy.failed = false;
                        styleVram += tex.bytes;
                    } else {
                        // Only the fixed HD materials set this; the last one registered wins.
                        lastLevels = tex.levels;
                    }
                } else {
                    // Another texture holds the slot; leave it in place.
                    fail(loc, null);
                    // Released because the manager keeps the other instance, not this one.
                    tex.m_117964_();
                    if (lazy != null) {
                        lazy.failed = true;
                    }
                }
            }
            // Covers both fixed and style textures registered by this apply.
            lastVramBytes = vram;
            // Replaces the running total from request(), since this reload re-registered every
            // loaded style texture.
            lazyVramBytes = styleVram;
            countStyleTextures();
            lastUploadMillis = (System.nanoTime() - start) / 1_000_000L;
            reloads++;
            LOGGER.info("Superman Rise HD suit textures: {} MiB VRAM, prepare {} ms, upload {} ms",
                    vram >> 20, lastPrepareMillis, lastUploadMillis);
            profiler.m_7238_();
            profiler.m_7241_();
        }

        private static void fail(ResourceLocation loc, Throwable error) {
            failures++;
            // Warns once per location until a later success removes it from WARNED.
            if (WARNED.add(loc)) {
                // The throwable is the last argument, so SLF4J logs its stack trace; a null error
                // logs the message only.
                LOGGER.warn("Superman Rise: HD texture {} not loaded; using fallback textures", loc, error);
            }
        }
    }

    /**
     * Mod bus and physical client only, where the client reload-listener event is posted.
     */
    @Mod.EventBusSubscriber(modid = "brivilia", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
            // Every Listener's state is static, so this instance shares it with request().
            event.registerReloadListener(new Listener());
        }
    }
}
