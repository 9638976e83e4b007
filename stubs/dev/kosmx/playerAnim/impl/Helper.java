// Stand-in of the host (playerAnimator) for running the mod here; not the real code.
package dev.kosmx.playerAnim.impl;

public class Helper {
    /**
     * Fixed at true; the library checks for bending support.
     */
    public static boolean isBendEnabled() { return true; }
}
