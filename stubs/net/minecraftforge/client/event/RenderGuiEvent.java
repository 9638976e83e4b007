// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Event;

public class RenderGuiEvent extends Event {
    private final GuiGraphics graphics; private final float partialTick;
    public RenderGuiEvent(GuiGraphics graphics, float partialTick) { this.graphics = graphics; this.partialTick = partialTick; }
    public GuiGraphics getGuiGraphics() { return graphics; }
    public static class Pre extends RenderGuiEvent { public Pre(GuiGraphics g, float partialTick) { super(g, partialTick); } }
    public static class Post extends RenderGuiEvent { public Post(GuiGraphics g, float partialTick) { super(g, partialTick); } }
}
