// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String f_110133_; // name: the first non-static String field
    private final Runnable setup, clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) { f_110133_ = name; this.setup = setup; this.clear = clear; }
    public void m_110185_() { setup.run(); }
    public void m_110188_() { clear.run(); }
    @Override public String toString() { return f_110133_; }

    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", RenderSystem::disableBlend, () -> {});
    /**
     * Blending here uses the default function, whose alpha factors are one and zero, unlike
     * Minecraft, whose translucent state sets the alpha factors to one and one-minus-source-alpha.
     */
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", () -> { RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); }, () -> { RenderSystem.disableBlend(); RenderSystem.defaultBlendFunc(); });
    protected static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency", () -> { RenderSystem.enableBlend(); RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE); }, () -> { RenderSystem.disableBlend(); RenderSystem.defaultBlendFunc(); });
    protected static final CullStateShard f_110110_ = new CullStateShard(false); // NO_CULL
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", 515); // LEQUAL_DEPTH_TEST
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false); // COLOR_WRITE

    public static class BooleanStateShard extends RenderStateShard {
        private final boolean enabled;
        public BooleanStateShard(String name, Runnable setup, Runnable clear, boolean enabled) { super(name, setup, clear); this.enabled = enabled; }
        @Override public String toString() { return f_110133_ + "[" + enabled + "]"; }
    }
    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) { super("cull", () -> { if (!cull) RenderSystem.disableCull(); }, () -> { if (!cull) RenderSystem.enableCull(); }, cull); }
    }
    public static class DepthTestStateShard extends RenderStateShard {
        private final String function;
        /**
         * Setup and clear do nothing here and func is ignored, unlike Minecraft, which enables the
         * depth test with that function.
         */
        public DepthTestStateShard(String function, int func) { super("depth_test", () -> {}, () -> {}); this.function = function; }
        @Override public String toString() { return f_110133_ + "[" + function + "]"; }
    }
    public static class WriteMaskStateShard extends RenderStateShard {
        /**
         * Only the depth mask is switched; color is ignored here, while Minecraft also turns off
         * the color mask when color is false.
         */
        public WriteMaskStateShard(boolean color, boolean depth) { super("write_mask_state", () -> { if (!depth) RenderSystem.depthMask(false); }, () -> { if (!depth) RenderSystem.depthMask(true); }); }
    }
    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }
    public static class ShaderStateShard extends RenderStateShard {
        private final Optional<Supplier<ShaderInstance>> shader;
        /**
         * Setup does nothing here, unlike Minecraft, which sets this supplier as the active
         * shader.
         */
        public ShaderStateShard(Supplier<ShaderInstance> shader) { super("shader", () -> {}, () -> {}); this.shader = Optional.of(shader); }
    }
    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setup, Runnable clear) { super("texture", setup, clear); }
    }
    public static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> texture; private final boolean blur, mipmap;
        /**
         * Setup binds nothing here, unlike Minecraft, which binds the texture and applies blur and
         * mipmap.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { super(() -> {}, () -> {}); this.texture = Optional.of(texture); this.blur = blur; this.mipmap = mipmap; }
        @Override public String toString() { return f_110133_ + "[" + texture + "(blur=" + blur + ", mipmap=" + mipmap + ")]"; }
    }
}
