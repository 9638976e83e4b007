/*
 * Keeps each entity's limb-cut state on the client and applies it to drawing and particles. accept
 * queues a Pending cut and marks its slot both severed and revealed; reveal keeps the limb drawn
 * until its flying piece is spawned, which is why reveal and pending are public. hide then marks
 * the matching model parts to be skipped for that entity's render, and show restores them. tick
 * counts the stump jets down and spurts blood through BloodFx. States are keyed by UUID but only
 * count for the entity id they were made for, and tick drops a state once that entity is gone.
 */
package dev.brivilia.cut;

import dev.brivilia.config.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client state of limb cuts per entity: severed limbs stop being drawn on the living entity once
 * CutClient has spawned their flying piece, and the stump jets blood for a while.
 */
@Mod.EventBusSubscriber(modid = "brivilia", value = Dist.CLIENT)
public final class LimbClient {
    private static final int JET_TICKS = 20;
    /**
     * The entity id is kept inside each state. A new id under the same UUID replaces the state in
     * accept, and tick drops a state whose entity is gone.
     */
    private static final Map<UUID, Limbs> STATES = new HashMap<>();
    /** Parts skipped for the render in progress, restored in Post; capture renders nest inside. */
    private static final ArrayDeque<Hidden> HIDDEN = new ArrayDeque<>();
    private static Field childMap;
    /**
     * The field scan runs only once. If no Map field is found, childMap stays null and every later
     * lookup returns null.
     */
    private static boolean scanned;
    /** The slot CutClient is capturing, -1 otherwise; that limb stays drawn for the capture. */
    public static int cutting = -1;

    /** hit is an offset from the entity position in world axes. */
    public record Pending(int slot, int flags, Vec3 hit, Vec3 incoming, Vec3 swipe, int blood) {}

    private record Hidden(LivingEntity entity, Map<ModelPart, Boolean> saved) {}

    /** severed: cut slots; reveal: cut slots still drawn until their piece is spawned. */
    public static final class Limbs {
        final int id;
        int severed;
        public int reveal;
        public final List<Pending> pending = new ArrayList<>();
        /**
         * jets holds the ticks left for each slot's spurt. blood and gore come from the latest
         * accepted cut and apply to all of the entity's jets.
         */
        final int[] jets = new int[Limb.SLOTS];
        int blood;
        boolean gore;

        Limbs(int id) { this.id = id; }
    }

    private LimbClient() {}

    public static int states() { return STATES.size(); }

    public static void clear() {
        STATES.clear();
        HIDDEN.clear();
        cutting = -1;
    }

    /** The entity's state, or null; a state kept for another entity under the same UUID does not count. */
    public static Limbs state(LivingEntity entity) {
        Limbs limbs = STATES.get(entity.m_20148_());
        // Example: a state kept with id 40 gives null when asked for an entity whose id is now 41.
        return limbs != null && limbs.id == entity.m_19879_() ? limbs : null;
    }

    public static boolean hasPending(LivingEntity entity) {
        // The isEmpty test skips the lookup on every call while no limb is cut.
        Limbs limbs = STATES.isEmpty() ? null : state(entity);
        return limbs != null && !limbs.pending.isEmpty();
    }

    /** A limb cut from the server; a slot already cut is ignored. */
    public static void accept(int id, UUID uuid, int slot, int flags, Vec3 hit, Vec3 incoming, Vec3 swipe, int blood) {
        // The cut is ignored when there is no level, when the slot is outside 0..3, or when
        // CutClient.hidden is true for the UUID.
        if (Minecraft.m_91087_().f_91073_ == null || uuid == null || Limb.bit(slot) == 0 || CutClient.hidden(uuid)) return;
        Limbs limbs = STATES.get(uuid);
        // A different id under the UUID starts a fresh state, which drops the old severed mask and
        // any pending cuts.
        if (limbs == null || limbs.id != id) STATES.put(uuid, limbs = new Limbs(id));
        if ((limbs.severed & Limb.bit(slot)) != 0) return;
        limbs.severed |= Limb.bit(slot);
        limbs.reveal |= Limb.bit(slot);
        // The blood kind is clamped to 0..10, which is the range CutServer.blood yields.
        limbs.blood = Math.max(0, Math.min(10, blood));
        // Flag bit 8 turns gore off for this cut even when the config allows gore.
        limbs.gore = Config.cutGore() && (flags & 8) == 0;
        // The hit offset is clamped, x and z to ±8 and y to -2..16, so a stray value cannot place
        // the piece far away.
        Vec3 local = new Vec3(Mth.m_14008_(hit.f_82479_, -8.0, 8.0), Mth.m_14008_(hit.f_82480_, -2.0, 16.0),
                Mth.m_14008_(hit.f_82481_, -8.0, 8.0));
        // A zero incoming vector becomes +Z, so every Pending entry holds a unit direction.
        Vec3 dir = incoming.m_82556_() < 1.0E-8 ? new Vec3(0.0, 0.0, 1.0) : incoming.m_82541_();
        limbs.pending.add(new Pending(slot, flags, local, dir, swipe, limbs.blood));
    }

