package dev.brivilia.ultimate26;

import dev.brivilia.client.ClientPowers;

import net.minecraft.client.player.LocalPlayer;

/** The ultimate as the local HUD sees it. */
public final class Ultimate26Client {
    private Ultimate26Client() {}

    /** Any synced phase counts: rising, charging, beams. */
    public static boolean active(LocalPlayer player) { return ClientPowers.getAbilities(player).ultimatePhase() > 0; }
}
