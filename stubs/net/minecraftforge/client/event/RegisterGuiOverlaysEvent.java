// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.client.event;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

/** Overlays in render order: "above" is drawn after, "below" before. Ids take the loading mod's namespace. */
public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> order;
    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> order) { this.order = order; }
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) { insert(indexOf(other) + 1, id, overlay); }
    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < order.size(); i++) if (order.get(i).id().equals(id)) return i;
        throw new IllegalArgumentException("No overlay " + id);
    }
    private void insert(int at, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        // A repeated id throws IllegalStateException in this stub; Forge's check throws
        // IllegalArgumentException with the same message.
        for (NamedGuiOverlay o : order) if (o.id().equals(key)) throw new IllegalStateException("Overlay already registered: " + key);
        order.add(at, new NamedGuiOverlay(key, overlay));
    }
}
