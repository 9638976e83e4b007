// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Items {
    /** Stand-in: the vanilla items below by their path, for the example host. */
    public static final Map<String, Item> stubByName = new LinkedHashMap<>();
    private static <T extends Item> T reg(String id, T item) { item.stubDescriptionId = "item.minecraft." + id; stubByName.put(id, item); return item; }
    public static final Item AIR = reg("air", new Item(new Item.Properties()));
    public static final Item STICK = reg("stick", new Item(new Item.Properties()));
    public static final Item DIAMOND_SWORD = reg("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
}
