// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial {
    /**
     * Chainmail and gold helmets give 1 defense here, unlike Minecraft, where both give 2; turtle
     * is absent.
     */
    LEATHER("leather", 5, 1, 3, 2, 1, 0), CHAIN("chainmail", 15, 1, 5, 4, 1, 0), IRON("iron", 15, 2, 6, 5, 2, 0),
    GOLD("gold", 7, 1, 5, 3, 1, 0), DIAMOND("diamond", 33, 3, 8, 6, 3, 2), NETHERITE("netherite", 37, 3, 8, 6, 3, 3);
    private static final int[] BASE = {11, 16, 15, 13};
    private final String name; private final int durability; private final int[] defense; private final float toughness;
    ArmorMaterials(String name, int durability, int helmet, int chest, int legs, int boots, float toughness) { this.name = name; this.durability = durability; defense = new int[] {helmet, chest, legs, boots}; this.toughness = toughness; }
    @Override public int getDurabilityForType(ArmorItem.Type t) { return BASE[t.ordinal()] * durability; }
    @Override public int getDefenseForType(ArmorItem.Type t) { return defense[t.ordinal()]; }
    @Override public float getToughness() { return toughness; }
    @Override public String m_6082_() { return name; }
}
