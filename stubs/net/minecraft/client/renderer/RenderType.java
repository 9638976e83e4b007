// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format; private final VertexFormat.Mode mode; private final int bufferSize; private final boolean crumbling, sort;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format; this.mode = mode; this.bufferSize = bufferSize; this.crumbling = crumbling; this.sort = sort;
    }
    @Override public String toString() { return "RenderType[" + f_110133_ + ":" + mode + "]"; }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling, boolean sort, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, crumbling, sort, state);
    }

    // One instance per texture and kind, so the same texture gives the same RenderType
    private static Function<ResourceLocation, RenderType> cached(String name, boolean cull, TransparencyStateShard transparency, WriteMaskStateShard mask) {
        Map<ResourceLocation, RenderType> cache = new ConcurrentHashMap<>();
        return rl -> cache.computeIfAbsent(rl, t -> {
            // These states hold only texture, transparency, cull and write mask; Minecraft's
            // entity render types also set a shader, a lightmap and an overlay state.
            CompositeState.Builder b = CompositeState.m_110628_().m_173290_(new TextureStateShard(t, false, false)).m_110685_(transparency);
            if (!cull) b.m_110661_(f_110110_);
            if (mask != null) b.m_110687_(mask);
            return m_173215_(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, true, transparency != NO_TRANSPARENCY, b.m_110691_(true));
        });
    }
    private static final Function<ResourceLocation, RenderType> ENTITY_CUTOUT = cached("entity_cutout", true, NO_TRANSPARENCY, null);
    private static final Function<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = cached("entity_cutout_no_cull", false, NO_TRANSPARENCY, null);
    private static final Function<ResourceLocation, RenderType> ARMOR_CUTOUT_NO_CULL = cached("armor_cutout_no_cull", false, NO_TRANSPARENCY, null);
    private static final Function<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = cached("entity_translucent", false, TRANSLUCENT_TRANSPARENCY, null);
    private static final Function<ResourceLocation, RenderType> EYES = cached("eyes", true, ADDITIVE_TRANSPARENCY, f_110115_);
    private static final Function<ResourceLocation, RenderType> ENTITY_TRANSLUCENT_EMISSIVE = cached("entity_translucent_emissive", false, TRANSLUCENT_TRANSPARENCY, f_110115_);
    public static RenderType m_110452_(ResourceLocation texture) { return ENTITY_CUTOUT.apply(texture); }
    public static RenderType m_110458_(ResourceLocation texture) { return ENTITY_CUTOUT_NO_CULL.apply(texture); }
    public static RenderType m_110431_(ResourceLocation texture) { return ARMOR_CUTOUT_NO_CULL.apply(texture); }
    public static RenderType m_110473_(ResourceLocation texture) { return ENTITY_TRANSLUCENT.apply(texture); }
    public static RenderType m_110488_(ResourceLocation texture) { return EYES.apply(texture); }
    public static RenderType m_234338_(ResourceLocation texture) { return ENTITY_TRANSLUCENT_EMISSIVE.apply(texture); }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;
        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling, boolean sort, CompositeState state) {
            super(name, format, mode, bufferSize, crumbling, sort, () -> state.shards.forEach(RenderStateShard::m_110185_), () -> state.shards.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }
        @Override public String toString() { return "RenderType[" + f_110133_ + ":" + state + "]"; }
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards; final boolean outline;
        CompositeState(List<RenderStateShard> shards, boolean outline) { this.shards = shards; this.outline = outline; }
        public static Builder m_110628_() { return new Builder(); }
        @Override public String toString() { return "CompositeState[" + shards + ", outline=" + outline + "]"; }

        public static final class Builder {
            private EmptyTextureStateShard texture; private ShaderStateShard shader; private TransparencyStateShard transparency;
            private DepthTestStateShard depth; private CullStateShard cull; private WriteMaskStateShard mask;
            public Builder m_173290_(EmptyTextureStateShard s) { texture = s; return this; }
            public Builder m_173292_(ShaderStateShard s) { shader = s; return this; }
            public Builder m_110685_(TransparencyStateShard s) { transparency = s; return this; }
            public Builder m_110663_(DepthTestStateShard s) { depth = s; return this; }
            public Builder m_110661_(CullStateShard s) { cull = s; return this; }
            public Builder m_110687_(WriteMaskStateShard s) { mask = s; return this; }
            public CompositeState m_110691_(boolean outline) {
                List<RenderStateShard> list = new ArrayList<>();
                for (RenderStateShard s : new RenderStateShard[]{texture, shader, transparency, depth, cull, mask}) if (s != null) list.add(s);
                return new CompositeState(List.copyOf(list), outline);
            }
        }
    }
}
