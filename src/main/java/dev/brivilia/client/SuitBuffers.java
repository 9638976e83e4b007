/*
 * Wraps a MultiBufferSource so that requests for one render type get the buffer of a replacement
 * type. One instance is reused: base starts null, so set or setWhole must run before m_6299_, and
 * clear drops the references afterwards.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.brivilia.item.SuitStyle;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/** A buffer source that hands out another render type's buffer for one render type and passes the rest through. */
final class SuitBuffers implements MultiBufferSource {
    private MultiBufferSource base;
    private RenderType from, to;

    /** A null {@code to} passes {@code from} through unchanged. */
    MultiBufferSource set(MultiBufferSource base, RenderType from, RenderType to) { this.base = base; this.from = from; this.to = to; return this; }

    /** Swaps {@code from} for the style's (wide) suit texture. */
    MultiBufferSource setWhole(MultiBufferSource base, RenderType from, SuitStyle style) {
        // Piece 1 and the wide shape are fixed, so slim players get the wide texture through this
        // path.
        return set(base, from, RenderType.m_110458_(Suit2025.pieceTexture(style, 1, false)));
    }

    void clear() { base = null; from = to = null; }

    /**
     * Matching uses equals, so an equal but distinct render type is swapped as well.
     */
    @Override public VertexConsumer m_6299_(RenderType type) { return base.m_6299_(to != null && type.equals(from) ? to : type); }
}
