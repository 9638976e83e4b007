// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext extends ModLoadingContext {
    private final IEventBus modBus;

    public FMLJavaModLoadingContext(String modId, IEventBus modBus) { super(modId); this.modBus = modBus; }
    public static FMLJavaModLoadingContext get() {
        FMLJavaModLoadingContext c = ModLoader.current();
        if (c == null) throw new IllegalStateException("No mod is being loaded");
        return c;
    }
    /** The MOD bus of this mod. */
    public IEventBus getModEventBus() { return modBus; }
}
