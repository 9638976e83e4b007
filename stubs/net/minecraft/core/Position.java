// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
