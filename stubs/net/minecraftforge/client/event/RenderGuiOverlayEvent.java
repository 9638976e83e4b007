// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/**
 * Carries the graphics and overlay to listeners, but unlike Forge it offers no partial tick or
 * window getter.
 */
public class RenderGuiOverlayEvent extends Event {
    private final GuiGraphics graphics; private final float partialTick; private final NamedGuiOverlay overlay;
    public RenderGuiOverlayEvent(GuiGraphics graphics, float partialTick, NamedGuiOverlay overlay) { this.graphics = graphics; this.partialTick = partialTick; this.overlay = overlay; }
    public GuiGraphics getGuiGraphics() { return graphics; }
    public NamedGuiOverlay getOverlay() { return overlay; }
    public static class Pre extends RenderGuiOverlayEvent { public Pre(GuiGraphics g, float partialTick, NamedGuiOverlay o) { super(g, partialTick, o); } }
    public static class Post extends RenderGuiOverlayEvent { public Post(GuiGraphics g, float partialTick, NamedGuiOverlay o) { super(g, partialTick, o); } }
}
