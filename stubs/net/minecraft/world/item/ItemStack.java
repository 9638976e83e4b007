// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    private final Item item; private int count;
    final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.m_5456_(); this.count = count; }
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    public boolean m_41619_() { return item == null || item == Items.AIR || count <= 0; }
    public int getCount() { return m_41619_() ? 0 : count; }
    public ItemStack m_41777_() { if (m_41619_()) return f_41583_; ItemStack c = new ItemStack(item, count); c.enchantments.putAll(enchantments); return c; }
    /**
     * Replaces an earlier level; Minecraft appends another tag entry instead.
     */
    public void m_41663_(Enchantment e, int level) { enchantments.put(e, level); }
    public Map<Enchantment, Integer> getEnchantments() { return enchantments; }
    /**
     * No custom name here; Minecraft prefers one when set.
     */
    public Component getHoverName() { return m_41720_().getName(this); }
    @Override public String toString() { return getCount() + " " + m_41720_(); }
}
