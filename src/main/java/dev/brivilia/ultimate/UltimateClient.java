/*
 * Tells the local client whether an ultimate is under way for the player, by reading the synced
 * ultimatePhase from ClientPowers abilities.
 */
package dev.brivilia.ultimate;

import dev.brivilia.client.ClientPowers;

import net.minecraft.client.player.LocalPlayer;

/** The ultimate as the local HUD sees it. */
public final class UltimateClient {
    private UltimateClient() {}

    /** Any synced phase counts: rising, charging, beams. */
    public static boolean active(LocalPlayer player) { return ClientPowers.getAbilities(player).ultimatePhase() > 0; }
}
