/*
 * Converts a limb slot 0..3 to its bit in a severed mask, its part label and its name, and tells
 * which side and kind of limb it is; every lookup checks the range first.
 */
package dev.brivilia.cut;

/** Limb slots: 0 right arm, 1 left arm, 2 right leg, 3 left leg. A slot's part label is slot + 2. */
public final class Limb {
    public static final int SLOTS = 4;
    private static final String[] NAMES = {"right_arm", "left_arm", "right_leg", "left_leg"};

    private Limb() {}

    /**
     * An out-of-range slot gives 0. So ~Limb.bit(-1) masks nothing away, and a bit test with it
     * finds no limb.
     */
    public static int bit(int slot) { return slot >= 0 && slot < SLOTS ? 1 << slot : 0; }
    /** The part label of the slot (2..5), 0 for an unknown slot. */
    public static int slotHint(int slot) { return slot >= 0 && slot < SLOTS ? slot + 2 : 0; }
    /** The slot of a part label, -1 when the label is no limb. */
    public static int slotOf(int label) { return label >= 2 && label <= 5 ? label - 2 : -1; }
    public static String slotName(int slot) { return slot >= 0 && slot < SLOTS ? NAMES[slot] : "slot" + slot; }
    public static boolean isArm(int slot) { return slot == 0 || slot == 1; }
    public static boolean isLeg(int slot) { return slot == 2 || slot == 3; }
    public static boolean isRight(int slot) { return slot == 0 || slot == 2; }
}
