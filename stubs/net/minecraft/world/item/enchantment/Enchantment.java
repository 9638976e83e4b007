// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    private final String id;
    public Enchantment(String id) { this.id = id; }
    @Override public String toString() { return id; }
}
