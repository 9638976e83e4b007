/*
 * Handles the damage-over-time and terrain side effects of the powers. igniteTarget() and
 * markBleeding() are called from outside; the server tick counts down each bleed in a weak map and
 * hurts the body through Pvp every 20 ticks. breathTerrain() walks the cold breath's centre line
 * and removes fire until a solid block or an unloaded position stops it.
 */
package dev.brivilia.power;

import dev.brivilia.pvp.Pvp;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Side effects of the powers: burning, bleeding, immunity and the breath on terrain. */
@Mod.EventBusSubscriber(modid = "brivilia")
public final class RiseHooks {
    /** Bleeding bodies and their remaining ticks; 100 ticks fit inside Pvp's 102-tick bleed owner. */
    private static final Map<LivingEntity, Integer> BLEED = new WeakHashMap<>();
    /**
     * Example: marked at 100, the first tick takes it to 99; hurts fall at 80, 60, 40, 20 and at
     * 0, where the entry is also dropped, five in all.
     */
    private static final int BLEED_TICKS = 100, BLEED_EVERY = 20;
    private static final float BLEED_DAMAGE = 1f;

    private RiseHooks() {}

    /** An accepted heat hit sets the target burning; only when not yet alight, as a refreshed fire burns every tick. */
    public static void igniteTarget(LivingEntity target, boolean accepted) {
        if (accepted && target.m_6084_() && !target.m_6060_()) target.m_20254_(4);
    }

    /** A new bleed restarts the count. */
    public static void markBleeding(LivingEntity target) { BLEED.put(target, BLEED_TICKS); }

    /** Each BLEED_EVERY ticks a bleeding body is hurt through Pvp, which swaps in the paired amount. */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // An empty map lets the server tick skip all work.
        if (event.phase != TickEvent.Phase.END || BLEED.isEmpty()) return;
        // Copied: a hurt may kill and so mark or drop other bleeds.
        for (LivingEntity target : new ArrayList<>(BLEED.keySet())) {
            // An entry with no value counts as 0, giving -1, so it is dropped without a hurt.
            int left = BLEED.getOrDefault(target, 0) - 1;
            // A dead or removed body is dropped here and the check below keeps it from being hurt.
            if (!target.m_6084_() || target.m_213877_() || left <= 0) BLEED.remove(target);
            else BLEED.put(target, left);
            if (left >= 0 && left % BLEED_EVERY == 0 && target.m_6084_() && !target.m_213877_())
                Pvp.bleedHurt(target, bleed(target.m_9236_()), BLEED_DAMAGE);
        }
    }

    /** The bleed has no attacker; it is the laser's damage type. */
    private static DamageSource bleed(Level level) {
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(SolarCombat.HEAT_VISION), (Entity) null);
    }

    /**
     * A thin wrapper over the damage source's tag test.
     */
    public static boolean isImmuneAttack(DamageSource source, TagKey<DamageType> tag) { return source.m_269533_(tag); }

    /** Cold breath also puts out the fire on its centre line, up to the cold cone's 14.5 blocks. */
    public static void breathTerrain(ServerPlayer player, boolean cold) {
        if (!cold) return;
        Level level = player.m_9236_();
        Vec3 eye = player.m_146892_(), look = player.m_20154_();
        // Samples 29 points at half-block steps from 0.5 to 14.5 along the look.
        for (double distance = 0.5; distance <= 14.5; distance += 0.5) {
            BlockPos position = BlockPos.m_274446_(eye.m_82549_(look.m_82490_(distance)));
            // An unloaded position ends the walk.
            if (!level.m_46805_(position)) return;
            BlockState state = level.m_8055_(position);
            if (state.m_60734_() instanceof BaseFireBlock) {
                // Fire is replaced only where the level's check with this player passes; otherwise
                // the walk moves on.
                if (level.m_7966_(player, position)) level.m_46597_(position, Blocks.f_50016_.m_49966_());
            } else if (!state.m_60795_() && !state.m_60713_(Blocks.f_49990_)) return; // a solid block stops the breath
        }
    }
}
