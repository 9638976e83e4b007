/*
 * Remembers each player's last HeroInput phase and plays a sound at the player when the phase
 * changes to 1, 2 or 3. tick does its work once per level time value and records the phases of all
 * players present. It stays silent for a player seen for the first time and forgets players who
 * left. Everything resets when the level or local player is gone.
 */
package dev.brivilia.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Takeoff charge, launch and landing sounds, played once as each player's hero phase starts. */
public final class GroundAudio {
    /**
     * Entity id to the phase recorded on the last processed tick.
     */
    private static final Map<Integer, Integer> HEARD = new HashMap<>();
    private static long lastTick = Long.MIN_VALUE;

    private GroundAudio() {}

    public static void clear() { HEARD.clear(); lastTick = Long.MIN_VALUE; }

    /** Called several times per tick, also with no player or level; works once per game tick. */
    public static void tick() {
        var mc = Minecraft.m_91087_(); var level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) { clear(); return; }
        // Repeat calls within the same level tick return here.
        if (level.m_46467_() == lastTick) return; lastTick = level.m_46467_();
        Set<Integer> seen = new HashSet<>();
        for (AbstractClientPlayer player : level.m_6907_()) {
            int id = player.m_19879_(), phase = HeroInput.phase(player); seen.add(id);
            // put returns the previous phase, so the comparison and the update share one lookup.
            Integer last = HEARD.put(id, phase);
            // A newly seen player is only recorded, so arriving mid-phase makes no sound.
            if (last == null || last == phase) continue;
            var state = HeroInput.STATES.get(id); float radius = state == null ? 3.0F : state.radius;
            if (phase == 1) play(player, "entity.warden.sonic_charge", 0.5F, 1.4F);
            else if (phase == 2) play(player, "entity.firework_rocket.launch", 1.0F, 0.6F);
            else if (phase == 3) play(player, "entity.generic.explode", 0.4F + radius * 0.08F, 1.1F - radius * 0.05F);
        }
        // Drops players missing from this tick's list, so a returning player counts as new.
        HEARD.keySet().retainAll(seen);
    }

    private static void play(AbstractClientPlayer player, String sound, float volume, float pitch) {
        player.m_9236_().m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvent.m_262824_(new ResourceLocation("minecraft", sound)), SoundSource.PLAYERS, volume, pitch, false);
    }
}
