/*
 * Enumerates the two suit looks that SuitPieces.Piece items carry, each with a fixed id string.
 */
package dev.brivilia.item;

/** The suit's looks; {@code id} is the lang-key fragment of the style. */
public enum SuitStyle {
    S2025("s2025"), ABSOLUTE("absolute");

    public final String id;

    SuitStyle(String id) { this.id = id; }
}
