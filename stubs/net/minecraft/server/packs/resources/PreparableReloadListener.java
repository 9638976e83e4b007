// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Stand-in: the host's reload, run at once on the calling thread. */
    void stubReload(ResourceManager manager);
}
