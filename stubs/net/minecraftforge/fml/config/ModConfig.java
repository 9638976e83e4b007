// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;
    }
    /**
     * No getType or getModId here, unlike Forge.
     */
    private final Type type; private final ForgeConfigSpec spec; private final String modId, fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) { this.type = type; this.spec = spec; this.modId = modId; this.fileName = fileName; }
    public ForgeConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }
}
