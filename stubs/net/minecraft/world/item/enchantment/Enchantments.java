// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item.enchantment;

public final class Enchantments {
    public static final Enchantment f_44977_ = new Enchantment("sharpness");
}
