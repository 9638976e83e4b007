// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item;

public interface ArmorMaterial {
    int getDurabilityForType(ArmorItem.Type type);
    int getDefenseForType(ArmorItem.Type type);
    String m_6082_(); // name: the vanilla armour textures are named after it
    /**
     * Abstract in Minecraft, not zero.
     */
    default float getToughness() { return 0; }
}
