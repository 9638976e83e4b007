// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;
}
