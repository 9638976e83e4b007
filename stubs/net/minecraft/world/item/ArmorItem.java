// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final ArmorMaterial material; private final Type type;
    /**
     * Always sets the material's durability, unlike Minecraft, which keeps a durability already
     * given in the properties.
     */
    public ArmorItem(ArmorMaterial material, Type type, Properties properties) { super(properties.durability(material.getDurabilityForType(type))); this.material = material; this.type = type; }
    public EquipmentSlot m_40402_() { return type.m_266308_(); }
    public ArmorMaterial m_40401_() { return material; }
    public int getDefense() { return material.getDefenseForType(type); }
    public float getToughness() { return material.getToughness(); }

    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);
        private final EquipmentSlot slot;
        Type(EquipmentSlot slot) { this.slot = slot; }
        public EquipmentSlot m_266308_() { return slot; }
    }
}
