/*
 * Decides on the server what a held cut does to a beam hit. setHeld records when each player last
 * renewed the hold. intercept turns a hit on an eligible target into either a one-time limb sever
 * or a lethal whole-body cut, and tells trackers through CutNet.cut. label and blood derive the
 * part and the blood kind sent with the cut. HELD and TARGETS are weak maps, so their entries
 * vanish with their player or entity; TARGETS keeps each target's severed limbs and pause.
 */
package dev.brivilia.cut;

import dev.brivilia.power.SolarCombat;
import dev.brivilia.pvp.Pvp;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The server side of the cut: while a player holds the cut, the heat beam's hit on a target that
 * Pvp lets be cut severs a limb or cuts the body through, and the trackers are told.
 */
public final class CutServer {
    /** The client renews a held cut every 8 ticks; a hold not renewed for this long has ended. */
    private static final long HOLD_TICKS = 20L;
    /** After a limb cut the target is not cut again for this long, while the limb flies off. */
    private static final long LIMB_PAUSE = 10L;
    /** Strict (0x10): a lethal cut picked on a limb moves to the head or torso; 0x2 marks it lethal, as the legacy event. */
    private static final int LETHAL_FLAGS = 0x12;
    /** Blood kind by a part of the entity's class name; the index is the kind (BloodFx), red (1) otherwise. */
    private static final String[][] KINDS = {
            {"skeleton", "golem", "stray", "shulker", "vex", "allay", "armorstand"}, {},
            {"zombie", "zombified", "husk", "drowned", "zoglin"}, {"creeper", "slime", "spider", "silverfish"},
            {"ender"}, {"blaze", "magma", "strider"}, {"guardian", "axolotl", "dolphin", "fish", "cod", "salmon", "turtle"},
            {"squid", "wither"}, {"ghast", "phantom"}, {"bee"}, {"warden"}};
    private static final Map<ServerPlayer, Hold> HELD = new WeakHashMap<>();
    private static final Map<LivingEntity, Target> TARGETS = new WeakHashMap<>();

    private static final class Hold {
        /**
         * renewed is the world time of the last renewal of the hold. aim is the beam's last unit
         * direction, and aimed is the time it was taken.
         */
        long renewed, aimed;
        Vec3 aim;
    }

    private static final class Target {
        int severed;
        long pausedUntil;
    }

    private CutServer() {}

    public static void setHeld(ServerPlayer player, boolean held) {
        // An interrupted beam stays stopped until the cut is released; Pvp clears the flag then.
        if (!held || player.getPersistentData().m_128471_("sr_laser26_interrupted")) {
            HELD.remove(player);
            return;
        }
        // Each renewal only moves the time forward. intercept treats the hold as ended once more
        // than HOLD_TICKS pass without one.
        HELD.computeIfAbsent(player, p -> new Hold()).renewed = player.m_9236_().m_46467_();
    }

    public static void stop(ServerPlayer player) { HELD.remove(player); }

    /** Whether the cut handled the beam's hit; false leaves it to the normal laser. */
    public static boolean intercept(ServerPlayer caster, LivingEntity target, Vec3 hit) {
        Hold hold = HELD.get(caster);
        long now = caster.m_9236_().m_46467_();
        // Dragons and withers are never cut (CutClient will not split them either).
        if (hold == null || now - hold.renewed > HOLD_TICKS || !target.m_6084_()
                || target instanceof EnderDragon || target instanceof WitherBoss
                || !Pvp.cutEligible(target, caster)) return false;
        // This is the unit direction from the caster's m_146892_ point to the hit. A hit at that
        // point itself falls back to m_20154_ rather than normalising a zero vector.
        Vec3 dir = hit.m_82546_(caster.m_146892_());
        dir = dir.m_82556_() < 1.0E-8 ? caster.m_20154_() : dir.m_82541_();
        // The swipe is how far the beam turned since its hit on the previous tick.
        Vec3 swipe = hold.aim != null && now - hold.aimed <= 2L ? dir.m_82546_(hold.aim) : Vec3.f_82478_;
        hold.aim = dir;
        hold.aimed = now;
        Target state = TARGETS.computeIfAbsent(target, t -> new Target());
        // While the target is paused the hit still counts as handled, so neither a new cut nor the
        // normal laser applies to it.
        if (now < state.pausedUntil) return true;
        Vec3 local = hit.m_82546_(target.m_20182_());
        int label = label(target, local);
        int slot = Limb.slotOf(label);
        DamageSource source = SolarCombat.laserDamageSource(caster);
        // Players are only ever executed (Pvp lets them be cut at 3 health or less); mobs lose
        // each limb once, costing a quarter of their maximum health.
        if (slot >= 0 && !(target instanceof Player) && (state.severed & Limb.bit(slot)) == 0) {
            // A refused hurt leaves the limb unmarked, so the next tick's hit may try it again.
            if (!Pvp.cutHurt(target, source, target.m_21233_() * 0.25F)) return true;
            state.severed |= Limb.bit(slot);
            state.pausedUntil = now + LIMB_PAUSE;
            CutNet.cut(target, slot, local, dir, swipe, label, blood(target), 0);
            return true;
        }
        // Any hit that is not a fresh limb falls through to this lethal hurt: a player, a limb
        // already severed, the head or the torso.
        Pvp.cutHurt(target, source, Float.MAX_VALUE);
        // A survivor (its hurt refused) shows no cut.
        if (target.m_6084_()) return true;
        TARGETS.remove(target);
        // Example: for a target 1.8 high, a leg hit at local y 0.4 lies below 0.9, so it gets hint
        // 7.
        int hint = label == 1 ? 1 : local.f_82480_ >= target.m_20206_() * 0.5 ? 6 : 7;
        CutNet.cut(target, -1, local, dir, swipe, hint, blood(target), LETHAL_FLAGS);
        return true;
    }

    /** The part label of a hit (see CutNet.partName), from its height and side on the body. */
    static int label(LivingEntity target, Vec3 local) {
        double yaw = Math.toRadians(target.f_20883_);
        // The body's right in world axes, as CutClient's Frame has it.
        double side = -local.f_82479_ * Math.cos(yaw) - local.f_82481_ * Math.sin(yaw);
        double height = local.f_82480_ / Math.max(0.1, target.m_20206_());
        boolean right = side >= 0.0;
        // Example for height 1.8 and width 0.6: y 1.5 is 0.83, the head; y 0.5 is 0.28, a leg. At
        // y 1.2 (0.67), a side beyond 0.216 is an arm, otherwise torso label 6.
        if (height > 0.75) return 1;
        if (height < 0.375) return right ? 4 : 5;
        if (Math.abs(side) > target.m_20205_() * 0.36) return right ? 2 : 3;
        return height >= 0.56 ? 6 : 7;
    }

    static int blood(LivingEntity target) {
        // Matching is done on the lowercase simple class name, and the first kind in array order
        // wins. witherskeleton contains skeleton, so it gets kind 0 before wither's kind 7 is
        // reached.
        String name = target.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        for (int kind = 0; kind < KINDS.length; kind++) {
            for (String part : KINDS[kind]) if (name.contains(part)) return kind;
        }
        // Kind 1 lists no names, so red only ever comes from this default.
        return 1;
    }
}