    public static void startJet(Limbs limbs, int slot) {
        // Slots outside 0..3 are ignored. A repeat call restarts the count at JET_TICKS.
        if (Limb.bit(slot) != 0) limbs.jets[slot] = JET_TICKS;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // The work runs once per tick, at END, and not while m_91104_ is true or while no states
        // exist.
        if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.m_91104_() || STATES.isEmpty()) return;
        Iterator<Map.Entry<UUID, Limbs>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Limbs> entry = iterator.next();
            Limbs limbs = entry.getValue();
            // A state ends with its entity: gone, or its id taken by another.
            if (!(mc.f_91073_.m_6815_(limbs.id) instanceof LivingEntity entity) || !entity.m_20148_().equals(entry.getKey())) {
                iterator.remove();
                continue;
            }
            for (int slot = 0; slot < Limb.SLOTS; slot++) {
                // Each live jet spurts once per tick, so a fresh jet gives JET_TICKS spurts.
                if (limbs.jets[slot] > 0) {
                    limbs.jets[slot]--;
                    jet(entity, limbs, slot);
                }
            }
        }
    }

    /** One spurt from the stump: shoulders jet sideways, hips downwards. */
    private static void jet(LivingEntity entity, Limbs limbs, int slot) {
        double yaw = Math.toRadians(entity.f_20883_);
        // The body's right in world axes, as CutClient's Frame has it.
        float rx = (float) -Math.cos(yaw), rz = (float) -Math.sin(yaw), side = Limb.isRight(slot) ? 1.0F : -1.0F;
        boolean arm = Limb.isArm(slot);
        // Example with width 0.6: an arm stump sits 0.312 out to its side at 0.7 of the height and
        // sprays outward and slightly up. A leg stump sits 0.12 aside at 0.38 of the height and
        // sprays straight down.
        float out = entity.m_20205_() * (arm ? 0.52F : 0.2F) * side;
        Vec3 at = entity.m_20182_();
        BloodFx.spurt((float) at.f_82479_ + rx * out, (float) at.f_82480_ + entity.m_20206_() * (arm ? 0.7F : 0.38F),
                (float) at.f_82481_ + rz * out, arm ? rx * side : 0.0F, arm ? 0.2F : -1.0F, arm ? rz * side : 0.0F,
                limbs.blood, 1, limbs.gore);
    }

    /**
     * LOWEST priority runs this after the other Pre handlers, just before the model is drawn.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hide(RenderLivingEvent.Pre<?, ?> event) {
        Limbs limbs = STATES.isEmpty() ? null : state(event.getEntity());
        if (limbs == null) return;
        // Only severed slots that are no longer revealed are hidden, and the slot being captured
        // stays drawn. With severed 0b0101, reveal 0b0001 and cutting -1, the mask is 0b0100, so
        // only slot 2 is hidden.
        int mask = limbs.severed & ~limbs.reveal & ~Limb.bit(cutting);
        if (mask == 0) return;
        // Parts are keyed by identity. Since one part can be reached from several roots,
        // putIfAbsent keeps only its first, original value.
        Map<ModelPart, Boolean> saved = new IdentityHashMap<>();
        for (int slot = 0; slot < Limb.SLOTS; slot++) {
            if ((mask & Limb.bit(slot)) == 0) continue;
            for (ModelPart root : parts(event.getRenderer(), event.getEntity(), slot)) {
                root.m_171331_().forEach(part -> {
                    saved.putIfAbsent(part, part.f_233556_);
                    part.f_233556_ = true;
                });
            }
        }
        // An entry is pushed only when something was hidden, so show leaves the stack alone for an
        // entity that hid nothing.
        HIDDEN.push(new Hidden(event.getEntity(), saved));
    }

    @SubscribeEvent
    public static void show(RenderLivingEvent.Post<?, ?> event) {
        if (!HIDDEN.isEmpty() && HIDDEN.peek().entity() == event.getEntity()) {
            // Each part gets back the value it had before hide, including parts that were already
            // skipped.
            HIDDEN.pop().saved().forEach((part, skip) -> part.f_233556_ = skip);
        }
    }

    /** The slot's parts: on humanoids the limb, sleeve or trouser and the layers' (armour) limb. */
    private static List<ModelPart> parts(LivingEntityRenderer<?, ?> renderer, LivingEntity entity, int slot) {
        List<ModelPart> out = new ArrayList<>();
        if (renderer.m_7200_() instanceof HumanoidModel<?> model) {
            limb(model, slot, out);
            // Layer models such as armour get the same limb hidden. The main model is skipped in
            // this loop because it was handled just above.
            for (HumanoidModel<?> layer : CutClient.layerHumanoids(renderer)) if (layer != model) limb(layer, slot, out);
        } else {
            limbRoots(renderer, entity, slot).forEach(out::add);
        }
        return out;
    }

    private static void limb(HumanoidModel<?> model, int slot, List<ModelPart> out) {
        ModelPart part = switch (slot) {
            case 0 -> model.f_102811_;
            case 1 -> model.f_102812_;
            case 2 -> model.f_102813_;
            // The default case covers slot 3; hide only passes slots 0..3.
            default -> model.f_102814_;
        };
        if (part != null) out.add(part);
        // Player models also hide the outer layer part of the same limb.
        if (model instanceof PlayerModel<?> player) {
            part = switch (slot) {
                case 0 -> player.f_103375_;
                case 1 -> player.f_103374_;
                case 2 -> player.f_103377_;
                default -> player.f_103376_;
            };
            if (part != null) out.add(part);
        }
    }

    /**
     * The slot's root parts on other models, found by their child names: right_arm, right_front_leg
     * or right_wing for slot 0, right_leg or right_hind_leg for slot 2, and so on.
     */
    public static Iterable<ModelPart> limbRoots(LivingEntityRenderer<?, ?> renderer, LivingEntity entity, int slot) {
        List<ModelPart> out = new ArrayList<>();
        // An invalid slot returns an empty list.
        if (Limb.bit(slot) == 0) return out;
        try {
            for (ModelPart top : CutClient.topParts(renderer.m_7200_())) named(top, slot, out, 0);
        } catch (RuntimeException ignored) {}
        return out;
    }

    private static void named(ModelPart part, int slot, List<ModelPart> out, int depth) {
        Map<?, ?> children = children(part);
        // The walk stops beyond depth 6 and at any part whose child map cannot be read.
        if (children == null || depth > 6) return;
        String side = Limb.isRight(slot) ? "right" : "left";
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            if (!(entry.getValue() instanceof ModelPart child)) continue;
            String name = String.valueOf(entry.getKey());
            // Examples: for slot 0, right_front_leg and right_wing match. For slot 2,
            // right_hind_leg matches but right_front_leg does not, so the walk goes into
            // right_front_leg instead.
            boolean limb = Limb.isArm(slot)
                    ? name.contains("arm") || name.contains("front") || name.contains("wing")
                    : name.contains("hind") || name.contains("leg") && !name.contains("front");
            if (name.startsWith(side) && limb) out.add(child);
            else named(child, slot, out, depth + 1);
        }
    }

    /** The part's child map by name: its first non-static Map field, as CutClient reads it. */
    private static Map<?, ?> children(ModelPart part) {
        try {
            if (!scanned) {
                scanned = true;
                for (Field field : ModelPart.class.getDeclaredFields()) {
                    // Only ModelPart's own declared fields are checked, and the first non-static
                    // one of Map type is kept.
                    if (Map.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        childMap = field;
                        break;
                    }
                }
            }
            return childMap != null && childMap.get(part) instanceof Map<?, ?> map ? map : null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // Any reflection or runtime failure reads as having no children.
            return null;
        }
    }
}
