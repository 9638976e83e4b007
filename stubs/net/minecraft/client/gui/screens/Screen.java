// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component f_96539_; // title
    public Screen(Component title) { f_96539_ = title; }
    public Component m_96636_() { return f_96539_; }
    public boolean m_7043_() { return true; }
}
