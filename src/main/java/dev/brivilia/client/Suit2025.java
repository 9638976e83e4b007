/*
 * Maps a suit style and body shape to texture locations in the brivilia namespace. S2025 uses
 * fixed locations. Other styles build a name from style.id and go through loadedOr, which falls
 * back to the matching S2025 texture until SuitTexture.request reports the texture ready.
 */
package dev.brivilia.client;

import dev.brivilia.item.SuitStyle;

import net.minecraft.resources.ResourceLocation;

/** Suit texture locations. The 2025 HD materials come with every reload; other styles load on demand. */
public final class Suit2025 {
    public static final ResourceLocation SUIT_HD = tex("suit_s2025_hd"), SUIT_SLIM_HD = tex("suit_s2025_slim_hd"), CAPE_HD = tex("cape_s2025_hd");
    /** Plain 64x64 suit, drawn where an HD material failed to load. */
    public static final ResourceLocation SUIT = tex("suit_s2025");
    private static final ResourceLocation GLOW = tex("suit_s2025_glow"), GLOW_SLIM = tex("suit_s2025_slim_glow");
    private Suit2025() {}

    private static ResourceLocation tex(String name) { return new ResourceLocation("brivilia", "textures/entity/" + name + ".png"); }

    /**
     * For other styles the name is cape_ followed by the style id; these fall back to CAPE_HD.
     */
    public static ResourceLocation capeTexture(SuitStyle style) { return style == SuitStyle.S2025 ? CAPE_HD : loadedOr(tex("cape_" + style.id), CAPE_HD); }

    public static ResourceLocation glowTexture(SuitStyle style, boolean slim) {
        ResourceLocation base = slim ? GLOW_SLIM : GLOW;
        return style == SuitStyle.S2025 ? base : loadedOr(tex("suit_" + style.id + (slim ? "_slim" : "") + "_glow"), base);
    }

    /** One texture covers every piece of a style; the plain suit stands in while the HD one is missing. */
    public static ResourceLocation pieceTexture(SuitStyle style, int piece, boolean slim) {
        // Even S2025 goes through loadedOr here, and drops to the plain wide SUIT while the HD
        // texture is unavailable. The piece argument plays no part in the result.
        ResourceLocation base = loadedOr(slim ? SUIT_SLIM_HD : SUIT_HD, SUIT);
        return style == SuitStyle.S2025 ? base : loadedOr(tex("suit_" + style.id + (slim ? "_slim" : "")), base);
    }

    /** Polled every frame: the texture once SuitTexture has it, the fallback while it loads or after it failed. */
    private static ResourceLocation loadedOr(ResourceLocation loc, ResourceLocation fallback) { return SuitTexture.request(loc) ? loc : fallback; }
}
