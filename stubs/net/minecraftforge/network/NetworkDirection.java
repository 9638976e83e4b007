// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.network;

public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }
