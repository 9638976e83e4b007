// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
