// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.gui;

/** A fixed-width font: 6 px per character, 9 px a line. */
public class Font {
    // lineHeight
    public int m_92895_(String text) { return text == null ? 0 : text.length() * 6; }
}
