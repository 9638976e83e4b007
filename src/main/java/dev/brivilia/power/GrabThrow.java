/*
 * Runs the server side of grab and throw. front picks a body in a cone, grab records a Hold and
 * carry keeps the body at the holder's hands, and release either drops it or starts a Flight. The
 * END-phase server tick drops holds whose holder or body is gone and ages each flight. It deals 8
 * damage through Pvp when a thrown body lands after more than two ticks.
 */
package dev.brivilia.power;

import dev.brivilia.pvp.Pvp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server grab and throw: who holds which body, and the bodies in flight. Both maps are keyed by the body's UUID
 *  (Owners reads them by reflection). */
@Mod.EventBusSubscriber(modid = "brivilia")
public final class GrabThrow {
    /** Ticks from the second J to the release; PowerEvents sets throwUntil this far ahead. */
    public static final int WINDUP = 10;
    private static final int FLIGHT = 60;
    private record Hold(ServerPlayer holder, LivingEntity body) {}
    private record Flight(ServerPlayer thrower, LivingEntity body, int age) {}
    static final Map<UUID, Hold> HELD = new HashMap<>();
    static final Map<UUID, Flight> THROWN = new HashMap<>();

    private GrabThrow() {}

    /** The nearest body within reach of the eyes and about 35 degrees of the look: what J grabs and V punches. */
    public static LivingEntity front(ServerPlayer player, double reach) {
        // nearest starts at reach squared, so only bodies closer than reach count; the 0.82 dot
        // product against the unit look is the cone.
        Vec3 eye = player.m_146892_(), look = player.m_20154_(); LivingEntity best = null; double nearest = reach * reach;
        for (LivingEntity e : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(reach), e -> AdvancedPowers.canAffect(player, e))) {
            // Aims at the body's mid-height rather than its feet, so the cone test treats tall and
            // short bodies alike.
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye); double d = to.m_82556_();
            if (d < nearest && to.m_82541_().m_82526_(look) > 0.82) { nearest = d; best = e; }
        }
        return best;
    }

    /** Takes the body unless another skill owns it. */
    public static boolean grab(ServerPlayer player, LivingEntity body) {
        if (Owners.refuse(body)) return false;
        HELD.put(body.m_20148_(), new Hold(player, body));
        carry(player, body);
        return true;
    }

    public static boolean holds(ServerPlayer player, LivingEntity body) {
        Hold hold = HELD.get(body.m_20148_());
        return hold != null && hold.holder == player;
    }

    /** Keeps the body at the holder's hands; a player moves itself, so it is steered by motion. */
    public static void carry(ServerPlayer player, LivingEntity body) {
        Vec3 to = GrabRig.feet(player, body, 1F);
        // The velocity is the whole gap, so a player closes it in one tick. Other bodies are
        // placed there directly and their motion is zeroed so they do not drift.
        if (body instanceof Player) { body.m_20256_(to.m_82546_(body.m_20182_())); body.f_19864_ = true; }
        else { body.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_); body.m_20256_(Vec3.f_82478_); }
        body.f_19789_ = 0;
    }

    /** Lets go; with a velocity the body flies as thrown until it lands. */
    public static void release(ServerPlayer player, LivingEntity body, Vec3 velocity) {
        HELD.remove(body.m_20148_());
        // A null velocity is a plain drop: the hold ends but no Flight is recorded, so no landing
        // damage follows.
        if (velocity == null) return;
        body.m_20256_(velocity); body.f_19864_ = true;
        THROWN.put(body.m_20148_(), new Flight(player, body, 0));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // A holder who left or died drops the body; PowerEvents notices through holds().
        HELD.values().removeIf(h -> h.holder.m_213877_() || !h.holder.m_6084_() || !h.body.m_6084_());
        for (Flight f : new ArrayList<>(THROWN.values())) {
            LivingEntity body = f.body;
            // age > 2 skips the first ticks, so a body thrown from the ground does not count as
            // landed before it leaves it.
            boolean landed = f.age > 2 && body.m_20096_();
            // Records are immutable, so each tick replaces the entry with age + 1; looping over a
            // copy lets the map change inside the loop.
            if (!landed && f.age < FLIGHT && body.m_6084_()) { THROWN.put(body.m_20148_(), new Flight(f.thrower, body, f.age + 1)); continue; }
            // A flight ends on landing, after FLIGHT (60) ticks, or on the body's death; only a
            // living body that landed is hurt.
            THROWN.remove(body.m_20148_());
            // The landing is the throw's hit.
            if (landed && body.m_6084_()) Pvp.discreteHurt(body, body.m_9236_().m_269111_().m_269075_(f.thrower), 8F);
        }
    }
}
