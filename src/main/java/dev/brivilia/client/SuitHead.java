/*
 * Gives a suit helmet's eye offset, writing it into the caller's vector. When the player has no
 * head style, it returns false and leaves the vector untouched.
 */
package dev.brivilia.client;

import dev.brivilia.item.SuitPieces;

import net.minecraft.client.player.AbstractClientPlayer;

import org.joml.Vector3f;

/** Where a suit helmet's eyes sit. */
public final class SuitHead {
    private SuitHead() {}

    /** A suit helmet sits about a pixel outside the head, so its eye slits lie a little further out and forward (side 1 = +x). */
    public static boolean eyeAnchor(AbstractClientPlayer player, int side, Vector3f out) {
        if (SuitPieces.headStyle(player) == null) return false;
        // At 16 px per block these are 2, 4 and 5 pixels.
        out.set(side * 0.125F, -0.25F, -0.3125F);
        return true;
    }
}
