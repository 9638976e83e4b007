// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.nbt;

public interface Tag {
}
