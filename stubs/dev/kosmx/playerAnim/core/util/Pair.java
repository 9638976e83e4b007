// Stand-in of the host (playerAnimator) for running the mod here; not the real code.
package dev.kosmx.playerAnim.core.util;

public class Pair<L, R> {
    private final L left; private final R right;

    public Pair(L left, R right) { this.left = left; this.right = right; }
    public L getLeft() { return left; }
    public R getRight() { return right; }
    @Override public String toString() { return "(" + left + ", " + right + ")"; }
}
