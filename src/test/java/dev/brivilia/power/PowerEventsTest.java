/*
 * Checks the power state kept in PowerEvents.STATES and its mirror in ClientPowers. Each test
 * starts the example host with or without the suit, then sends action numbers or key taps. start
 * replaces the host each time it is called, so one test can check a suited player and then an
 * unsuited one.
 */
package dev.brivilia.power;

import static org.junit.jupiter.api.Assertions.*;

import dev.brivilia.client.ClientPowers;
import dev.brivilia.network.ModNetwork;
import host.ExampleHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;

/** The power state, the action path and flight on the started mod (the x-ray key's round trip: ColdBreathXrayTest). */
class PowerEventsTest {
    private ExampleHost host;

    private ServerPlayer start(boolean suit) { host = ExampleHost.start(); if (suit) host.run("equip suit"); host.run("tick 2"); return host.player(); }

    @Test
    void flightTogglesWithTheSuitOnly() {
        ServerPlayer p = start(true);
        host.run("key flight tap"); host.run("tick 2");
        assertTrue(host.run("status").contains("flying=true"));
        assertTrue(p.m_150110_().f_35936_ && ClientPowers.get(host.client().f_91074_).flying());
        host.run("key flight tap"); host.run("tick 2");
        assertTrue(host.run("status").contains("flying=false"));
        // A new host without the suit, where the same flight tap must leave flying=false.
        start(false);
        host.run("key flight tap"); host.run("tick 2");
        assertTrue(host.run("status").contains("flying=false"));
    }

    @Test
    void anInterruptedHeatIsRefusedUntilReleased() {
        ServerPlayer p = start(true);
        // With the interrupted flag set, action 1 is refused; after action 2, the same action 1 is
        // taken.
        p.getPersistentData().m_128379_("sr_laser26_interrupted", true);
        ModNetwork.sendAction(1);
        assertFalse(PowerEvents.state(p).wantsHeat);
        ModNetwork.sendAction(2); ModNetwork.sendAction(1);
        assertTrue(PowerEvents.state(p).wantsHeat);
    }

    @Test
    void aLeavingPlayersStateIsPruned() {
        start(true);
        // The greedy regex drops everything up to and including the last "id=", leaving only the
        // number.
        int id = Integer.parseInt(host.run("spawn player 3 0 3").trim().replaceAll(".*id=", ""));
        ServerPlayer other = (ServerPlayer) host.entity(id);
        host.run("equip suit " + id); host.run("tick 2");
        Player copy = (Player) host.client().f_91073_.m_6815_(id);
        assertTrue(PowerEvents.STATES.containsKey(other.m_20148_()) && ClientPowers.suited(copy));
        // The other player is removed from the server's list, and 40 ticks give the pruning time
        // to drop its state on both server and client.
        host.server().m_6846_().stubRemove(other);
        host.run("tick 40");
        assertFalse(PowerEvents.STATES.containsKey(other.m_20148_()));
        assertFalse(ClientPowers.suited(copy));
    }

    @Test
    void anUnsuitedPlayersActionsDoNothing() {
        ServerPlayer p = start(false);
        for (int action : new int[] {0, 1, 5, 9}) ModNetwork.sendAction(action);
        host.run("tick 2");
        // No state is kept for the player, none reaches its client, and it does not fly.
        assertFalse(PowerEvents.STATES.containsKey(p.m_20148_()));
        assertFalse(ClientPowers.getAbilities(host.client().f_91074_).xray() || ClientPowers.get(host.client().f_91074_).flying());
        assertFalse(p.m_150110_().f_35935_);
    }
}
