/*
 * Sends every numbered action to the server through ModNetwork.sendAction and caches whether the
 * sprint key is held for the boost. tick must run each client tick for boostHeld to be current.
 * sonicActive reads the counted-down sonic timer from ClientPowers, and eyeTexture returns the
 * base texture unchanged.
 */
package dev.brivilia.client;

import dev.brivilia.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;

/**
 * The client flight controller: the one route of actions 0-12 to the server. Flying itself is
 * vanilla's once the server grants it, and the boost rides on the sprint key, so it needs no keys
 * or raw input of its own.
 */
public final class FlightClient {
    private static boolean boost;

    private FlightClient() {}

    public static void legacyAction(int action) { ModNetwork.sendAction(action); }

    public static void register(RegisterKeyMappingsEvent event) {}

    public static void key(InputEvent.Key event) {}

    public static void mouse(InputEvent.MouseButton.Post event) {}

    public static void beforeTick(TickEvent.ClientTickEvent event) {}

    /**
     * False whenever canInput is false, even with the key down; the value holds until the next
     * call.
     */
    public static void tick(boolean canInput) { boost = canInput && Minecraft.m_91087_().f_91066_.f_92091_.m_90857_(); }

    /** The local boost (sprint) key is held while input is allowed. */
    public static boolean boostHeld() { return boost; }

    /**
     * True while the sonic timer, less the ticks since its sync, is above 0.
     */
    public static boolean sonicActive(int entityId) { return ClientPowers.abilities(entityId).sonicTicks() > 0; }

    public static ResourceLocation eyeTexture(ResourceLocation base, AbstractClientPlayer player) { return base; }
}
