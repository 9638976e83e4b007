// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND), OFFHAND(Type.HAND), FEET(Type.ARMOR), LEGS(Type.ARMOR), CHEST(Type.ARMOR), HEAD(Type.ARMOR);
    /**
     * The host exposes this field through getType(); here it has no getter.
     */
    private final Type type;
    EquipmentSlot(Type type) { this.type = type; }
    public enum Type { HAND, ARMOR }
}
