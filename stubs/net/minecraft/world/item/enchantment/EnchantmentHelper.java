// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ItemStack;

/**
 * getDamageBonus counts only Sharpness; Minecraft sums all enchantments.
 */
public final class EnchantmentHelper {
    public static int m_44843_(Enchantment e, ItemStack stack) { return stack.m_41619_() ? 0 : stack.getEnchantments().getOrDefault(e, 0); }
    /** Sharpness: 0.5 per level plus 0.5. */
    public static float getDamageBonus(ItemStack stack) { int l = m_44843_(Enchantments.f_44977_, stack); return l > 0 ? 0.5F * l + 0.5F : 0; }
}
