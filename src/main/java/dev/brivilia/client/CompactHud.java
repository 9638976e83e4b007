/*
 * Turns a key mapping into a label of at most three characters, or initials for multi-word names,
 * with "x2" added for double-tap bindings.
 */
package dev.brivilia.client;

import net.minecraft.client.KeyMapping;

/** Short key labels for the rack's slots. */
public final class CompactHud {
    private CompactHud() {}

    /** Null for no key or an unbound one; long names shrink to their initials ("Left Shift" gives "LS"). */
    public static String binding(KeyMapping key, boolean doubleTap) {
        if (key == null || key.m_90862_()) return null;
        String s = key.m_90863_().getString().trim();
        // Names of three characters or fewer are kept; a single long word is cut, so "Escape"
        // gives "Esc".
        if (s.length() > 3) s = s.contains(" ") ? s.replaceAll("(\\S)\\S*\\s*", "$1") : s.substring(0, 3);
        // Sonic fires on a double tap of its key.
        return doubleTap ? s + "x2" : s;
    }
}
