// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * get() gives the last mod loaded, unlike Forge's thread-local current-mod context.
 */
public class ModLoadingContext {
    private final String modId;
    final List<ModConfig> configs = new ArrayList<>();

    protected ModLoadingContext(String modId) { this.modId = modId; }
    /** The mod being (or last) loaded by ModLoader. */
    public static ModLoadingContext get() { return FMLJavaModLoadingContext.get(); }
    public String getActiveNamespace() { return modId; }
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) { configs.add(new ModConfig(type, spec, modId, fileName)); }
}
