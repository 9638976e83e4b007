// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES("assets"), SERVER_DATA("data");
    private final String dir;
    PackType(String dir) { this.dir = dir; }
    public String getDirectory() { return dir; }
}
