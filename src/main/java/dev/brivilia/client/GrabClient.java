/*
 * Derives grab visuals from synced abilities. holder searches the level's players for the one
 * whose grabbedEntityId matches the body, and windup maps that holder's remaining throw ticks to
 * 0..1. renderFeet pulls the body's GrabRig feet position back along the holder's facing by up to
 * 0.6 as the windup grows.
 */
package dev.brivilia.client;

import dev.brivilia.power.GrabRig;
import dev.brivilia.power.GrabThrow;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** The client's view of grabs, from each player's synced grabbedEntityId and throwTicks. */
public final class GrabClient {
    private GrabClient() {}

    /** The player holding the body, or null. */
    public static AbstractClientPlayer holder(LivingEntity body) {
        // A linear scan over all players; the body itself is skipped, so it is never its own
        // holder.
        for (AbstractClientPlayer player : Minecraft.m_91087_().f_91073_.m_6907_())
            if (player != body && ClientPowers.getAbilities(player).grabbedEntityId() == body.m_19879_()) return player;
        return null;
    }

    /** In front of the holder, drawn back as the throw winds up. */
    public static Vec3 renderFeet(AbstractClientPlayer holder, LivingEntity body, float partial) {
        // At full windup the body sits 0.6 behind GrabRig's feet position.
        return GrabRig.feet(holder, body, partial).m_82549_(GrabRig.forward(holder.m_5675_(partial)).m_82490_(-0.6 * windup(holder, partial)));
    }

    /** 0 until the second J, then up to 1 at the release. */
    public static float windup(AbstractClientPlayer holder, float partial) {
        int left = ClientPowers.getAbilities(holder).throwTicks();
        // Subtracting partial smooths between ticks: left equal to WINDUP at partial 0 gives 0,
        // left 1 at partial 1 gives 1, and the clamp holds larger counts at 0.
        return left <= 0 ? 0F : Mth.m_14036_(1F - (left - partial) / GrabThrow.WINDUP, 0F, 1F);
    }
}
