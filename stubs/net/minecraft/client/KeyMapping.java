// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

/** A key: down state and queued clicks, set by the example host through stubPress/stubSetDown. */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name, category; private final int key;
    private boolean isDown; private int clickCount;

    public KeyMapping(String name, int key, String category) { this.name = name; this.key = key; this.category = category; ALL.put(name, this); }
    public boolean m_90857_() { return isDown; }
    public boolean m_90859_() { if (clickCount == 0) return false; clickCount--; return true; }
    public void m_7249_(boolean down) { isDown = down; }
    public boolean m_90862_() { return key == -1; }
    public String m_90860_() { return name; }
    /**
     * Labels come from the fixed English table below, not the game's localized key names, and any
     * other code reads as "Key" plus its number.
     */
    public Component m_90863_() { return Component.literal(label(key)); }
    private static String label(int k) {
        if (k >= 65 && k <= 90 || k >= 48 && k <= 57) return String.valueOf((char) k);
        if (k >= 290 && k <= 314) return "F" + (k - 289);
        return switch (k) { case 32 -> "Space"; case 340 -> "Left Shift"; case 341 -> "Left Control"; case 342 -> "Left Alt"; default -> "Key " + k; };
    }

    /** Stand-in: the key goes down or up, as the keyboard handler does it (a press queues a click), with Forge's key event. */
    public void stubSetDown(boolean down) {
        if (down) clickCount++;
        isDown = down;
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, down ? 1 : 0, 0));
    }
    /** Stand-in: a tap between two ticks: one click, and the key is up again. */
    public void stubPress() { stubSetDown(true); stubSetDown(false); }
    @Override public String toString() { return name; }
}
