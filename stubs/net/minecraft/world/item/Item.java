// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    final int maxStackSize;
    /** Stand-in: set for vanilla items by Items; mod items take theirs from the Forge registry. */
    public String stubDescriptionId;
    public Item(Properties properties) { maxStackSize = properties.stacksTo; }
    @Override public Item m_5456_() { return this; }
    public String getDescriptionId() {
        if (stubDescriptionId == null) { ResourceLocation id = ForgeRegistries.ITEMS.getKey(this); return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_(); }
        return stubDescriptionId;
    }
    public Component getName(ItemStack stack) { return Component.m_237115_(getDescriptionId()); }
    @Override public String toString() { return getDescriptionId(); }
    /** Forge's hook: the armour texture to draw this item with, or null for the material's own. */
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return null; }

    public static class Properties {
        int stacksTo = 64, durability;
        public Properties durability(int n) { durability = n; stacksTo = 1; return this; }
    }
}
