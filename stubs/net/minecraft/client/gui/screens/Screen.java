// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.gui.screens;

public class Screen {
    public boolean m_7043_() { return true; }
}
