// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item;

public interface ArmorMaterial {
    int getDurabilityForType(ArmorItem.Type type);
    int getDefenseForType(ArmorItem.Type type);
    String getName();
    default float getToughness() { return 0; }
    default float getKnockbackResistance() { return 0; }
}
