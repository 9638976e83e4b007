// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag f_256752_ = () -> false;
    boolean isAdvanced();
}
