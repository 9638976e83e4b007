// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureManager implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureManager.class);
    /** A texture that failed to load is replaced by this one. */
    public static final AbstractTexture MISSING = new AbstractTexture() { @Override public void m_6704_(ResourceManager m) {} };
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resources;
    public TextureManager(ResourceManager resources) { this.resources = resources; }

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        // A RuntimeException while loading also falls back to the missing texture here, unlike the
        // game, which turns anything but an IOException into a crash report.
        try { texture.m_6704_(resources); }
        catch (IOException | RuntimeException e) {
            LOGGER.warn("Failed to load texture: {}", location, e);
            texture = MISSING;
        }
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture && old != MISSING) { old.m_117964_(); old.close(); }
    }
    public AbstractTexture m_174786_(ResourceLocation location, AbstractTexture fallback) { return byPath.getOrDefault(location, fallback); }
    public void m_118513_(ResourceLocation location) {
        AbstractTexture t = byPath.remove(location);
        if (t != null && t != MISSING) { t.m_117964_(); t.close(); }
    }
    @Override public void close() { for (ResourceLocation rl : byPath.keySet().toArray(new ResourceLocation[0])) m_118513_(rl); }
}
