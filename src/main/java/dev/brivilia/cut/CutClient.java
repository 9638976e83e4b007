/*
 * Turns a cut or vapor event from the server into client effects: the victim is hidden and
 * replaced by rigid, tumbling pieces of its own rendered mesh. accept queues a Pending entry per
 * UUID. Later, victim (or capturePendingPlayers for players) calls tryCut, which captures the
 * model's quads, sorts them into part groups with assign, and splits them with detach, torsoCut or
 * planeCut; spawn then turns the result into a Corpse. input drives the cut key chord, mode sync
 * and all per-tick aging, and render batches every piece by render type. All state is static and
 * is wiped by clear() whenever the client level object changes.
 */
package dev.brivilia.cut;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.brivilia.BriviLia;
import dev.brivilia.client.ClientEvents;
import dev.brivilia.client.ClientPowers;
import dev.brivilia.client.LaserType;
import dev.brivilia.combo.ComboClient;
import dev.brivilia.config.Config;
import dev.brivilia.item.SuitPieces;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Subscribes the static handlers input, victim and render on the client bus; the rest of the class
 * is reached through them or through the public entry points.
 */
@Mod.EventBusSubscriber(modid = "brivilia", value = Dist.CLIENT)
public final class CutClient {
    /**
     * Corpses last 80 ticks and fade over the last 20. See corpseAlpha.
     */
    private static final int CORPSE_LIFE = 80;
    private static final int FADE_TICKS = 20;
    /**
     * The victim stays hidden for 86 ticks, which is 6 ticks longer than a corpse lasts.
     */
    private static final int HIDE_TICKS = 86;
    /**
     * A pending cut that is never captured expires after 30 world ticks.
     */
    private static final int PENDING_TICKS = 30;
    /**
     * Older corpses are evicted once 16 exist or when a new one would push the live quad count
     * past QUAD_BUDGET.
     */
    private static final int MAX_CORPSES = 16;
    /**
     * Compared with activeQuads plus the incoming corpse's quad count in both spawn paths, so cap
     * entries, counted in Piece.quadCount, use up the budget too.
     */
    private static final int QUAD_BUDGET = 12_000;
    /**
     * A model split into more groups than this is cut with a single plane instead of part by part.
     */
    private static final int MAX_GROUPS = 16;
    /** Ticks after a cut during which the stumps spurt blood. */
    private static final int SPURT_TICKS = 10;
    /** Floats per baked vertex: position(3) + color(4) + uv(2) + normal(3). */
    private static final int STRIDE = 12;

    /**
     * hit is an offset from the entity's position in world axes: spawn() adds it to the entity
     * position. expires is a world game time.
     */
    private record Pending(int id, UUID uuid, Vec3 hit, Vec3 incoming, Vec3 swipe,
            int hint, int blood, int flags, long expires) {}

    private record PlayerMesh(CutMesh.Split split, List<Material> lower,
            List<Material> upper, boolean overflow, int arms, boolean armsPresent) {}

    /**
     * Texture of the cap faces; the cutout and translucent types built from it are created on the
     * first frame that draws caps.
     */
    private static final ResourceLocation FLESH =
            new ResourceLocation("brivilia", "textures/entity/cut25_flesh.png");

    /** 0 = cutout, 1 = translucent, 2 = emissive eyes layer. */
    private static final int MODE_CUTOUT = 0;
    private static final int MODE_TRANSLUCENT = 1;
    private static final int MODE_EYES = 2;

    /**
     * These numbers index ROLE_NAMES, so both must stay in the same order.
     */
    private static final int ROLE_BODY = 0;
    private static final int ROLE_HEAD = 1;
    private static final int ROLE_ARM = 2;
    private static final int ROLE_LEG = 3;
    private static final int ROLE_LIMB = 4;
    private static final int ROLE_UPPER = 5;
    private static final int ROLE_LOWER = 6;
    /**
     * Read only to build the lastPieceRoles string in spawn.
     */
    private static final String[] ROLE_NAMES = {"body", "head", "arm", "leg", "limb", "upper", "lower"};

    /**
     * There is at most one pending cut per UUID. Any further event for that UUID is ignored while
     * one is pending or while the entity is hidden.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /**
     * Maps a UUID to the world time until which its render is cancelled. An entry stays while that
     * time is not yet past.
     */
    private static final Map<UUID, Long> HIDDEN = new HashMap<>();
    /** Hidden players, kept so a respawned or replaced player entity releases the hide. */
    private static final Map<UUID, Entity> HIDDEN_PLAYERS = new HashMap<>();
    /** The subset of HIDDEN that was hidden by a vaporisation rather than a cut. */
    private static final Set<UUID> VAPOR_HIDDEN = new HashSet<>();
    /**
     * Ordered oldest first: eviction always takes from the head.
     */
    private static final ArrayDeque<Corpse> CORPSES = new ArrayDeque<>();
    /**
     * Keys are compared by identity and kept between frames while their lists are emptied. The map
     * is only cleared once it grows past 64 keys.
     */
    private static final IdentityHashMap<RenderType, ArrayList<Material>> BATCH = new IdentityHashMap<>();
    /**
     * Shared scratch state for the render and tick code. None of these objects may be used by two
     * calls at once.
     */
    private static final Matrix4f BASE_POSE = new Matrix4f();
    /**
     * Together with BASE_POSE, copied from the pose stack once per frame in render and then read
     * by every Piece.prepare in that frame.
     */
    private static final Matrix3f BASE_NORMAL = new Matrix3f();
    private static final Quaternionf SCRATCH_Q = new Quaternionf();
    private static final Vector3f SCRATCH_V = new Vector3f();
    private static final BlockPos.MutableBlockPos SCRATCH_POS = new BlockPos.MutableBlockPos();
    /**
     * Per-class caches of reflective fields, keyed by class identity. An entry, even an empty
     * array, is never removed, so each class is scanned once per session.
     */
    private static final Map<Class<?>, Field[]> PART_FIELDS = new IdentityHashMap<>();
    private static final Map<Class<?>, Field[]> HUMANOID_FIELDS = new IdentityHashMap<>();
    /**
     * Each reflective field is the first declared field of the right type, found on first use.
     */
    private static Field layersField;
    private static Field childrenField;
    private static Field shardNameField;
    /**
     * The child-map scan runs only once. If no field was found, every later call uses the
     * descendant fallback in children().
     */
    private static boolean reflectionScanned;
    /**
     * Built together on the first frame that draws caps and kept afterwards; clear() leaves them
     * set.
     */
    private static RenderType fleshCutout;
    private static RenderType fleshTranslucent;

    /**
     * Held as Object only for an identity check against the current client level. A change,
     * including to null, clears all state.
     */
    private static Object level;
    /**
     * True while the cut chord is reported held to the server. Every change goes through
     * CutNet.setCut, and persist mirrors every value into the persistent data.
     */
    private static boolean held;
    /**
     * Set only for the span of tryCut and tryLimb, so the renders a capture makes re-enter victim
     * and return at once.
     */
    private static boolean capturing;
    /**
     * The two selected modes: set by selectMode and selectBlastMode, sent by syncModes and
     * mirrored by persist; clear() keeps them.
     */
    private static boolean selected;
    private static boolean selectedVapor;
    /**
     * Heat key state from the previous START tick, so a press is seen once, on its rising edge.
     */
    private static boolean heatWasDown;
    private static boolean blastHeld;
    /**
     * False until syncModes has sent both modes. input calls syncModes on every usable START tick
     * while it stays false.
     */
    private static boolean modeSynced;
    /**
     * START ticks since setCut(true) was last sent; input resends it when the count reaches 8
     * while the chord stays held.
     */
    private static int heartbeat;
    /**
     * -1000 lies far enough in the past that a first press never counts as a quick second press.
     */
    private static int lastTap = -1000;
    /** Last persisted mode bits: bit0 = held, bit1 = cut mode, bit2 = vapor. */
    private static int savedFlags = -1;
    /**
     * Must equal the sum of quads over CORPSES. Every removal subtracts the corpse's count.
     */
    private static int activeQuads;

    /**
     * Diagnostic counters. Among them only lastError is read back by this class, in buildLimb.
     */
    public static int acceptedEvents;
    public static int capturedEvents;
    public static int failedCaptures;
    public static int hiddenFrames;
    public static int renderedHalfFrames;
    public static int renderedQuads;
    public static int chordStarts;
    public static int chordStops;
    public static int lastLowerVertices;
    public static int lastUpperVertices;
    public static int lastCrossedQuads;
    public static int lastCapQuads;
    public static float lastPlane;
    public static float lastLowerMaxY;
    public static float lastUpperMinY;
    /** Most recent capture's hit height as a fraction of the entity height. */
    public static float lastCutFraction;
    /** Most recent capture resolved to the head part. */
    public static boolean lastHeadOnly;
    public static boolean lastArmVerticesPresent = true;
    public static int lastRetainedArmVertices;
    public static float lastUpperMinX;
    public static float lastUpperMaxX;
    public static float lastUpperMinZ;
    public static float lastUpperMaxZ;
    /** Distance between the pivots of the first two pieces of the last drawn corpse. */
    public static double lastUpperLowerSeparation;
    public static double lastCorpseAge;
    public static float lastCorpseAlpha;
    public static int vaporEvents;
    public static int vaporHiddenFrames;
    /** The most recent victim a cut corpse was created for. */
    public static UUID lastVictim;
    public static int playerCapturedEvents;
    public static int lastPlayerMaterialCount;
    public static int lastPlayerSkinVertices;
    public static int lastPlayerSuitVertices;
    /** Textures rendered by the most recent player capture. */
    public static List<String> lastPlayerTextures = List.of();
    /**
     * Indexed by Result.part, so every part value must stay in 0..9.
     */
    public static final int[] cutsByPart = new int[10];
    public static int lastPart = -1;
    public static String lastPartName = "";
    public static String lastCutPath = "";
    public static int lastHint = -1;
    public static int lastBloodKind = -1;
    public static boolean lastGore = true;
    public static int lastFlags;
    public static int lastGroupCount;
    public static String lastGroupLabels = "";
    public static int lastPieceCount;
    public static String lastPieceRoles = "";
    /** Quads matched exactly to their source part group. */
    public static int lastMatchedQuads;
    /** Quads assigned to a group by geometry because no exact match existed. */
    public static int lastGeometricQuads;
    /** Connected components among the loose quads. */
    public static int lastLooseComponents;
    public static int lastLooseComponentsToTorso;
    public static int lastCaptureRenders;
    public static long lastCaptureMicros;
    public static int lastMaterialCount;
    public static float lastPlaneNx;
    public static float lastPlaneNy;
    public static float lastPlaneNz;
    public static float lastPlaneD;
    public static String lastError = "";
    public static int corpseEvictions;
    public static int lastFrameBatches;
    public static int lastFrameQuads;
    /** Corpse pieces resting on the ground as of the last tick. */
    public static int restingPieces;
    /** Ticks in which a corpse emitted a bleed spurt. */
    public static int spurtTicks;
    public static int severedRenderFrames;
    /** Corpse pieces created by the limb path. */
    public static int limbPieces;
    public static int failedLimbCaptures;
    public static int lastLimbSlot = -1;
    public static String lastLimbPath = "";
    public static int lastLimbQuads;
    /** Times the strict flag overrode the aim-derived target. */
    public static int strictOverrides;

    /**
     * Cut depth passed to jointPlane for limb cuts; jointPlane limits it further to 10% of the
     * limb's span.
     */
    private static final float LIMB_JOINT_DEPTH = 0.02F;
    /**
     * Area share a loose component's best group needs in order to keep it; see assign().
     */
    private static final float LOOSE_MAJORITY = 0.70F;
    /**
     * Quad count from the latest drawPass call, read right after each call.
     */
    private static int passQuads;

    private CutClient() {}

    public static int limbStates() {
        return LimbClient.states();
    }

    public static boolean capturing() {
        return capturing;
    }

    public static int activeQuads() {
        return activeQuads;
    }

    /**
     * Recounted on every call by walking all corpses.
     */
    public static int activePieces() {
        int n = 0;
        for (Corpse c : CORPSES) n += c.pieces.length;
        return n;
    }

    /**
     * Queues one cut for the entity with this numeric id and UUID. The cut runs later, when victim
     * sees that entity render or, for players, in the END tick, and it expires after
     * PENDING_TICKS. A non-finite vector, a null UUID or a missing level rejects the event before
     * any state changes.
     */
    public static void accept(int id, UUID uuid, Vec3 hitLocal, Vec3 incoming, Vec3 swipe,
            int hint, int bloodKind, int flags) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || uuid == null
                || !finite(hitLocal) || !finite(incoming) || !finite(swipe)) return;
        // Runs before the duplicate check, so entries left from an earlier level are cleared
        // instead of blocking this UUID.
        synchronize();
        if (HIDDEN.containsKey(uuid) || PENDING.containsKey(uuid)) return;
        // The hit is clamped into a box around the body, x and z to -8..8 and y to -2..16, so (12,
        // 20, -1) becomes (8, 16, -1).
        Vec3 hit = new Vec3(
                Mth.m_14008_(hitLocal.f_82479_, -8.0, 8.0),
                Mth.m_14008_(hitLocal.f_82480_, -2.0, 16.0),
                Mth.m_14008_(hitLocal.f_82481_, -8.0, 8.0));
        // An incoming direction of near-zero length defaults to +Z.
        Vec3 dir = incoming.m_82556_() < 1.0E-8 ? new Vec3(0.0, 0.0, 1.0) : incoming.m_82541_();
        // A missing swipe becomes the horizontal perpendicular (-z, 0, x) of the direction.
        // Example: dir (0, 0, 1) gives (-1, 0, 0).
        Vec3 sweep = swipe.m_82556_() < 1.0E-8 ? new Vec3(-dir.f_82481_, 0.0, dir.f_82479_) : swipe.m_82541_();
        // Hints outside 0..9 become 0, which matches no group in pick().
        int part = hint >= 0 && hint < 10 ? hint : 0;
        // Blood kind is limited to 0..10.
        int kind = Math.max(0, Math.min(10, bloodKind));
        // Expires PENDING_TICKS after the current time; input drops the entry on the first END
        // tick whose time is past that value.
        PENDING.put(uuid, new Pending(id, uuid, hit, dir, sweep, part, kind, flags,
                mc.f_91073_.m_46467_() + PENDING_TICKS));
        acceptedEvents++;
    }

    /**
     * Builds a full event from a height fraction: the hit sits on the body's near face at fraction
     * × height, with the fraction clamped to 0.12..0.95. Example: fraction 0.5 on a 1.8-tall
     * entity gives y 0.9, and fraction 0.05 is raised to 0.12, giving y 0.216. The UUID and swipe
     * checks are left to the delegate.
     */
    public static void accept(int id, UUID uuid, float fraction, Vec3 incoming, Vec3 swipe, int bloodKind) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !Float.isFinite(fraction) || !finite(incoming)) return;
        Entity entity = mc.f_91073_.m_6815_(id);
        // Without a live entity, a 1.8 by 0.6 body is assumed.
        double height = entity != null ? entity.m_20206_() : 1.8;
        double width = entity != null ? entity.m_20205_() : 0.6;
        Vec3 dir = incoming.m_82556_() < 1.0E-8 ? new Vec3(0.0, 0.0, 1.0) : incoming.m_82541_();
        // The hit sits half a width back against the incoming direction, on the side facing the
        // shooter. Example: dir (0, 0, 1) and width 0.6 give z = -0.3.
        Vec3 hit = new Vec3(-dir.f_82479_ * width * 0.5, Mth.m_14036_(fraction, 0.12F, 0.95F) * height,
                -dir.f_82481_ * width * 0.5);
        // Hint 1 above 70% of the height, otherwise 0. Flags are always 2.
        accept(id, uuid, hit, dir, swipe, fraction > 0.7F ? 1 : 0, bloodKind, 2);
    }

    public static boolean selectedCut() {
        return selected;
    }

    public static boolean selectedBlastVapor() {
        return selectedVapor;
    }

    public static void selectMode(boolean cut) {
        selected = cut;
        selectionChanged();
    }

    public static void selectBlastMode(boolean vapor) {
        selectedVapor = vapor;
        selectionChanged();
    }

    /** Either mode change drops a held cut, resets the tap state and resyncs the modes. */
    private static void selectionChanged() {
        // A held cut is released on the server before the mode changes.
        if (held) {
            CutNet.setCut(false);
            held = false;
        }
        // Forgetting the last tap means the first press after a mode change never pairs with a
        // press made before it.
        lastTap = -1000;
        // Cleared before syncModes, so a send refused now is retried by input on a later START
        // tick.
        modeSynced = false;
        syncModes();
    }

    /** Send both selected modes to the server while the player can use them. */
    private static void syncModes() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a local player nothing is persisted or sent, and modeSynced keeps its current
        // value.
        if (mc.f_91074_ == null) return;
        persist(mc.f_91074_);
        // Persisting happens regardless. The modes are only sent while the player is alive, suited
        // and not in a combo; otherwise modeSynced stays false and input() retries on a later
        // tick.
        if (!mc.f_91074_.m_6084_() || !ClientPowers.suited(mc.f_91074_)) return;
        if (!ComboClient.active(mc.f_91074_)) {
            CutNet.selectMode(selected);
            CutNet.setBlastMode(selectedVapor);
            modeSynced = true;
        }
    }

    /** Mirror the modes into the player's persistent data when they change. */
    private static void persist(LocalPlayer player) {
        // Example: held, cut mode on and vapor off gives 1 | 2 = 3.
        int flags = (held ? 1 : 0) | (selected ? 2 : 0) | (selectedVapor ? 4 : 0);
        // Also written when the data lacks the key, so a fresh data tag gets all three entries.
        if (flags != savedFlags || !player.getPersistentData().m_128441_("sr_laser26_cut")) {
            savedFlags = flags;
            // The held flag and both modes are each written under their own key, but only the
            // cut-mode key is tested for presence above.
            player.getPersistentData().m_128379_("sr_cut25", held);
            player.getPersistentData().m_128379_("sr_laser26_cut", selected);
            player.getPersistentData().m_128379_("sr_laser26_vapor", selectedVapor);
        }
    }

    /** Accept a vapor event: a pending cut for the same entity is dropped and the
     *  entity is hidden while it dissolves. Players are never vaporised here. */
    public static void vapor(int id, UUID uuid, Vec3 position, float width, float height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || uuid == null || !finite(position)
                || !Float.isFinite(width) || !Float.isFinite(height)) return;
        synchronize();
        // Unlike accept, a pending cut for the UUID does not block a vapor event; once the effect
        // starts, the vapor replaces the cut.
        if (HIDDEN.containsKey(uuid)) return;
        Entity entity = mc.f_91073_.m_6815_(id);
        // An entity that exists must carry the same UUID and must not be a player. An entity that
        // is not loaded does not stop the event.
        if (entity != null && (!entity.m_20148_().equals(uuid) || entity instanceof Player)) return;
        // Width is bounded to 0.1..8 and height to 0.1..12. If the effect is refused, nothing is
        // hidden and a pending cut is kept.
        if (!BloodFx.vapor(position, Math.max(0.1F, Math.min(8.0F, width)),
                Math.max(0.1F, Math.min(12.0F, height)))) {
            return;
        }
        PENDING.remove(uuid);
        // A vaporised entity is hidden for 32 ticks.
        HIDDEN.put(uuid, mc.f_91073_.m_46467_() + 32L);
        VAPOR_HIDDEN.add(uuid);
        vaporEvents++;
    }

    public static int activeCount() {
        return CORPSES.size();
    }

    public static boolean inputActive() {
        return held;
    }

    public static boolean hidden(UUID uuid) {
        return HIDDEN.containsKey(uuid);
    }

    /**
     * A null vector counts as not finite, so callers need no separate null test.
     */
    private static boolean finite(Vec3 value) {
        return value != null
                && Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_)
                && Double.isFinite(value.f_82481_);
    }

    private static void synchronize() {
        Minecraft mc = Minecraft.m_91087_();
        // Compared by identity. On the first event after a level loads, level still holds the old
        // value or null, so everything is cleared once before the new level is stored.
        if (level != mc.f_91073_) {
            // clear() runs before the new level is stored, so nothing from the old level survives
            // the switch.
            clear();
            level = mc.f_91073_;
        }
    }

    /**
     * Drops every pending, hidden and corpse entry, the effects in BloodFx and LimbClient, and the
     * key chord state. The selected modes, the cached reflective fields and the flesh types are
     * kept.
     */
    public static void clear() {
        PENDING.clear();
        HIDDEN.clear();
        HIDDEN_PLAYERS.clear();
        VAPOR_HIDDEN.clear();
        CORPSES.clear();
        BATCH.clear();
        // The corpses are gone, so the quad total restarts at zero to keep matching them.
        activeQuads = 0;
        held = false;
        heartbeat = 0;
        modeSynced = false;
        blastHeld = false;
        heatWasDown = false;
        lastTap = -1000;
        // Resetting savedFlags makes the persist() below write held = false unconditionally.
        savedFlags = -1;
        BloodFx.clear();
        LimbClient.clear();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) persist(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        synchronize();
        // usable needs every listed condition. When one fails, want below turns false, so a held
        // cut is released on the same tick and the tap state is reset.
        boolean usable = mc.f_91073_ != null && mc.f_91074_ != null && mc.f_91080_ == null
                && !mc.m_91104_() && mc.f_91074_.m_6084_() && ClientPowers.suited(mc.f_91074_)
                && !ComboClient.active(mc.f_91074_);
        // heat is forced false while unusable, so leaving the usable state acts as a key release.
        boolean heat = usable && ClientEvents.HEAT.m_90857_();

        if (event.phase == TickEvent.Phase.START) {
            // A mode send refused earlier is retried on every usable START tick until it goes
            // through.
            if (usable && !modeSynced) syncModes();

            // A quick second press of the heat key marks the blast as held.
            if (!usable) {
                lastTap = -1000;
                blastHeld = false;
            } else if (heat && !heatWasDown) {
                // A second press 1 to 7 ticks after the last one counts as held. Example: presses
                // at ticks 100 and 105 give 5, which counts; at 108 the gap is 8, which does not.
                int elapsed = mc.f_91074_.f_19797_ - lastTap;
                blastHeld = elapsed > 0 && elapsed <= 7;
                // While the blast type is selected the press is not recorded, so no double tap can
                // follow it.
                lastTap = LaserType.selectedBlast() ? -1000 : mc.f_91074_.f_19797_;
            }
            // Releasing the key ends a held blast at once, even without a second press.
            if (!heat) blastHeld = false;
            // Stored after both uses, so the next tick sees this tick's state as the previous one.
            heatWasDown = heat;
            // The cut is held only with cut mode selected, the heat key down and the blast type
            // not selected.
            boolean want = usable && selected && heat && !LaserType.selectedBlast();

            // A change is sent at once and restarts the heartbeat; chordStarts and chordStops
            // count the two edges.
            if (want != held) {
                held = want;
                CutNet.setCut(want);
                if (want) chordStarts++; else chordStops++;
                heartbeat = 0;
            } else if (held && ++heartbeat >= 8) {
                CutNet.setCut(true);
                heartbeat = 0;
            }
            // persist writes only when the flag bits differ or the key is missing, so calling it
            // every tick costs little.
            if (mc.f_91074_ != null) persist(mc.f_91074_);
        }

        // The world-side work below runs only in the END phase and never while paused.
        if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.m_91104_()) return;
        // Players are captured here, in the tick; other entities are captured from their render
        // event.
        capturePendingPlayers();
        // now is read once and used for every expiry and age below, so all of them agree within
        // this tick.
        long now = mc.f_91073_.m_46467_();
        // A pending cut survives the tick in which its expiry time is reached.
        if (!PENDING.isEmpty()) PENDING.values().removeIf(p -> p.expires < now);
        if (!HIDDEN.isEmpty()) {
            // A hide ends on the first END tick whose time is past its stored value: a cut spawned
            // at time 100 stays hidden through 186 and shows again at 187.
            HIDDEN.values().removeIf(until -> until < now);
            HIDDEN_PLAYERS.entrySet().removeIf(entry -> {
                // The lookup uses the stored entity's numeric id; a missing entity leaves the hide
                // to run out on time.
                Entity current = mc.f_91073_.m_6815_(entry.getValue().m_19879_());
                // The same UUID on a different entity object means the tracked player was
                // replaced, so its hide ends.
                if (current != null && current != entry.getValue() && current.m_20148_().equals(entry.getKey())) {
                    HIDDEN.remove(entry.getKey());
                }
                // A player entry is kept exactly as long as its UUID is still in HIDDEN.
                return !HIDDEN.containsKey(entry.getKey());
            });
            // Keeps VAPOR_HIDDEN a subset of HIDDEN.
            VAPOR_HIDDEN.removeIf(id -> !HIDDEN.containsKey(id));
        } else {
            // With nothing hidden, both dependent collections are emptied outright.
            HIDDEN_PLAYERS.clear();
            VAPOR_HIDDEN.clear();
        }
        int resting = 0;
        Iterator<Corpse> iterator = CORPSES.iterator();
        while (iterator.hasNext()) {
            Corpse corpse = iterator.next();
            // Whole ticks since the corpse spawned. The corpse is removed once its age reaches
            // CORPSE_LIFE, the tick its fade reaches zero.
            long age = now - corpse.at;
            if (age >= CORPSE_LIFE) {
                activeQuads -= corpse.quads;
                iterator.remove();
                continue;
            }
            for (Piece piece : corpse.pieces) {
                // Pieces move before the spurts, so each spurt starts from the stump's position
                // after this tick's motion and rotation.
                piece.tick(mc.f_91073_, age);
                if (piece.resting) resting++;
            }
            // Stumps spurt only during the first SPURT_TICKS ticks, and only with gore enabled.
            if (age < SPURT_TICKS && corpse.gore) corpse.spurt(age);
        }
        // Rebuilt every tick, counting only corpses still alive.
        restingPieces = resting;
        // Drops are ticked last, so spurts emitted this tick already take their first step.
        BloodFx.tick();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void victim(RenderLivingEvent.Pre<?, ?> event) {
        // capture() renders this entity again, and that render can re-enter this handler. The flag
        // returns early so the capture render is neither cancelled nor cut a second time.
        if (capturing) return;
        synchronize();
        LivingEntity entity = event.getEntity();
        UUID uuid = entity.m_20148_();
        // A different entity object under a hidden player's UUID means the player was
        // replaced (e.g. respawned), so it is shown again.
        if (entity instanceof Player && HIDDEN_PLAYERS.containsKey(uuid)
                && HIDDEN_PLAYERS.get(uuid) != entity) {
            HIDDEN.remove(uuid);
            HIDDEN_PLAYERS.remove(uuid);
        }
        // Hidden entities are cancelled before any limb or pending work, so a hidden entity's
        // queued cuts wait or run out.
        if (HIDDEN.containsKey(uuid)) {
            event.setCanceled(true);
            hiddenFrames++;
            if (VAPOR_HIDDEN.contains(uuid)) vaporHiddenFrames++;
            return;
        }
        // Limb cuts never cancel this render; only a successful full cut below does.
        if (LimbClient.hasPending(entity)) {
            processLimbs(event.getRenderer(), entity, event.getPartialTick(),
                    event.getPackedLight());
        }
        if (PENDING.isEmpty()) return;
        Pending pending = PENDING.get(uuid);
        // A pending cut applies only when both the UUID and the numeric entity id match. An id
        // reused by another entity does not trigger it.
        if (pending == null || pending.id != entity.m_19879_()) return;
        PENDING.remove(uuid);
        // The pending entry is removed before the attempt, so a failed capture is never retried
        // for this event.
        if (tryCut(event.getRenderer(), entity, event.getPartialTick(), event.getPackedLight(), pending)) {
            event.setCanceled(true); // the whole mesh is replaced by the corpse pieces
            hiddenFrames++;
        }
    }

    /**
     * Player cuts are handled in the END tick instead of waiting for a render, and are captured at
     * partial tick 1.0. Entries whose id does not resolve to a client player with the matching
     * UUID stay queued for victim or expiry.
     */
    private static void capturePendingPlayers() {
        if (PENDING.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        Iterator<Pending> iterator = PENDING.values().iterator();
        // Due entries are removed from PENDING while iterating and processed afterwards, so a
        // failed player capture is not retried.
        List<Pending> due = null;
        while (iterator.hasNext()) {
            Pending pending = iterator.next();
            Entity entity = mc.f_91073_.m_6815_(pending.id);
            if (!(entity instanceof AbstractClientPlayer player)
                    || !player.m_20148_().equals(pending.uuid)) continue;
            iterator.remove();
            if (due == null) due = new ArrayList<>(2);
            due.add(pending);
        }
        if (due == null) return;
        for (Pending pending : due) {
            // The entity is looked up again because the first loop kept only the Pending records.
            Entity entity = mc.f_91073_.m_6815_(pending.id);
            if (entity instanceof AbstractClientPlayer player) {
                EntityRenderer<?> renderer = dispatcher.m_114382_(player);
                // Only a LivingEntityRenderer can be captured; with any other renderer the entry,
                // already removed, is dropped.
                if (renderer instanceof LivingEntityRenderer<?, ?> living) {
                    // Players are captured with partial tick 1.0.
                    tryCut(living, player, 1.0F, dispatcher.m_114394_(player, 1.0F), pending);
                }
            }
        }
    }

    /**
     * Dragons, withers and entities for which m_20145_ holds are never cut; the caller then lets
     * the normal render go ahead.
     */
    private static boolean tryCut(LivingEntityRenderer<?, ?> renderer, LivingEntity entity, float partial, int light,
            Pending pending) {
        if (entity instanceof EnderDragon || entity instanceof WitherBoss || entity.m_20145_()) return false;
        long start = System.nanoTime();
        // One attempt's diagnostics are reset first, so a failure reports only its own error and
        // render count.
        lastCaptureRenders = 0;
        lastError = "";
        Result result = null;
        // The fields saved as oldDeathTime and oldHurtTime are zeroed only for the capture. They
        // are restored in finally, together with any swapped equipment, even when build throws.
        int oldDeathTime = entity.f_20919_;
        int oldHurtTime = entity.f_20916_;
        // Saved before deciding whether to swap; the restore in finally puts back exactly these
        // stack objects.
        ItemStack chest = entity.m_6844_(EquipmentSlot.CHEST);
        ItemStack legs = entity.m_6844_(EquipmentSlot.LEGS);
        ItemStack feet = entity.m_6844_(EquipmentSlot.FEET);
        // Players are captured wearing the complete suit; their own equipment is restored afterwards.
        boolean forceSuit = entity instanceof Player && SuitPieces.mask(entity) != 7;
        capturing = true;
        try {
            entity.f_20919_ = 0;
            entity.f_20916_ = 0;
            if (forceSuit) {
                // Only chest, legs and feet are replaced; the head slot keeps whatever the player
                // wears.
                entity.m_8061_(EquipmentSlot.CHEST, new ItemStack(BriviLia.SOLAR_SUIT.get()));
                entity.m_8061_(EquipmentSlot.LEGS, new ItemStack(BriviLia.SOLAR_SUIT_LEGS.get()));
                entity.m_8061_(EquipmentSlot.FEET, new ItemStack(BriviLia.SOLAR_SUIT_BOOTS.get()));
            }
            result = build(renderer, entity, partial, light, pending);
        } catch (RuntimeException exception) {
            // Only RuntimeException is caught; its text stays in lastError and the attempt counts
            // as failed.
            lastError = exception.toString();
            result = null;
        } finally {
            if (forceSuit) {
                entity.m_8061_(EquipmentSlot.CHEST, chest);
                entity.m_8061_(EquipmentSlot.LEGS, legs);
                entity.m_8061_(EquipmentSlot.FEET, feet);
            }
            entity.f_20919_ = oldDeathTime;
            entity.f_20916_ = oldHurtTime;
            // The flag is cleared last, after equipment and both saved fields are back, so the
            // victim handler ignores every render made during the swap.
            capturing = false;
        }
        // The timing covers the swap, the build and the restore, but not spawn.
        lastCaptureMicros = (System.nanoTime() - start) / 1_000L;
        if (result == null) {
            failedCaptures++;
            return false;
        }
        // spawn runs after the equipment and both fields are restored, so the corpse keeps the
        // geometry captured during the swap while the live entity is back to normal.
        spawn(entity, partial, pending, result);
        return true;
    }

    /**
     * Renders the entity fully once into a new Capture that acts as the buffer source; the raw
     * renderer type lets any living entity be passed. Each call adds one render to
     * lastCaptureRenders, and grouped cuts make one more call per group.
     */
    private static CutMesh.Capture capture(LivingEntityRenderer renderer, LivingEntity entity, float partial, int light) {
        CutMesh.Capture capture = new CutMesh.Capture(true);
        // A fresh PoseStack is used, so the vertices are captured relative to the entity's
        // position.
        renderer.m_7392_(entity, entity.m_146908_(), partial, new PoseStack(), capture, light);
        lastCaptureRenders++;
        return capture;
    }

    /** Cut every pending limb of the entity, falling back to the blood burst alone
     *  when no corpse piece could be built. */
    private static void processLimbs(LivingEntityRenderer<?, ?> renderer, LivingEntity entity,
            float partial, int light) {
        // No limb state for the entity means nothing is queued.
        LimbClient.Limbs rec = LimbClient.state(entity);
        if (rec == null) return;
        // Every queued limb is handled within this one render call. Each entry is removed before
        // its attempt, so a failure is not retried.
        while (!rec.pending.isEmpty()) {
            LimbClient.Pending pending = rec.pending.remove(0);
            // The slot is published only for the duration of the attempt and reset in finally.
            LimbClient.cutting = pending.slot();
            boolean spawned;
            try {
                spawned = tryLimb(renderer, entity, partial, light, rec, pending);
            } finally {
                LimbClient.cutting = -1;
            }
            // The slot's reveal bit is cleared whether or not a piece was built.
            rec.reveal &= ~Limb.bit(pending.slot());
            // Without a piece, only the blood burst is shown, at the hit point.
            if (!spawned) {
                // Gore needs the config switch on and flag bit 8 clear, the same rule that
                // spawnLimb and spawn use.
                boolean gore = Config.cutGore() && (pending.flags() & 8) == 0;
                BloodFx.cut(entity.m_20318_(partial).m_82549_(pending.hit()), pending.incoming(),
                        pending.swipe(), Math.max(0.25F, entity.m_20205_() * 0.5F),
                        pending.blood(), gore);
            }
            // The jet starts for every processed slot, whether or not a corpse piece was built.
            LimbClient.startJet(rec, pending.slot());
        }
    }

    private static boolean tryLimb(LivingEntityRenderer<?, ?> renderer, LivingEntity entity,
            float partial, int light, LimbClient.Limbs rec, LimbClient.Pending pending) {
        // Entities for which m_20145_ holds are refused outright, as in tryCut, but the dragon and
        // wither checks do not apply here.
        if (entity.m_20145_()) {
            failedLimbCaptures++;
            return false;
        }
        long start = System.nanoTime();
        lastCaptureRenders = 0;
        lastError = "";
        Result result = null;
        // The same save, zeroing and restore of the two fields as in tryCut, without the equipment
        // swap.
        int oldDeathTime = entity.f_20919_;
        int oldHurtTime = entity.f_20916_;
        capturing = true;
        try {
            entity.f_20919_ = 0;
            entity.f_20916_ = 0;
            result = buildLimb(renderer, entity, partial, light, pending);
        } catch (RuntimeException exception) {
            // The limb prefix separates these errors from full-cut errors in lastError.
            lastError = "limb: " + exception;
            result = null;
        } finally {
            entity.f_20919_ = oldDeathTime;
            entity.f_20916_ = oldHurtTime;
            capturing = false;
        }
        lastCaptureMicros = (System.nanoTime() - start) / 1_000L;
        if (result == null) {
            failedLimbCaptures++;
            return false;
        }
        spawnLimb(entity, partial, pending, result);
        return true;
    }

    private static Result buildLimb(LivingEntityRenderer<?, ?> renderer, LivingEntity entity,
            float partial, int light, LimbClient.Pending pending) {
        // The two fields mixed by the partial tick give the yaw the Frame takes, so group bounds
        // are measured in the body's own axes rather than world axes.
        Frame frame = new Frame(Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_));
        EntityModel<?> model = renderer.m_7200_();
        boolean humanoid = model instanceof HumanoidModel<?>;
        // Groups are discovered before the capture, and assign below fills them from one isolated
        // render per group.
        List<Group> groups = discover(renderer, model);
        CutMesh.Capture whole = capture(renderer, entity, partial, light);
        Map<RenderType, List<CutMesh.Vertex[]>> all = materials(renderer, entity, whole);
        if (all == null) return null;
        // Fewer than 2 groups, or more than MAX_GROUPS, gives no limb piece.
        if (groups.size() < 2 || groups.size() > MAX_GROUPS
                || !assign(renderer, entity, partial, light, groups, all, frame)) {
            if (lastError.isEmpty()) lastError = "limb: no parts";
            return null;
        }
        int slot = pending.slot();
        Group limb = null;
        if (humanoid) {
            // Humanoid groups keep the labels discover gave them, so the limb is the first group
            // whose label equals Limb.slotHint(slot).
            int label = Limb.slotHint(slot);
            for (Group g : groups) {
                if (g.label == label) {
                    limb = g;
                    break;
                }
            }
        } else {
            // Non-humanoid: the limb is the group containing one of the slot's root parts.
            for (ModelPart root : LimbClient.limbRoots(renderer, entity, slot)) {
                for (Group g : groups) {
                    if (g.parts.contains(root)) {
                        limb = g;
                        break;
                    }
                }
                if (limb != null) break;
            }
        }
        // No matching group fails the limb cut and names the slot in lastError.
        if (limb == null) {
            lastError = "limb not found: " + Limb.slotName(slot);
            return null;
        }
        // On non-humanoid models, or when the limb is the torso itself, the largest other group
        // stands in for the torso.
        Group torso = humanoid ? torso(groups) : null;
        if (torso == null || torso == limb) {
            // The largest group other than the limb wins by volume(), whose 0.02 floor per extent
            // lets flat groups compete.
            float best = -1.0F;
            for (Group group : groups) {
                if (group == limb) continue;
                if (group.volume() > best) {
                    best = group.volume();
                    torso = group;
                }
            }
        }
        // Split the limb at its joint with the torso; the part beyond the plane is kept.
        CutMesh.Plane plane = torso == null ? null
                : jointPlane(limb, torso, null, frame, LIMB_JOINT_DEPTH, Limb.isLeg(slot));
        // upper collects, per render type, the part of the limb beyond the joint plane, and
        // upperCaps the cap faces on that side.
        Map<RenderType, List<CutMesh.Vertex[]>> upper = new LinkedHashMap<>();
        List<CutMesh.Vertex[]> upperCaps = new ArrayList<>();
        int crossed = 0;
        if (plane != null) {
            for (Map.Entry<RenderType, List<CutMesh.Vertex[]>> entry : limb.quads.entrySet()) {
                CutMesh.Split split = CutMesh.split(entry.getValue(), plane, 1.0F, 1.0F, 1.0F);
                crossed += split.crossedQuads();
                add(upper, entry.getKey(), split.upper().quads());
                upperCaps.addAll(split.upper().caps());
            }
            // Fewer than 3 quads beyond the joint means the limb is kept whole.
            if (count(upper) < 3) {
                plane = null; // too little beyond the joint: the limb goes whole
                upper.clear();
                upperCaps.clear();
            }
        }
        // With no plane, whether none was found or it left too little beyond the joint, the whole
        // limb becomes the piece.
        if (plane == null) merge(upper, limb.quads);
        // Even a whole limb needs at least 2 quads to make a piece.
        if (count(upper) < 2) {
            lastError = "limb too small";
            return null;
        }
        // part is the slot's hint value, which later indexes cutsByPart; path records whether the
        // limb was cut at the joint or taken whole.
        Result result = new Result(Limb.slotHint(slot), plane != null ? "limb" : "limb-whole", plane, crossed);
        // A limb result has exactly one spec; spawnLimb reads only specs.get(0).
        result.add(new Spec(Limb.isArm(slot) ? ROLE_ARM : ROLE_LEG, upper, upperCaps));
        if (torso != null) { // launch away from the torso
            // The launch direction runs from the torso to the limb in the body's horizontal plane.
            result.outward = frame.toWorldDirection(
                    limb.center(0) - torso.center(0), 0.0F, limb.center(2) - torso.center(2));
        }
        return result;
    }

    private static void spawnLimb(LivingEntity entity, float partial, LimbClient.Pending pending, Result result) {
        Minecraft mc = Minecraft.m_91087_();
        // now marks the corpse's birth; input counts its age from this value.
        long now = mc.f_91073_.m_46467_();
        Vec3 origin = entity.m_20318_(partial);
        boolean gore = Config.cutGore() && (pending.flags() & 8) == 0;
        // Cap tint and glow are decided once, from the limb event's blood kind and the gore rule.
        float[] tint = BloodFx.capColor(pending.blood(), gore);
        boolean glow = gore && BloodFx.glows(pending.blood());
        Spec spec = result.specs.get(0);
        List<CutMesh.Vertex[]> quadList = new ArrayList<>();
        for (List<CutMesh.Vertex[]> list : spec.quads().values()) quadList.addAll(list);
        CutMesh.Half half = CutMesh.half(quadList, spec.caps());
        Piece piece = new Piece(spec, half, origin, tint, glow);
        // Light is sampled at the piece pivot in world space; the pivot is relative to origin,
        // hence the sum.
        SCRATCH_POS.m_122169_(origin.f_82479_ + piece.pivotX, origin.f_82480_ + piece.pivotY,
                origin.f_82481_ + piece.pivotZ);
        piece.light = LevelRenderer.m_109541_(mc.f_91073_, SCRATCH_POS);
        Vec3 incoming = pending.incoming();
        // The swipe is flattened to horizontal. If little is left, the horizontal perpendicular of
        // the incoming direction is used, and +x if that is empty too. Example: swipe (0, 1, 0)
        // with incoming (0, 0, 1) gives sweep (-1, 0, 0).
        Vec3 sweep = new Vec3(pending.swipe().f_82479_, 0.0, pending.swipe().f_82481_);
        if (sweep.m_82556_() < 0.01) sweep = new Vec3(-incoming.f_82481_, 0.0, incoming.f_82479_);
        sweep = sweep.m_82556_() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : sweep.m_82541_();
        // outward is buildLimb's torso-to-limb direction with its y dropped; when it is missing or
        // too short, the sweep takes its place.
        Vec3 outward = result.outward == null ? Vec3.f_82478_
                : new Vec3(result.outward[0], 0.0, result.outward[2]);
        outward = outward.m_82556_() < 0.0001 ? sweep : outward.m_82541_();
        // extent is the largest side of the piece's bounds, at least 0.05, and it sets how fast
        // the piece spins.
        float extent = Math.max(0.05F, Math.max(half.maxX() - half.minX(),
                Math.max(half.maxY() - half.minY(), half.maxZ() - half.minZ())));
        // Example: an arm 0.7 long gives 0.35 / 0.7 = 0.5, raised to the 0.6 floor.
        float scale = Mth.m_14036_(0.35F / extent, 0.6F, 1.6F);
        // Crossing the horizontal outward direction with up gives a horizontal axis across the
        // throw, so the piece tumbles end over end along its path.
        Vec3 spinAxis = outward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (spinAxis.m_82556_() < 0.0001) spinAxis = incoming.m_82537_(new Vec3(0.0, 1.0, 0.0));
        // spread lies between -0.15 and 0.15 and is fixed per piece by hashJitter, so pieces with
        // different pivots tumble a little differently.
        double spread = (piece.hashJitter - 0.5) * 0.3;
        if (spec.role() == ROLE_ARM) {
            // An arm flies harder and tumbles more than a leg.
            piece.launch(outward.m_82490_(0.14).m_82549_(incoming.m_82490_(0.06)).m_82520_(0.0, 0.1, 0.0),
                    spinAxis.m_82549_(incoming.m_82490_(spread)), 0.22F * scale, 0, 1_000.0F);
        } else {
            piece.launch(outward.m_82490_(0.07).m_82549_(incoming.m_82490_(0.03)).m_82520_(0.0, 0.05, 0.0),
                    spinAxis, 0.14F * scale, 0, 1_000.0F);
        }
        // The queue drains from the oldest end until both limits fit. Once it is empty, a corpse
        // larger than the budget is still added.
        while (!CORPSES.isEmpty() && (CORPSES.size() >= MAX_CORPSES || activeQuads + piece.quadCount > QUAD_BUDGET)) {
            Corpse old = CORPSES.pollFirst();
            activeQuads -= old.quads;
            corpseEvictions++;
        }
        // A limb corpse holds its single piece and counts only that piece's quads.
        CORPSES.addLast(new Corpse(entity.m_20148_(), new Piece[]{piece}, now,
                pending.blood(), gore, piece.quadCount));
        activeQuads += piece.quadCount;

        // The burst starts at the cut face when the piece has one, otherwise at the recorded hit
        // on the body.
        Vec3 burstAt = piece.hasStump
                ? origin.m_82520_(piece.stumpX, piece.stumpY, piece.stumpZ) : origin.m_82549_(pending.hit());
        // Here the burst size is half the entity width, kept within 0.25..0.6.
        BloodFx.cut(burstAt, incoming, pending.swipe(), Math.max(0.25F, Math.min(0.6F, entity.m_20205_() * 0.5F)),
                pending.blood(), gore);

        limbPieces++;
        cutsByPart[result.part]++;
        lastLimbSlot = pending.slot();
        lastLimbPath = result.path;
        lastLimbQuads = piece.quadCount;
        lastBloodKind = pending.blood();
        lastGore = gore;
    }

    /**
     * Tries the cut strategies in order and returns the first that yields pieces: detaching the
     * hit group, a torso cut on humanoids, a plane over the grouped quads, and finally a plane
     * over every captured quad. It returns null when the capture is unusable or the last plane cut
     * leaves too little on one side.
     */
    private static Result build(LivingEntityRenderer<?, ?> renderer, LivingEntity entity, float partial, int light,
            Pending pending) {
        Frame frame = new Frame(Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_));
        List<Group> groups = discover(renderer, renderer.m_7200_());
        boolean humanoid = renderer.m_7200_() instanceof HumanoidModel<?>;
        CutMesh.Capture whole = capture(renderer, entity, partial, light);
        Map<RenderType, List<CutMesh.Vertex[]>> all = materials(renderer, entity, whole);
        if (all == null) return null;
        // hit and incoming are in world axes relative to the entity position; frame converts them
        // to body space for the group tests below.
        Vec3 hit = pending.hit;
        Vec3 incoming = pending.incoming;
        if (groups.size() < 2 || groups.size() > MAX_GROUPS
                || !assign(renderer, entity, partial, light, groups, all, frame)) {
            // Any failure to split into groups falls back to one plane over every captured quad.
            return planeCut(all, null, null, frame, pending, "fallback-plane");
        }
        // Humanoid groups are labelled by discover(); other models are labelled by their layout.
        if (!humanoid) classify(groups, entity.m_20206_());
        lastGroupCount = groups.size();
        StringBuilder labels = new StringBuilder();
        // Diagnostics only: the group labels joined by commas through CutNet.partName.
        for (Group group : groups) labels.append(labels.isEmpty() ? "" : ",").append(CutNet.partName(group.label));
        lastGroupLabels = labels.toString();
        // For humanoids the body group carries label 6, the value of ROLE_LOWER. torso is null
        // only when that group matched no quads and assign dropped it.
        Group torso = torso(groups);
        // The ray starts three units back along the incoming direction from the hit, in body
        // space.
        float[] origin = frame.point(
                hit.f_82479_ - incoming.f_82479_ * 3.0, hit.f_82480_ - incoming.f_82480_ * 3.0,
                hit.f_82481_ - incoming.f_82481_ * 3.0);
        // Directions use the same rotation as points, since Frame.direction is point under another
        // name.
        float[] direction = frame.direction(incoming.f_82479_, incoming.f_82480_, incoming.f_82481_);
        float[] entry = new float[3];
        // pick chooses the group and writes the body-space entry point into entry.
        Group group = pick(groups, origin, direction, pending.hint,
                frame.point(hit.f_82479_, hit.f_82480_, hit.f_82481_), entry);
        // A tiny hit group is not a meaningful target; cut the torso instead.
        if (group != null && group.largestExtent() < 0.14F) group = torso;
        // With the strict flag, a lethal hint on a limb retargets the head (for a head
        // hint) or otherwise the torso.
        if ((pending.flags & 0x10) != 0
                && group != null && limbLabel(group.label) && lethalHint(pending.hint)) {
            Group strict = null;
            // Only hint 1 looks for the head group; the other lethal hints, and hint 1 when no
            // head group exists, fall back to the torso.
            if (pending.hint == 1) {
                for (Group g : groups) if (g.label == 1) { strict = g; break; }
            }
            if (strict == null) strict = torso;
            if (strict != null && strict != group) {
                group = strict;
                // Re-derive the entry point on the overriding group.
                enter(strict, origin, direction, frame.point(hit.f_82479_, hit.f_82480_, hit.f_82481_), entry);
                strictOverrides++;
            }
        }
        // Label 6 is the torso; the torso and a missing group skip detaching.
        if (group != null && group != torso && group.label != 6) {
            // detach returns null when too little would fly off or stay behind, which lets the
            // torso and plane strategies try next.
            Result detached = detach(groups, group, torso, entry, frame, pending);
            if (detached != null) return detached;
        }
        // A torso cut is tried only on humanoid models. The others go straight to plane cuts over
        // the grouped quads and then over everything.
        if (torso != null && humanoid) {
            Result split = torsoCut(groups, torso, entry, frame, pending);
            if (split != null) return split;
        }
        // The grouped cut passes the torso, so a torso longer than it is tall turns the plane's
        // base to the body's forward axis; the last resort passes none and keeps an upward base.
        Result planeCut = planeCut(collect(groups), groups, torso, frame, pending, "plane");
        if (planeCut != null) return planeCut;
        return planeCut(all, null, null, frame, pending, "fallback-plane");
    }

    /** The captured materials that can be reproduced, with player texture accounting. */
    private static Map<RenderType, List<CutMesh.Vertex[]>> materials(
            LivingEntityRenderer<?, ?> renderer, LivingEntity entity, CutMesh.Capture whole) {
        // An overflowing or empty capture is not used at all.
        if (whole.overflow || whole.quadCount == 0) {
            lastError = whole.overflow ? "capture overflow" : "empty capture";
            return null;
        }
        Map<RenderType, List<CutMesh.Vertex[]>> materials = new LinkedHashMap<>();
        // The skin only feeds the player quad counts; a failed lookup gives null, and then no quad
        // counts as skin.
        ResourceLocation skin = skinOf(renderer, entity);
        int skinQuads = 0, suitQuads = 0;
        List<String> textures = new ArrayList<>();
        for (Map.Entry<RenderType, List<CutMesh.Vertex[]>> entry : whole.materials().entrySet()) {
            // Empty lists, excluded effect types and types without a texture are dropped. Pieces
            // can only rebuild textured types.
            if (entry.getValue().isEmpty() || mode(entry.getKey()) < 0) continue;
            ResourceLocation texture = CutMesh.texture(entry.getKey());
            if (texture == null) continue;
            materials.put(entry.getKey(), entry.getValue());
            textures.add(texture.toString());
            // Skin quads match the renderer's texture exactly; suit quads are recognised by the
            // brivilia namespace and a path containing suit.
            if (texture.equals(skin)) skinQuads += entry.getValue().size();
            else if (texture.m_135827_().equals("brivilia")
                    && texture.m_135815_().contains("suit")) suitQuads += entry.getValue().size();
        }
        if (materials.isEmpty()) {
            lastError = "no resolvable material";
            return null;
        }
        // lastMaterialCount is recorded for every entity, the player fields only for players.
        lastMaterialCount = materials.size();
        if (entity instanceof Player) {
            lastPlayerTextures = List.copyOf(textures);
            lastPlayerMaterialCount = materials.size();
            // Four vertices per quad.
            lastPlayerSkinVertices = skinQuads * 4;
            lastPlayerSuitVertices = suitQuads * 4;
        }
        // Per-capture statistics are reset here, before grouping fills them.
        lastMatchedQuads = 0;
        lastGeometricQuads = 0;
        lastLooseComponents = 0;
        lastLooseComponentsToTorso = 0;
        lastGroupCount = 0;
        lastGroupLabels = "";
        return materials;
    }

    /** Part labels that count as limbs for the strict-flag override. */
    private static boolean limbLabel(int label) {
        // Label 9 covers the generic groups that non-humanoid models start with.
        return label == 2 || label == 3 || label == 4 || label == 5 || label == 9;
    }

    /** Hints that ask for a lethal cut. */
    private static boolean lethalHint(int hint) {
        return hint == 1 || hint == 6 || hint == 7 || hint == 8;
    }

    /** Entry point of the ray on the group's box, or the hit clamped into the box on a miss. */
    private static void enter(Group g, float[] origin, float[] direction, float[] hitBody, float[] entry) {
        // Uses the same 0.05 inflation as pick, so an overriding group's entry is found the same
        // way the first choice's was.
        float t = slab(origin, direction, g.min, g.max, 0.05F);
        for (int axis = 0; axis < 3; axis++) {
            // Entry is where the ray meets the box inflated by 0.05. On a miss it is the hit point
            // limited to the box on each axis.
            entry[axis] = t >= 0.0F ? origin[axis] + direction[axis] * t
                    : Mth.m_14036_(hitBody[axis], g.min[axis], g.max[axis]);
        }
    }

    private static ResourceLocation skinOf(LivingEntityRenderer renderer, LivingEntity entity) {
        try {
            // Any runtime failure of the renderer's texture lookup is absorbed, since the skin
            // only feeds diagnostics.
            return renderer.m_5478_(entity);
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /**
     * Classifies a render type by name: -1 for excluded effect layers, MODE_EYES for names
     * starting with eyes, MODE_TRANSLUCENT for names containing translucent, and MODE_CUTOUT for
     * the rest. The order matters: an excluded name wins even if it also contains translucent.
     */
    private static int mode(RenderType type) {
        String name = renderTypeName(type);
        // Overlay and special-effect render types are not reproduced.
        if (name.contains("glint") || name.contains("energy_swirl") || name.contains("lightning")
                || name.contains("leash") || name.contains("shadow") || name.contains("beacon")
                || name.contains("end_portal") || name.contains("crumbling")) return -1;
        if (name.equals("eyes") || name.startsWith("eyes")) return MODE_EYES;
        if (name.contains("translucent")) return MODE_TRANSLUCENT;
        return MODE_CUTOUT;
    }

    private static String renderTypeName(RenderType type) {
        try {
            if (shardNameField == null) {
                // The scan repeats on every call while no field has been found, because only a
                // found field is cached.
                for (Field field : RenderStateShard.class.getDeclaredFields()) {
                    if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        shardNameField = field;
                        break;
                    }
                }
            }
            // The first non-static String field of RenderStateShard is taken as the name.
            if (shardNameField != null && shardNameField.get(type) instanceof String name) return name;
        } catch (ReflectiveOperationException | RuntimeException ignored) {}
        // toString is the fallback whenever reflection fails or yields no String.
        String text = type.toString();
        int open = text.indexOf('[');
        int colon = text.indexOf(':', open + 1);
        // Fallback parses toString: text "x[entity_cutout:y" gives "entity_cutout". Without a '['
        // followed by a ':', the whole string is used.
        return open >= 0 && colon > open ? text.substring(open + 1, colon) : text;
    }

    // =====================================================================
    //  Model split into part groups.
    // =====================================================================

    private static List<Group> discover(LivingEntityRenderer<?, ?> renderer, EntityModel<?> model) {
        // An empty list or a single group makes both callers fall back, since they accept only 2
        // to 16 groups.
        List<Group> groups = new ArrayList<>();
        try {
            // For humanoids the constants are used only as labels: 1 head, 6 torso, 2 to 5 for the
            // four limb groups. addHumanoid fills them by list index 0..5, so the add order here
            // must match.
            if (model instanceof HumanoidModel<?> humanoid) {
                groups.add(new Group(ROLE_HEAD));
                groups.add(new Group(ROLE_LOWER));
                groups.add(new Group(ROLE_ARM));
                groups.add(new Group(ROLE_LEG));
                groups.add(new Group(ROLE_LIMB));
                groups.add(new Group(ROLE_UPPER));
                addHumanoid(groups, humanoid);
                // Humanoid models held by render layers add their parts to the same groups, so
                // layered quads match the limb they cover.
                for (HumanoidModel<?> attached : layerHumanoids(renderer)) {
                    // A layer may hold the main model itself; it is skipped by identity so its
                    // parts are not added twice.
                    if (attached != humanoid) addHumanoid(groups, attached);
                }
                return groups;
            }
            // For other models the groups come from the part tree, each with label 9 until
            // classify relabels them during a full cut.
            List<ModelPart> tops = topParts(model);
            // Unwrap single-child wrapper parts down to the first branching point.
            if (tops.size() == 1) {
                ModelPart branch = tops.get(0);
                // At most 8 wrapper levels are unwrapped; the walk also stops when m_171326_ fails
                // for the current part or when it has other than one child.
                for (int wrapper = 0; wrapper < 8 && branch.m_171326_(); wrapper++) {
                    List<ModelPart> children = children(branch);
                    if (children.size() != 1) break;
                    branch = children.get(0);
                }
                // Each child of the branch point becomes its own group holding that child's whole
                // subtree.
                for (ModelPart root : children(branch)) {
                    Group group = new Group(9);
                    subtree(root, group.parts);
                    groups.add(group);
                }
                // When m_171326_ fails for the branch, the branch becomes one more group holding
                // only itself.
                if (!branch.m_171326_()) {
                    Group whole = new Group(9);
                    whole.parts.add(branch);
                    groups.add(whole);
                }
                return groups;
            }
            // Several top parts each become one group, with generic label 9.
            for (ModelPart top : tops) {
                Group group = new Group(9);
                subtree(top, group.parts);
                groups.add(group);
            }
        } catch (RuntimeException exception) {
            lastError = "discover: " + exception;
            // An exception leaves an empty list, which makes the callers fall back.
            groups.clear();
        }
        return groups;
    }

    private static void addHumanoid(List<Group> groups, HumanoidModel<?> model) {
        // Fields go into groups by index: the first two into group 0, then one each into groups 1
        // to 5. For a PlayerModel, five more fields join groups 1 to 5 in the same order, and each
        // layer model's parts land in the same groups.
        subtree(model.f_102808_, groups.get(0).parts);
        subtree(model.f_102809_, groups.get(0).parts);
        subtree(model.f_102810_, groups.get(1).parts);
        subtree(model.f_102811_, groups.get(2).parts);
        subtree(model.f_102812_, groups.get(3).parts);
        subtree(model.f_102813_, groups.get(4).parts);
        subtree(model.f_102814_, groups.get(5).parts);
        if (model instanceof PlayerModel<?> player) {
            subtree(player.f_103378_, groups.get(1).parts);
            subtree(player.f_103375_, groups.get(2).parts);
            subtree(player.f_103374_, groups.get(3).parts);
            subtree(player.f_103377_, groups.get(4).parts);
            subtree(player.f_103376_, groups.get(5).parts);
        }
    }

    private static void subtree(ModelPart root, Set<ModelPart> out) {
        // A null field is skipped. The part stream includes the root itself, which is why the
        // other callers use skip(1) to get only descendants.
        if (root == null) return;
        root.m_171331_().forEach(out::add);
    }

    /** The renderer's layer list, read by reflection. */
    static List<?> renderLayers(LivingEntityRenderer<?, ?> renderer) {
        try {
            if (layersField == null) {
                for (Field field : LivingEntityRenderer.class.getDeclaredFields()) {
                    // The first non-static List field of LivingEntityRenderer is taken as the
                    // layer list.
                    if (List.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        layersField = field;
                        break;
                    }
                }
            }
            if (layersField != null && layersField.get(renderer) instanceof List<?> layers) return layers;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // A failure leaves a note in lastError and returns an empty list, so no layer models
            // are added.
            lastError = "layers: " + exception;
        }
        return List.of();
    }

    /** Humanoid models held in fields of the renderer's layers, each once by identity. */
    static List<HumanoidModel<?>> layerHumanoids(LivingEntityRenderer<?, ?> renderer) {
        List<HumanoidModel<?>> out = new ArrayList<>();
        try {
            for (Object layer : renderLayers(renderer)) {
                if (layer == null) continue;
                // Every HumanoidModel field of each layer's class and its superclasses is read,
                // and each model object is kept once.
                for (Field field : humanoidFields(layer.getClass())) {
                    if (field.get(layer) instanceof HumanoidModel<?> humanoid
                            && !containsIdentity(out, humanoid)) out.add(humanoid);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            lastError = "layers: " + exception;
        }
        return out;
    }

    private static boolean containsIdentity(List<?> values, Object expected) {
        for (Object value : values) if (value == expected) return true;
        return false;
    }

    private static Field[] humanoidFields(Class<?> type) {
        Field[] cached = HUMANOID_FIELDS.get(type);
        if (cached != null) return cached;
        List<Field> fields = new ArrayList<>();
        // Superclass fields are included. The cache also stores empty arrays, so classes without
        // such fields are scanned only once.
        for (Class<?> cursor = type; cursor != null && cursor != Object.class; cursor = cursor.getSuperclass()) {
            for (Field field : cursor.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())
                        && HumanoidModel.class.isAssignableFrom(field.getType())) {
                    try { field.setAccessible(true); fields.add(field); } catch (RuntimeException ignored) {}
                }
            }
        }
        cached = fields.toArray(new Field[0]);
        HUMANOID_FIELDS.put(type, cached);
        return cached;
    }

    private static Field[] partFields(Class<?> type) {
        Field[] cached = PART_FIELDS.get(type);
        if (cached != null) return cached;
        List<Field> fields = new ArrayList<>();
        // The walk stops at the first superclass that is not a Model, and only fields typed
        // exactly ModelPart count.
        for (Class<?> cursor = type; cursor != null && Model.class.isAssignableFrom(cursor); cursor = cursor.getSuperclass()) {
            for (Field field : cursor.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && field.getType() == ModelPart.class) {
                    try { field.setAccessible(true); fields.add(field); } catch (RuntimeException ignored) {}
                }
            }
        }
        cached = fields.toArray(new Field[0]);
        PART_FIELDS.put(type, cached);
        return cached;
    }

    static List<ModelPart> topParts(EntityModel<?> model) throws RuntimeException {
        // A hierarchical model has a single root, returned as is.
        if (model instanceof HierarchicalModel<?> hierarchical) return List.of(hierarchical.m_142109_());
        List<ModelPart> fields = new ArrayList<>();
        try {
            // Candidates come with subclass fields before superclass fields, and each part object
            // is kept once.
            for (Field field : partFields(model.getClass())) {
                if (field.get(model) instanceof ModelPart part && !containsIdentity(fields, part)) fields.add(part);
            }
        } catch (IllegalAccessException exception) {
            return List.of();
        }
        Set<ModelPart> nested = Collections.newSetFromMap(new IdentityHashMap<>());
        // A part found under another field's part is not a top. Example: fields body and arm, with
        // arm a child of body, give only body.
        for (ModelPart field : fields) field.m_171331_().skip(1).forEach(nested::add);
        List<ModelPart> tops = new ArrayList<>();
        for (ModelPart field : fields) if (!nested.contains(field)) tops.add(field);
        return tops;
    }

    /**
     * Direct children of a part, read from its child map by reflection. If that
     * fails, a descendant is a direct child when it is not a descendant of another.
     */
    static List<ModelPart> children(ModelPart part) {
        try {
            if (childrenField == null && !reflectionScanned) {
                // The flag is set before the scan, so even a scan that throws is never repeated.
                reflectionScanned = true;
                for (Field field : ModelPart.class.getDeclaredFields()) {
                    if (Map.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true); childrenField = field; break;
                    }
                }
            }
            // The child map's values in its iteration order; values that are not ModelPart are
            // skipped.
            if (childrenField != null && childrenField.get(part) instanceof Map<?, ?> map) {
                List<ModelPart> out = new ArrayList<>(map.size());
                for (Object value : map.values()) if (value instanceof ModelPart child) out.add(child);
                return out;
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {}
        List<ModelPart> all = part.m_171331_().skip(1).toList();
        Set<ModelPart> grand = Collections.newSetFromMap(new IdentityHashMap<>());
        for (ModelPart child : all) child.m_171331_().skip(1).forEach(grand::add);
        List<ModelPart> out = new ArrayList<>();
        // A descendant that also descends from another descendant is a grandchild, not a direct
        // child.
        for (ModelPart child : all) if (!grand.contains(child)) out.add(child);
        return out;
    }

    /**
     * Assigns every captured quad to a group: one render per group with all other
     * groups' parts skipped finds each quad's owner; quads that no single group owns
     * are joined into connected components and given to the group nearest to them.
     */
    private static boolean assign(LivingEntityRenderer<?, ?> renderer, LivingEntity entity, float partial,
            int light, List<Group> groups, Map<RenderType, List<CutMesh.Vertex[]>> all, Frame frame) {
        // Parts are isolated by writing f_233556_ on every part of every group, so each original
        // value is saved first and written back in the finally block. That restore also runs on
        // the early overflow return, so a failed assignment never leaves parts in a changed state.
        IdentityHashMap<ModelPart, Boolean> saved = new IdentityHashMap<>();
        // Each part is saved once, even when several groups list it.
        for (Group group : groups) for (ModelPart part : group.parts) saved.putIfAbsent(part, part.f_233556_);
        if (saved.isEmpty()) return false;
        // Maps each isolated quad, keyed through CutMesh.QuadKey by render type and vertex data,
        // to the index of the group whose pass produced it, or to -1 when several did.
        Map<CutMesh.QuadKey, Integer> owners = new HashMap<>();
        try {
            // One extra capture per group: a model with n groups costs n + 1 renders in total,
            // counted in lastCaptureRenders.
            for (int index = 0; index < groups.size(); index++) {
                Set<ModelPart> selected = groups.get(index).parts;
                // Each pass writes false to the current group's parts and true to every other
                // tracked part, then renders once.
                for (ModelPart part : saved.keySet()) part.f_233556_ = !selected.contains(part);
                CutMesh.Capture isolated = capture(renderer, entity, partial, light);
                if (isolated.overflow) { lastError = "group capture overflow"; return false; }
                for (Map.Entry<RenderType, List<CutMesh.Vertex[]>> entry : isolated.materials().entrySet()) {
                    for (CutMesh.Vertex[] quad : entry.getValue()) {
                        CutMesh.QuadKey key = new CutMesh.QuadKey(entry.getKey(), quad);
                        Integer previous = owners.putIfAbsent(key, index);
                        // A quad that appears in the captures of two different groups is marked
                        // -1. It is then treated as loose rather than given to whichever group
                        // rendered it first.
                        if (previous != null && previous != index) owners.put(key, -1); // shared by several groups
                    }
                }
            }
        } finally {
            for (Map.Entry<ModelPart, Boolean> entry : saved.entrySet()) entry.getKey().f_233556_ = entry.getValue();
        }
        List<RenderType> looseType = new ArrayList<>();
        List<CutMesh.Vertex[]> looseQuad = new ArrayList<>();
        for (Map.Entry<RenderType, List<CutMesh.Vertex[]>> material : all.entrySet()) {
            for (CutMesh.Vertex[] quad : material.getValue()) {
                Integer owner = owners.get(new CutMesh.QuadKey(material.getKey(), quad));
                // A quad with no owner, or with owner -1, did not come from exactly one isolated
                // pass and becomes loose.
                if (owner != null && owner >= 0) {
                    groups.get(owner).add(material.getKey(), quad, frame);
                    lastMatchedQuads++;
                    continue;
                }
                looseType.add(material.getKey());
                looseQuad.add(quad);
            }
        }
        // Groups that matched no quad are dropped before any geometry is used. Their bounds still
        // hold the MAX_VALUE sentinels and would distort every distance and volume below.
        groups.removeIf(group -> group.count == 0);
        if (groups.size() < 2) {
            lastError = "fewer than 2 matched groups";
            return false;
        }
        if (!looseQuad.isEmpty()) {
            int baseline = 0;
            for (Group group : groups) baseline += group.count;
            // Reference points hold six floats per matched quad: centroid x, y, z followed by the
            // unit face normal. Loose quads added later through addLoose never become reference
            // points.
            float[] reference = new float[baseline * 6];
            Group[] owner = new Group[baseline];
            int points = 0;
            for (Group group : groups) {
                for (List<CutMesh.Vertex[]> quads : group.quads.values()) {
                    for (CutMesh.Vertex[] quad : quads) {
                        centroid(quad, reference, points * 6);
                        owner[points++] = group;
                    }
                }
            }
            // Loose quads are joined into components by shared vertices. Each component votes by
            // area for the groups nearest its quads, and a component without a 70% winner goes to
            // the body group.
            int loose = looseQuad.size();
            int groupCount = groups.size();
            IdentityHashMap<Group, Integer> groupIndex = new IdentityHashMap<>();
            for (int index = 0; index < groupCount; index++) groupIndex.put(groups.get(index), index);
            // Components without a clear majority go to the torso, or else the bulkiest group.
            Group anatomical = torso(groups);
            if (anatomical == null) anatomical = bulkiest(groups);
            int bodyIndex = anatomical == null ? -1 : groupIndex.get(anatomical);
            int[] parent = new int[loose];
            for (int index = 0; index < loose; index++) parent[index] = index;
            Map<VertexKey, Integer> shared = new HashMap<>();
            RenderType windowType = null;
            for (int index = 0; index < loose; index++) {
                RenderType type = looseType.get(index);
                // Loose quads are listed material by material, so each render type forms one
                // contiguous run. Clearing the vertex map at each run boundary keeps components
                // from joining across materials.
                if (type != windowType) { shared.clear(); windowType = type; } // never union across materials
                for (CutMesh.Vertex vertex : looseQuad.get(index)) {
                    // Within one material, quads whose vertex positions match bit for bit through
                    // VertexKey are unioned into one component.
                    Integer previous = shared.putIfAbsent(VertexKey.of(vertex), index);
                    if (previous != null) union(parent, previous, index);
                }
            }
            int[] component = new int[loose];
            int[] rootIndex = new int[loose];
            Arrays.fill(rootIndex, -1);
            int components = 0;
            // Component numbers follow first appearance: the first loose quad's root gets 0, the
            // next new root 1, and so on.
            for (int index = 0; index < loose; index++) {
                int root = find(parent, index);
                if (rootIndex[root] < 0) rootIndex[root] = components++;
                component[index] = rootIndex[root];
            }
            float[] componentVotes = new float[components * groupCount];
            float[] componentSample = new float[6];
            // Each loose quad finds the matched quad with the best score and adds its own area, at
            // least 1e-6, to that quad's group in its component's row. The search is brute force,
            // loose count times matched count.
            for (int index = 0; index < loose; index++) {
                CutMesh.Vertex[] quad = looseQuad.get(index);
                centroid(quad, componentSample, 0);
                float bestScore = Float.MAX_VALUE;
                Group bestGroup = owner[0];
                for (int point = 0; point < points; point++) {
                    int base = point * 6;
                    float dx = componentSample[0] - reference[base];
                    float dy = componentSample[1] - reference[base + 1];
                    float dz = componentSample[2] - reference[base + 2];
                    float alignment = componentSample[3] * reference[base + 3]
                            + componentSample[4] * reference[base + 4]
                            + componentSample[5] * reference[base + 5];
                    // The score is the centroid distance plus a penalty for differing facing. A
                    // quad facing the opposite way to the reference adds 0.12 * 2 = 0.24, so a
                    // nearby quad with the same orientation usually wins.
                    float score = (float) Math.sqrt(dx * dx + dy * dy + dz * dz)
                            + 0.12F * (1.0F - alignment);
                    if (score < bestScore) { bestScore = score; bestGroup = owner[point]; }
                }
                componentVotes[component[index] * groupCount + groupIndex.get(bestGroup)]
                        += Math.max(1.0E-6F, area(quad));
            }
            int[] componentGroup = new int[components];
            int rehomed = 0;
            for (int index = 0; index < components; index++) {
                int base = index * groupCount;
                int winner = 0;
                float total = 0.0F;
                for (int group = 0; group < groupCount; group++) {
                    total += componentVotes[base + group];
                    // A tie keeps the lower-indexed group, since only a strictly larger vote
                    // replaces the winner.
                    if (componentVotes[base + group] > componentVotes[base + winner]) winner = group;
                }
                // A component keeps its winning group only if the winner holds at least 70% of the
                // component's area. Otherwise it goes to the body group, provided that group has
                // any vote in it. Example: votes of 0.6 for an arm and 0.4 for the body, total
                // 1.0: 0.6 < 0.7, so the body takes the component.
                if (winner != bodyIndex && bodyIndex >= 0 && componentVotes[base + bodyIndex] > 0.0F
                        && componentVotes[base + winner] < LOOSE_MAJORITY * total) {
                    winner = bodyIndex;
                    rehomed++;
                }
                componentGroup[index] = winner;
            }
            // Loose quads join their component's group through addLoose, so each group's bounds
            // stay those of its matched quads.
            for (int index = 0; index < loose; index++) {
                groups.get(componentGroup[component[index]]).addLoose(looseType.get(index), looseQuad.get(index));
                lastGeometricQuads++;
            }
            lastLooseComponents = components;
            lastLooseComponentsToTorso = rehomed;
        }
        return true;
    }

    private static int find(int[] parent, int value) {
        while (parent[value] != value) {
            // Path halving: each step points a node at its grandparent, so later lookups get
            // shorter.
            parent[value] = parent[parent[value]];
            value = parent[value];
        }
        return value;
    }

    private static void union(int[] parent, int first, int second) {
        int firstRoot = find(parent, first);
        int secondRoot = find(parent, second);
        if (firstRoot == secondRoot) return;
        // The smaller index always becomes the root. Roots are therefore deterministic, and
        // component numbers follow the order in which quads first appear.
        parent[Math.max(firstRoot, secondRoot)] = Math.min(firstRoot, secondRoot);
    }

    private static float area(CutMesh.Vertex[] quad) {
        // Splits the quad along its 0-2 diagonal; a unit square gives 0.5 + 0.5 = 1.
        return triangleArea(quad[0], quad[1], quad[2]) + triangleArea(quad[0], quad[2], quad[3]);
    }

    private static float triangleArea(CutMesh.Vertex a, CutMesh.Vertex b, CutMesh.Vertex c) {
        // Half the length of the cross product of the two edges leaving a.
        float ux = b.x() - a.x(), uy = b.y() - a.y(), uz = b.z() - a.z();
        float vx = c.x() - a.x(), vy = c.y() - a.y(), vz = c.z() - a.z();
        float x = uy * vz - uz * vy;
        float y = uz * vx - ux * vz;
        float z = ux * vy - uy * vx;
        return 0.5F * (float) Math.sqrt(x * x + y * y + z * z);
    }

    private record VertexKey(int x, int y, int z) {
        static VertexKey of(CutMesh.Vertex vertex) {
            // Adding 0.0F turns -0.0 into +0.0, so vertices at a signed zero still produce the
            // same bit key. Every other coordinate must match bit for bit to count as shared.
            return new VertexKey(Float.floatToIntBits(vertex.x() + 0.0F),
                    Float.floatToIntBits(vertex.y() + 0.0F),
                    Float.floatToIntBits(vertex.z() + 0.0F));
        }
    }

    /** The group with the largest bounding volume. */
    private static Group bulkiest(List<Group> groups) {
        Group bulk = null;
        float bestVolume = -1.0F;
        for (Group group : groups) {
            // Each extent counts as at least 0.05, so flat groups still compare by volume.
            float volume = Math.max(0.05F, group.ext(0)) * Math.max(0.05F, group.ext(1))
                    * Math.max(0.05F, group.ext(2));
            if (volume > bestVolume) { bestVolume = volume; bulk = group; }
        }
        return bulk;
    }

    /**
     * Writes six floats at offset: the mean of the four corners, then the unit normal of the
     * triangle 0, 1, 2.
     */
    private static void centroid(CutMesh.Vertex[] quad, float[] target, int offset) {
        target[offset] = (quad[0].x() + quad[1].x() + quad[2].x() + quad[3].x()) * 0.25F;
        target[offset + 1] = (quad[0].y() + quad[1].y() + quad[2].y() + quad[3].y()) * 0.25F;
        target[offset + 2] = (quad[0].z() + quad[1].z() + quad[2].z() + quad[3].z()) * 0.25F;
        float ux = quad[1].x() - quad[0].x(), uy = quad[1].y() - quad[0].y(), uz = quad[1].z() - quad[0].z();
        float vx = quad[2].x() - quad[0].x(), vy = quad[2].y() - quad[0].y(), vz = quad[2].z() - quad[0].z();
        float nx = uy * vz - uz * vy;
        float ny = uz * vx - ux * vz;
        float nz = ux * vy - uy * vx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A degenerate first triangle falls back to the first vertex's normal. The 1e-6 floor
        // avoids dividing by zero.
        if (length < 1.0E-8F) {
            nx = quad[0].nx(); ny = quad[0].ny(); nz = quad[0].nz();
            length = Math.max(1.0E-6F, (float) Math.sqrt(nx * nx + ny * ny + nz * nz));
        }
        target[offset + 3] = nx / length;
        target[offset + 4] = ny / length;
        target[offset + 5] = nz / length;
    }

    /** Label the groups of a non-humanoid model by their position relative to the
     *  bulkiest group, which becomes the torso. */
    private static void classify(List<Group> groups, float height) {
        // bulkiest floors each extent at 0.05, while volume() floors at 0.02, so the torso choice
        // and the head size threshold can rank very flat groups differently.
        Group torso = bulkiest(groups);
        if (torso == null) return;
        torso.label = 6;
        // Vertex y is measured from the entity's feet. At height 1.8, a group reaching below 0.36
        // counts as touching the ground.
        float footDepth = Math.max(0.12F, height * 0.20F);
        // Example: a torso from y 0.6 to 1.2 has centre 0.9 and height 0.6, so legTop is 0.9 +
        // 0.15 = 1.05.
        float legTop = torso.center(1) + 0.25F * torso.ext(1);
        float largestSide = 0.0F;
        for (Group group : groups) {
            if (group == torso) continue;
            float side = group.center(0) - torso.center(0);
            // A leg group touches the ground, ends below a quarter of the torso height above the
            // torso centre, and is centred no higher than 0.05 above it.
            if (group.min[1] <= footDepth && group.max[1] < legTop
                    && group.center(1) < torso.center(1) + 0.05F) {
                // The side is measured along the body's right axis; positive gives 4 and negative
                // 5, and the arms below use 2 and 3 the same way.
                group.label = side >= 0.0F ? 4 : 5;
                continue;
            }
            // Groups further to the side than 35% of the torso width, and not below the torso
            // bottom, are arms.
            if (Math.abs(side) > torso.ext(0) * 0.35F
                    && group.center(1) >= torso.min[1] - 0.05F) {
                group.label = side >= 0.0F ? 2 : 3;
            } else {
                group.label = 9;
            }
            // Legs leave through the continue before this line, so largestSide is the largest
            // volume among arm and generic groups.
            largestSide = Math.max(largestSide, group.volume());
        }
        Group head = null;
        float best = 0.08F;
        for (Group group : groups) {
            if (group == torso || group.label == 4 || group.label == 5 || group.volume() < largestSide * 0.30F) continue;
            // Height above the torso counts fully and forward offset counts 0.8. Only groups
            // scoring above 0.08 and at least 30% of the largest non-leg volume can be the head.
            float score = (group.center(1) - torso.center(1)) + 0.8F * (group.center(2) - torso.center(2));
            if (score > best) {
                best = score;
                head = group;
            }
        }
        // Without a head candidate, no group gets label 1 and no fragments are merged.
        if (head == null) return;
        head.label = 1;
        // Smaller unlabelled groups touching the head are merged into it.
        Iterator<Group> fragments = groups.iterator();
        while (fragments.hasNext()) {
            Group fragment = fragments.next();
            // Only generic groups, label 9, can be merged, so arms and legs always stay separate
            // from the head.
            if (fragment == head || fragment.label != 9) continue;
            // Smaller generic groups whose boxes come within 0.03 of the head are merged into it.
            if (fragment.volume() < head.volume() && fragment.touches(head, 0.03F)) {
                head.absorb(fragment);
                fragments.remove();
            }
        }
    }

    private static Group torso(List<Group> groups) {
        for (Group group : groups) if (group.label == 6) return group;
        return null;
    }

    private static Group pick(List<Group> groups, float[] origin, float[] direction, int hint,
            float[] hitBody, float[] entry) {
        float nearest = Float.MAX_VALUE;
        for (Group group : groups) {
            // rayT is stored on each group so the second loop can compare it with the nearest
            // entry.
            group.rayT = slab(origin, direction, group.min, group.max, 0.05F);
            if (group.rayT >= 0.0F && group.rayT < nearest) nearest = group.rayT;
        }
        Group selected = null;
        if (nearest < Float.MAX_VALUE) {
            float volume = Float.MAX_VALUE;
            for (Group group : groups) {
                // Every group entered within 0.05 of the nearest entry is a candidate. The first
                // matching the hint wins, and otherwise the smallest box does.
                if (group.rayT < 0.0F || group.rayT > nearest + 0.05F) continue;
                if (hintMatches(group.label, hint)) { selected = group; break; }
                // Volume without a floor: a flat group has zero volume and wins against any box
                // with depth.
                float candidate = group.ext(0) * group.ext(1) * group.ext(2);
                if (candidate < volume) {
                    volume = candidate;
                    selected = group;
                }
            }
            // selected is never null here, because the group that set nearest passes the filter
            // and is taken by hint or by volume.
            float t = Math.max(0.0F, selected.rayT);
            entry[0] = origin[0] + direction[0] * t;
            entry[1] = origin[1] + direction[1] * t;
            entry[2] = origin[2] + direction[2] * t;
            return selected;
        }
        // On a miss, a hint-matching group is preferred; otherwise the group whose box is nearest
        // the hit by squared distance.
        for (Group group : groups) {
            if (hint != 0 && hintMatches(group.label, hint)) { selected = group; break; }
        }
        if (selected == null) {
            float distance = Float.MAX_VALUE;
            for (Group group : groups) {
                float outside = 0.0F;
                for (int axis = 0; axis < 3; axis++) {
                    // How far the hit lies outside the box on this axis, 0 when it lies within.
                    float value = Math.max(group.min[axis] - hitBody[axis],
                            Math.max(0.0F, hitBody[axis] - group.max[axis]));
                    outside += value * value;
                }
                if (outside < distance) { distance = outside; selected = group; }
            }
        }
        // On a miss the entry is the hit point clamped into the chosen group's box.
        for (int axis = 0; axis < 3; axis++) {
            entry[axis] = Mth.m_14036_(hitBody[axis], selected.min[axis], selected.max[axis]);
        }
        return selected;
    }

    private static boolean hintMatches(int label, int hint) {
        // Hints 6 and 7 target the torso, and 0 and 8 never match a group.
        if (hint == 7 || hint == 6) return label == 6;
        return hint != 0 && hint != 8 && label == hint;
    }

    /** Ray/box slab test; the entry distance, or -1 on a miss. */
    private static float slab(float[] origin, float[] direction, float[] min, float[] max, float inflate) {
        float near = -Float.MAX_VALUE;
        float far = Float.MAX_VALUE;
        for (int axis = 0; axis < 3; axis++) {
            float lower = min[axis] - inflate;
            float upper = max[axis] + inflate;
            if (Math.abs(direction[axis]) < 1.0E-7F) {
                // A ray parallel to an axis misses unless its origin already lies within that
                // slab.
                if (origin[axis] < lower || origin[axis] > upper) return -1.0F;
                continue;
            }
            float t0 = (lower - origin[axis]) / direction[axis];
            float t1 = (upper - origin[axis]) / direction[axis];
            if (t0 > t1) {
                float swap = t0;
                t0 = t1;
                t1 = swap;
            }
            near = Math.max(near, t0);
            far = Math.min(far, t1);
            if (near > far) return -1.0F;
        }
        // A box wholly behind the origin, far below zero, is a miss.
        if (far < 0.0F) return -1.0F;
        // An origin inside the box gives 0. Example: origin z -3, direction +z, box z -0.3..0.3
        // inflated by 0.05 gives 2.65.
        return Math.max(0.0F, near);
    }

    /** Separate the hit group from the rest of the body, at its joint when a plane can be found. */
    private static Result detach(List<Group> groups, Group limb, Group torso, float[] entry, Frame frame,
            Pending pending) {
        // depthOverride -1 makes the cut depth follow the entry point. A missing torso gives no
        // plane, and the whole group is detached.
        CutMesh.Plane plane = torso == null ? null : jointPlane(limb, torso, entry, frame, -1.0F, false);
        Map<RenderType, List<CutMesh.Vertex[]>> lower = new LinkedHashMap<>();
        Map<RenderType, List<CutMesh.Vertex[]>> upper = new LinkedHashMap<>();
        List<CutMesh.Vertex[]> lowerCaps = new ArrayList<>();
        List<CutMesh.Vertex[]> upperCaps = new ArrayList<>();
        // Every group except the hit one goes into the body piece. When a plane splits the hit
        // group, its near side is added to the body as well.
        for (Group group : groups) if (group != limb) merge(lower, group.quads);
        int crossed = 0;
        if (plane != null) {
            // The near side of the hit group joins the body only if the plane is kept.
            Map<RenderType, List<CutMesh.Vertex[]>> trimmedLower = new LinkedHashMap<>();
            for (Map.Entry<RenderType, List<CutMesh.Vertex[]>> material : limb.quads.entrySet()) {
                CutMesh.Split split = CutMesh.split(material.getValue(), plane, 1.0F, 1.0F, 1.0F);
                crossed += split.crossedQuads();
                add(trimmedLower, material.getKey(), split.lower().quads());
                add(upper, material.getKey(), split.upper().quads());
                lowerCaps.addAll(split.lower().caps());
                upperCaps.addAll(split.upper().caps());
            }
            if (count(upper) < 3) {
                // Too little beyond the plane: the whole group is detached instead.
                plane = null;
                upper.clear();
                lowerCaps.clear();
                upperCaps.clear();
            } else {
                merge(lower, trimmedLower);
            }
        }
        if (plane == null) merge(upper, limb.quads);
        // At least 2 quads must fly off and 3 must remain, or the caller moves on to the next
        // strategy.
        if (count(upper) < 2 || count(lower) < 3) return null;
        // Labels 2 and 3 are arms, 4 and 5 are legs and 1 is the head; everything else flies as a
        // generic limb.
        int role = switch (limb.label) {
            case 1 -> ROLE_HEAD;
            case 2, 3 -> ROLE_ARM;
            case 4, 5 -> ROLE_LEG;
            default -> ROLE_LIMB;
        };
        // part is the hit group's label, so the cut is counted under that label in cutsByPart.
        Result result = new Result(limb.label, plane != null ? "detach" : "detach-whole", plane, crossed);
        // The body spec must come first: spawn() takes halves[0] as the centre from which every
        // other piece's outward direction is measured.
        result.add(new Spec(ROLE_BODY, lower, lowerCaps));
        result.add(new Spec(role, upper, upperCaps));
        return result;
    }

    /**
     * Plane across the limb's main axis, near the end that faces the torso. A fixed
     * depth is used when depthOverride is non-negative, a shallow one for the head,
     * and otherwise the depth follows the entry point.
     */
    private static CutMesh.Plane jointPlane(Group limb, Group torso, float[] entry, Frame frame,
            float depthOverride, boolean leg) {
        // The axis used is the one with the largest extent in body space.
        int axis = 0;
        // Example: extents (0.25, 0.75, 0.25) pick axis 1, and 0.75 is at least 1.25 × 0.25 =
        // 0.3125, so the offset fallback below is not used.
        for (int value = 1; value < 3; value++) {
            if (limb.ext(value) > limb.ext(axis)) axis = value;
        }
        float other = 0.0F;
        for (int value = 0; value < 3; value++) {
            if (value != axis) other = Math.max(other, limb.ext(value));
        }
        // No clearly longest axis: use the axis of largest offset from the torso.
        if (limb.ext(axis) < other * 1.25F) {
            float best = -1.0F;
            for (int value = 0; value < 3; value++) {
                float offset = Math.abs(limb.center(value) - torso.center(value));
                if (offset > best) {
                    best = offset;
                    axis = value;
                }
            }
        }
        float sign;
        if (axis == 1) {
            // Along the vertical axis the limb counts as above the torso only if its centre is
            // more than 0.05 higher; anything else is treated as hanging below.
            sign = limb.center(1) > torso.center(1) + 0.05F ? 1.0F : -1.0F;
        } else {
            float delta = limb.center(axis) - torso.center(axis);
            // A limb whose centre is within 0.05 of the torso along a horizontal axis gives no
            // usable direction, so no plane is returned.
            if (Math.abs(delta) < 0.05F) return null;
            sign = Math.signum(delta);
        }
        // span is the limb's length along the chosen axis; the depth bounds below are fractions of
        // it.
        float span = limb.ext(axis);
        // near is the end of the limb that faces the torso. The plane normal points from the torso
        // toward the far end of the limb.
        float near = sign > 0.0F ? limb.min[axis] : limb.max[axis];
        // A leg reaching above the torso bottom is cut at the torso bottom.
        if (leg && axis == 1 && sign < 0.0F && limb.min[1] < torso.min[1] - 0.02F
                && torso.min[1] < near - 0.02F) {
            // The cut moves up to the torso bottom, and span shrinks to the part of the leg below
            // it. Example: a leg from 0.0 to 0.9 under a torso starting at 0.75 gets near 0.75 and
            // span 0.75.
            near = torso.min[1];
            span = near - limb.min[1];
        }
        // depth is the distance from the near end to the plane. buildLimb passes a null entry
        // together with a non-negative depthOverride, so entry is read only on the last branch,
        // which detach reaches with its entry point.
        float depth;
        if (depthOverride >= 0.0F) {
            // A fixed depth never exceeds 10% of the span. With LIMB_JOINT_DEPTH 0.02 and a span
            // of 0.75 the depth is 0.02.
            depth = Math.min(depthOverride, span * 0.1F);
        } else if (limb.label == 1) {
            // The head is cut shallow: a span of 0.5 gives min(0.06, 0.1) = 0.06.
            depth = Math.min(0.06F, span * 0.2F);
        } else {
            // The depth starts from the entry's distance along the axis from the near end. The
            // bounds passed are min(0.08, a quarter of the span) and 60% of the span: for a span
            // of 0.75 that is 0.08 and 0.45.
            depth = Mth.m_14036_((entry[axis] - near) * sign, Math.min(0.08F, span * 0.25F), span * 0.6F);
        }
        // The plane passes through the limb centre on the other two axes, so only the position
        // along the chosen axis matters.
        float[] point = {limb.center(0), limb.center(1), limb.center(2)};
        // Example: sign -1, near 0.75 and depth 0.02 put the plane at 0.73 along that axis.
        point[axis] = near + sign * depth;
        float[] normal = new float[3];
        normal[axis] = sign;
        float[] world = frame.toWorldDirection(normal[0], normal[1], normal[2]);
        float[] worldPoint = frame.toWorldPoint(point[0], point[1], point[2]);
        // Normal and point go back to world axes, because the captured quads are in world axes and
        // only the group bounds are in body space. torsoCut and clampPlane apply the same 0.00037
        // shift.
        return CutMesh.Plane.through(world[0], world[1], world[2], worldPoint[0], worldPoint[1], worldPoint[2])
                .offset(0.00037F);
    }

    /** Cut the whole body through the torso at the entry height, tilted toward the swipe. */
    private static Result torsoCut(List<Group> groups, Group torso, float[] entry, Frame frame, Pending pending) {
        // lo and hi sit min(0.1, 20% of the torso height) inside each end: a torso from 0.75 to
        // 1.5 gives 0.85 and 1.4.
        float lo = torso.min[1] + Math.min(0.1F, torso.ext(1) * 0.2F);
        float hi = torso.max[1] - Math.min(0.1F, torso.ext(1) * 0.2F);
        // Example: an entry at 1.45 on a torso from 0.75 to 1.5 is lowered to 1.4.
        float y = Mth.m_14036_(entry[1], lo, hi);
        // swept is incoming × swipe, the normal of the plane the blade sweeps through; below 0.01
        // squared length the cut stays level.
        Vec3 swept = pending.incoming.m_82537_(pending.swipe);
        Vec3 normal = new Vec3(0.0, 1.0, 0.0);
        if (swept.m_82556_() > 0.01) {
            swept = swept.m_82541_();
            // The swipe normal is flipped to point upward, so the tilt never turns the plane over.
            if (swept.f_82480_ < 0.0) swept = swept.m_82490_(-1.0);
            // 70% up plus 30% swipe tilts the cut by roughly 23 degrees: a horizontal swept axis
            // (1, 0, 0) gives about (0.39, 0.92, 0).
            normal = normal.m_82490_(0.7).m_82549_(swept.m_82490_(0.3)).m_82541_();
        }
        float[] point = frame.toWorldPoint(torso.center(0), y, torso.center(2));
        CutMesh.Plane plane = CutMesh.Plane.through((float) normal.f_82479_, (float) normal.f_82480_,
                (float) normal.f_82481_, point[0], point[1], point[2]).offset(0.00037F);
        // Part 6 for cuts at or above the torso centre, 7 below.
        int part = y >= torso.center(1) ? 6 : 7;
        // The plane cuts every grouped quad, not only the torso, so the whole body splits in two.
        return splitAll(collect(groups), plane, part, "torso");
    }

    /** Cut the given quads with a plane through the hit point, retrying through the
     *  middle of the bounds when one side would be too small. */
    private static Result planeCut(Map<RenderType, List<CutMesh.Vertex[]>> all, List<Group> groups, Group torso,
            Frame frame, Pending pending, String path) {
        // The bounds cover every vertex of every quad passed in, in entity-relative world axes
        // like the hit.
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (List<CutMesh.Vertex[]> list : all.values()) {
            for (CutMesh.Vertex[] quad : list) {
                for (CutMesh.Vertex vertex : quad) {
                    min[0] = Math.min(min[0], vertex.x());
                    min[1] = Math.min(min[1], vertex.y());
                    min[2] = Math.min(min[2], vertex.z());
                    max[0] = Math.max(max[0], vertex.x());
                    max[1] = Math.max(max[1], vertex.y());
                    max[2] = Math.max(max[2], vertex.z());
                }
            }
        }
        // Inverted bounds mean there were no vertices, so there is nothing to cut.
        if (min[0] > max[0]) return null;
        Vec3 base = new Vec3(0.0, 1.0, 0.0);
        // A torso longer than it is tall lies along the body's forward axis.
        if (torso != null && torso.ext(2) > torso.ext(1) * 1.2F) {
            float[] forward = frame.toWorldDirection(0.0F, 0.0F, 1.0F);
            base = new Vec3(forward[0], forward[1], forward[2]);
        }
        Vec3 normal = base;
        // As in torsoCut, the normal of the blade's sweep plane, incoming × swipe, tilts the cut.
        Vec3 swept = pending.incoming.m_82537_(pending.swipe);
        if (swept.m_82556_() > 0.01) {
            swept = swept.m_82541_();
            if (swept.m_82526_(base) < 0.0) swept = swept.m_82490_(-1.0);
            // The normal is 55% base direction and 45% swipe, with the swipe flipped to the base's
            // side first.
            normal = base.m_82490_(0.55).m_82549_(swept.m_82490_(0.45)).m_82541_();
        }
        Vec3 hit = pending.hit;
        // The hit is clamped into the mesh bounds, so the plane runs through the mesh even when
        // the hit lies outside it.
        float px = Mth.m_14036_((float) hit.f_82479_, min[0], max[0]);
        float py = Mth.m_14036_((float) hit.f_82480_, min[1], max[1]);
        float pz = Mth.m_14036_((float) hit.f_82481_, min[2], max[2]);
        CutMesh.Plane plane = clampPlane(all, CutMesh.Plane.through(
                (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_, px, py, pz));
        // Plane cuts are counted under part 8, and the -mid suffix marks the retry.
        Result result = splitAll(all, plane, 8, path);
        // If either side is too small, the cut is retried through the middle of the bounds along
        // the base direction alone.
        if (result == null) {
            plane = clampPlane(all, CutMesh.Plane.through(
                    (float) base.f_82479_, (float) base.f_82480_, (float) base.f_82481_,
                    (min[0] + max[0]) * 0.5F, (min[1] + max[1]) * 0.5F, (min[2] + max[2]) * 0.5F));
            result = splitAll(all, plane, 8, path + "-mid");
        }
        return result;
    }

    /** Keep the plane within the middle 70% of the mesh along its normal. */
    private static CutMesh.Plane clampPlane(Map<RenderType, List<CutMesh.Vertex[]>> all, CutMesh.Plane plane) {
        float lo = Float.MAX_VALUE;
        float hi = -Float.MAX_VALUE;
        for (List<CutMesh.Vertex[]> list : all.values()) {
            for (CutMesh.Vertex[] quad : list) {
                for (CutMesh.Vertex vertex : quad) {
                    // Each vertex's projection on the plane normal, in the same terms as the
                    // plane's d.
                    float distance = plane.nx() * vertex.x() + plane.ny() * vertex.y() + plane.nz() * vertex.z();
                    lo = Math.min(lo, distance);
                    hi = Math.max(hi, distance);
                }
            }
        }
        float span = hi - lo;
        // The plane distance is kept in the middle 70% of the mesh's projection. With projections
        // from 0 to 2 it stays between 0.3 and 1.7, plus 0.00037.
        float d = Mth.m_14036_(plane.d(), lo + span * 0.15F, hi - span * 0.15F) + 0.00037F;
        return new CutMesh.Plane(plane.nx(), plane.ny(), plane.nz(), d);
    }

    private static Result splitAll(Map<RenderType, List<CutMesh.Vertex[]>> all, CutMesh.Plane plane, int part,
            String path) {
        Map<RenderType, List<CutMesh.Vertex[]>> lower = new LinkedHashMap<>();
        Map<RenderType, List<CutMesh.Vertex[]>> upper = new LinkedHashMap<>();
        List<CutMesh.Vertex[]> lowerCaps = new ArrayList<>();
        List<CutMesh.Vertex[]> upperCaps = new ArrayList<>();
        int crossed = 0;
        for (Map.Entry<RenderType, List<CutMesh.Vertex[]>> entry : all.entrySet()) {
            // Each material is split separately, so both sides keep their quads grouped by render
            // type.
            CutMesh.Split split = CutMesh.split(entry.getValue(), plane, 1.0F, 1.0F, 1.0F);
            crossed += split.crossedQuads();
            add(lower, entry.getKey(), split.lower().quads());
            add(upper, entry.getKey(), split.upper().quads());
            lowerCaps.addAll(split.lower().caps());
            upperCaps.addAll(split.upper().caps());
        }
        // Both sides need at least 3 quads.
        if (count(lower) < 3 || count(upper) < 3) return null;
        Result result = new Result(part, path, plane, crossed);
        // The lower side goes first, so spawn uses it as halves[0], the body.
        result.add(new Spec(ROLE_LOWER, lower, lowerCaps));
        result.add(new Spec(ROLE_UPPER, upper, upperCaps));
        return result;
    }

    private static Map<RenderType, List<CutMesh.Vertex[]>> collect(List<Group> groups) {
        Map<RenderType, List<CutMesh.Vertex[]>> all = new LinkedHashMap<>();
        for (Group group : groups) merge(all, group.quads);
        return all;
    }

    private static void merge(Map<RenderType, List<CutMesh.Vertex[]>> into,
            Map<RenderType, List<CutMesh.Vertex[]>> from) {
        for (Map.Entry<RenderType, List<CutMesh.Vertex[]>> entry : from.entrySet()) {
            add(into, entry.getKey(), entry.getValue());
        }
    }

    private static void add(Map<RenderType, List<CutMesh.Vertex[]>> into, RenderType type,
            Collection<CutMesh.Vertex[]> quads) {
        // Empty collections add no key, so a piece never gets a material without quads.
        if (quads.isEmpty()) return;
        into.computeIfAbsent(type, ignored -> new ArrayList<>()).addAll(quads);
    }

    private static int count(Map<RenderType, List<CutMesh.Vertex[]>> map) {
        int n = 0;
        for (List<CutMesh.Vertex[]> list : map.values()) n += list.size();
        return n;
    }

    /**
     * Turns each spec of the result into a Piece with its own launch, stores the pieces as one
     * Corpse, hides the entity for HIDE_TICKS, fires the blood burst and records diagnostics.
     */
    private static void spawn(LivingEntity entity, float partial, Pending pending, Result result) {
        Minecraft mc = Minecraft.m_91087_();
        long now = mc.f_91073_.m_46467_();
        Vec3 origin = entity.m_20318_(partial);
        boolean gore = Config.cutGore() && (pending.flags & 8) == 0;
        float[] tint = BloodFx.capColor(pending.blood, gore);
        boolean glow = gore && BloodFx.glows(pending.blood);
        Vec3 incoming = pending.incoming;
        Vec3 sweep = new Vec3(pending.swipe.f_82479_, 0.0, pending.swipe.f_82481_);
        if (sweep.m_82556_() < 0.01) sweep = new Vec3(-incoming.f_82481_, 0.0, incoming.f_82479_);
        sweep = sweep.m_82556_() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : sweep.m_82541_();
        CutMesh.Plane plane = result.plane;
        Piece[] pieces = new Piece[result.specs.size()];
        CutMesh.Half[] halves = new CutMesh.Half[pieces.length];
        for (int index = 0; index < pieces.length; index++) {
            Spec spec = result.specs.get(index);
            List<CutMesh.Vertex[]> quadList = new ArrayList<>();
            for (List<CutMesh.Vertex[]> list : spec.quads.values()) quadList.addAll(list);
            // All halves are built first, because every piece's outward direction is measured from
            // the centre of halves[0].
            halves[index] = CutMesh.half(quadList, spec.caps);
        }
        CutMesh.Half body = halves[0];
        float bodyCentrX = 0.5F * (body.minX() + body.maxX());
        float bodyCentrZ = 0.5F * (body.minZ() + body.maxZ());
        int quads = 0;
        String roles = "";
        for (int index = 0; index < pieces.length; index++) {
            Spec spec = result.specs.get(index);
            CutMesh.Half half = halves[index];
            Piece piece = new Piece(spec, half, origin, tint, glow);
            SCRATCH_POS.m_122169_(origin.f_82479_ + piece.pivotX, origin.f_82480_ + piece.pivotY,
                    origin.f_82481_ + piece.pivotZ);
            piece.light = LevelRenderer.m_109541_(mc.f_91073_, SCRATCH_POS);
            float centrX = 0.5F * (half.minX() + half.maxX());
            float centrZ = 0.5F * (half.minZ() + half.maxZ());
            // The horizontal direction from the body's centre to this piece's centre.
            Vec3 outward = new Vec3(centrX - bodyCentrX, 0.0, centrZ - bodyCentrZ);
            // The body piece measures from its own centre, so it always takes the sweep direction.
            outward = outward.m_82556_() < 0.0001 ? sweep : outward.m_82541_();
            float extent = Math.max(0.05F, Math.max(half.maxX() - half.minX(),
                    Math.max(half.maxY() - half.minY(), half.maxZ() - half.minZ())));
            // Scale starts from 0.35 / extent, with bounds 0.6 and 1.6; a piece 0.25 across gives
            // 1.4. Smaller pieces spin faster.
            float scale = Mth.m_14036_(0.35F / extent, 0.6F, 1.6F);
            Vec3 spin = outward.m_82537_(new Vec3(0.0, 1.0, 0.0));
            if (spin.m_82556_() < 0.0001) spin = incoming.m_82537_(new Vec3(0.0, 1.0, 0.0));
            // lateral is up × incoming, horizontal and across the shot; +x stands in when the shot
            // is vertical.
            Vec3 lateral = new Vec3(0.0, 1.0, 0.0).m_82537_(incoming);
            if (lateral.m_82556_() < 0.0001) lateral = new Vec3(1.0, 0.0, 0.0);
            // Lies between -0.15 and 0.15 and is fixed per piece through hashJitter.
            double offset = (piece.hashJitter - 0.5) * 0.3;
            switch (spec.role) {
                // maxAngle 1000 never binds: at most 0.28 * 1.6 = 0.448 per tick over 80 ticks is
                // about 36.
                case ROLE_HEAD -> piece.launch(incoming.m_82490_(0.08).m_82549_(outward.m_82490_(0.10)).m_82520_(0.0, 0.20, 0.0),
                        spin.m_82520_(0.0, offset, 0.0), 0.28F * scale, 0, 1_000.0F);
                case ROLE_ARM -> piece.launch(outward.m_82490_(0.14).m_82549_(incoming.m_82490_(0.06)).m_82520_(0.0, 0.10, 0.0),
                        spin.m_82549_(incoming.m_82490_(offset)), 0.22F * scale, 0, 1_000.0F);
                case ROLE_LEG -> piece.launch(outward.m_82490_(0.06).m_82549_(incoming.m_82490_(0.03)).m_82520_(0.0, 0.04, 0.0),
                        spin, 0.12F * scale, 0, 1_000.0F);
                case ROLE_LIMB -> piece.launch(outward.m_82490_(0.11).m_82549_(incoming.m_82490_(0.06)).m_82520_(0.0, 0.12, 0.0),
                        spin.m_82520_(0.0, offset, 0.0), 0.22F * scale, 0, 1_000.0F);
                case ROLE_UPPER -> {
                    // The upper piece spins about the cut normal crossed with the shot, falling
                    // back to lateral, and drifts along the shot, the normal and the sweep.
                    Vec3 split = plane == null ? new Vec3(0.0, 1.0, 0.0) : new Vec3(plane.nx(), plane.ny(), plane.nz());
                    Vec3 axis = split.m_82537_(incoming);
                    if (axis.m_82556_() < 0.0001) axis = lateral;
                    piece.launch(incoming.m_82490_(0.06).m_82549_(split.m_82490_(0.05)).m_82549_(sweep.m_82490_(0.08))
                            .m_82520_(0.0, 0.12, 0.0), axis, 0.13F * scale, 0, 1_000.0F);
                }
                case ROLE_LOWER -> {
                    Vec3 split = plane == null ? new Vec3(0.0, 1.0, 0.0) : new Vec3(plane.nx(), plane.ny(), plane.nz());
                    // The lower half and the body topple after 3 or 4 ticks and stop after 1.5
                    // radians.
                    piece.launch(incoming.m_82490_(0.03).m_82546_(split.m_82490_(0.02)).m_82546_(sweep.m_82490_(0.02)),
                            lateral, 0.07F, 3, 1.5F);
                }
                default -> {
                    Vec3 axis = lateral;
                    // The body of a leg cut topples away from the detached leg.
                    if (result.part == 4 || result.part == 5) {
                        Vec3 leg = halves.length > 1
                                ? new Vec3(0.5F * (halves[1].minX() + halves[1].maxX()) - bodyCentrX, 0.0,
                                        0.5F * (halves[1].minZ() + halves[1].maxZ()) - bodyCentrZ)
                                : sweep;
                        // After a leg cut the body tips around the axis up × (direction to the
                        // leg).
                        if (leg.m_82556_() > 0.0001) axis = new Vec3(0.0, 1.0, 0.0).m_82537_(leg.m_82541_());
                    }
                    // Any other role, the body in particular, drifts along the shot at 0.025 and
                    // topples after 4 ticks, stopping at 1.5 radians.
                    piece.launch(incoming.m_82490_(0.025), axis, 0.10F, 4, 1.5F);
                }
            }
            pieces[index] = piece;
            quads += piece.quadCount;
            // Diagnostics only: role names joined by commas through ROLE_NAMES.
            roles += (index == 0 ? "" : ",") + ROLE_NAMES[spec.role];
        }
        // Same eviction as spawnLimb: oldest first, until fewer than MAX_CORPSES remain and the
        // new quads fit within QUAD_BUDGET.
        while (!CORPSES.isEmpty() && (CORPSES.size() >= MAX_CORPSES
                || activeQuads + quads > QUAD_BUDGET)) {
            Corpse oldest = CORPSES.pollFirst();
            activeQuads -= oldest.quads;
            corpseEvictions++;
        }
        CORPSES.addLast(new Corpse(entity.m_20148_(), pieces, now, pending.blood, gore, quads));
        activeQuads += quads;
        UUID uuid = entity.m_20148_();
        // The living entity stays hidden while its corpse exists.
        HIDDEN.put(uuid, now + HIDE_TICKS);
        if (entity instanceof Player) {
            // Players are also tracked by entity object, so a replaced player entity ends the hide
            // early.
            HIDDEN_PLAYERS.put(uuid, entity);
            playerCapturedEvents++;
        }
        capturedEvents++;
        cutsByPart[result.part]++;
        // The blood burst starts at the first exposed stump, or at the hit point if there is none.
        Vec3 burstAt = origin.m_82549_(pending.hit);
        for (Piece piece : pieces) {
            if (piece.hasStump) {
                burstAt = origin.m_82520_(piece.stumpX, piece.stumpY, piece.stumpZ);
                break;
            }
        }
        // Unlike the limb path, the burst size here is the full entity width, unclamped.
        BloodFx.cut(burstAt, incoming, pending.swipe, entity.m_20205_(),
                pending.blood, gore);

        CutMesh.Half lower = halves[0];
        // With a single piece, upper repeats lower, so the diagnostics below still read valid
        // bounds.
        CutMesh.Half upper = halves.length > 1 ? halves[1] : halves[0];
        lastVictim = uuid;
        lastPart = result.part;
        lastPartName = CutNet.partName(result.part);
        lastCutPath = result.path;
        lastHint = pending.hint;
        lastBloodKind = pending.blood;
        lastGore = gore;
        lastFlags = pending.flags;
        lastPieceCount = pieces.length;
        lastPieceRoles = roles;
        // The cut height as a fraction of the entity height, using at least 0.1 as the height.
        lastCutFraction = (float) (pending.hit.f_82480_ / Math.max(0.1F, entity.m_20206_()));
        lastHeadOnly = result.part == 1;
        lastArmVerticesPresent = true;
        lastRetainedArmVertices = 0;
        lastLowerVertices = lower.vertexCount();
        lastUpperVertices = upper.vertexCount();
        lastLowerMaxY = lower.maxY();
        lastUpperMinY = upper.minY();
        lastUpperMinX = upper.minX();
        lastUpperMaxX = upper.maxX();
        lastUpperMinZ = upper.minZ();
        lastUpperMaxZ = upper.maxZ();
        lastCrossedQuads = result.crossed;
        // The second half's caps are added only when it is a separate half.
        lastCapQuads = lower.caps().size() + (halves.length > 1 ? upper.caps().size() : 0);
        if (plane != null) {
            lastPlane = plane.d();
            lastPlaneNx = plane.nx();
            lastPlaneNy = plane.ny();
            lastPlaneNz = plane.nz();
            lastPlaneD = plane.d();
        } else {
            // Without a plane, lastPlane falls back to the upper piece's lowest y, and the plane
            // fields are zeroed.
            lastPlane = upper.minY();
            lastPlaneNx = 0.0F;
            lastPlaneNy = 0.0F;
            lastPlaneNz = 0.0F;
            lastPlaneD = 0.0F;
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Corpses are drawn after particles, and only while any exist.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || CORPSES.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        // The camera pose is copied once per frame, and every Piece.prepare builds its own pose
        // from it.
        BASE_POSE.set(poseStack.m_85850_().m_252922_());
        BASE_NORMAL.set(poseStack.m_85850_().m_252943_());
        float partial = event.getPartialTick();
        long now = mc.f_91073_.m_46467_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        int quads = 0;
        boolean anyFade = false;
        boolean anyCaps = false;

        for (Corpse corpse : CORPSES) {
            // age includes the partial tick, so the fade is smooth between ticks.
            double age = now - corpse.at + partial;
            float alpha = corpseAlpha(age);
            // True for the whole fade window, the last FADE_TICKS of the corpse's life; anyFade
            // then makes every cap in the frame translucent too.
            boolean translucent = alpha < 0.999F;
            anyFade |= translucent;
            for (Piece piece : corpse.pieces) {
                // prepare runs before the materials are batched, so every pose and fade is set
                // before any pass emits.
                piece.prepare(partial, alpha, camera);
                for (Material material : piece.materials) {
                    // A fading corpse switches every non-emissive material to the translucent
                    // type. Emissive layers keep their own type.
                    RenderType type = material.mode == MODE_EYES ? material.eyes
                            : (translucent || material.mode == MODE_TRANSLUCENT ? material.translucent : material.cutout);
                    // Lists are reused across frames; a type seen for the first time gets a new
                    // list.
                    ArrayList<Material> batch = BATCH.get(type);
                    if (batch == null) {
                        batch = new ArrayList<>();
                        BATCH.put(type, batch);
                    }
                    batch.add(material);
                }
                anyCaps |= piece.caps.length > 0;
                renderedHalfFrames++;
            }
            lastCorpseAge = age;
            lastCorpseAlpha = alpha;
            // Measured between the first two pieces only and overwritten by each later corpse, so
            // it reflects the last corpse drawn.
            if (corpse.pieces.length > 1) {
                Piece lower = corpse.pieces[0], upper = corpse.pieces[1];
                double deltaX = lower.x + lower.pivotX - upper.x - upper.pivotX;
                double deltaY = lower.y + lower.pivotY - upper.y - upper.pivotY;
                double deltaZ = lower.z + lower.pivotZ - upper.z - upper.pivotZ;
                lastUpperLowerSeparation = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
            }
        }

        // The passes run in a fixed order: cutout, caps, translucent, emissive.
        int batches = drawPass(buffers, MODE_CUTOUT);
        quads += passQuads;
        if (anyCaps) {
            if (fleshCutout == null) {
                fleshCutout = RenderType.m_110458_(FLESH);
                fleshTranslucent = RenderType.m_110473_(FLESH);
            }
            // All caps share one flesh type per frame, translucent as soon as any corpse is
            // fading.
            RenderType capType = anyFade ? fleshTranslucent : fleshCutout;
            VertexConsumer consumer = buffers.m_6299_(capType);
            for (Corpse corpse : CORPSES) {
                for (Piece piece : corpse.pieces) {
                    // Caps are emitted with fullbright false; emit gives them the bright light
                    // itself when the piece's capGlow is set.
                    if (piece.caps.length > 0) quads += emit(consumer, piece.caps, piece, false);
                }
            }
            buffers.m_109912_(capType);
            batches++;
        }
        batches += drawPass(buffers, MODE_TRANSLUCENT);
        quads += passQuads;
        batches += drawPass(buffers, MODE_EYES);
        quads += passQuads;
        // Past 64 keys the map is emptied, dropping keys of types no longer drawn; their lists
        // were already emptied by drawPass.
        if (BATCH.size() > 64) BATCH.clear();
        renderedQuads += quads;
        lastFrameQuads = quads;
        lastFrameBatches = batches;
    }

    /** Draw every batched render type that belongs to the given pass. */
    private static int drawPass(MultiBufferSource.BufferSource buffers, int pass) {
        int batches = 0;
        passQuads = 0;
        for (Map.Entry<RenderType, ArrayList<Material>> entry : BATCH.entrySet()) {
            ArrayList<Material> materials = entry.getValue();
            if (materials.isEmpty()) continue;
            Material first = materials.get(0);
            // The pass is read from the first material: its key being the cutout type means
            // cutout, and any other non-emissive key means translucent.
            int mode = first.mode == MODE_EYES ? MODE_EYES
                    : (entry.getKey() == first.cutout ? MODE_CUTOUT : MODE_TRANSLUCENT);
            if (mode != pass) continue;
            // Each batch opens its type's buffer once, emits every material queued under it, and
            // ends the batch so the pass draws it at once.
            VertexConsumer consumer = buffers.m_6299_(entry.getKey());
            int count = materials.size();
            for (int index = 0; index < count; index++) {
                Material material = materials.get(index);
                passQuads += emit(consumer, material.data, material.piece, material.mode == MODE_EYES);
            }
            // Lists are emptied but kept, to be filled again next frame.
            materials.clear();
            buffers.m_109912_(entry.getKey());
            batches++;
        }
        return batches;
    }

    private static int emit(VertexConsumer out, float[] d, Piece piece, boolean fullbright) {
        Matrix4f pose = piece.pose;
        Matrix3f normal = piece.normal;
        // The pose and normal matrices are applied by hand from entries read once per call, with
        // the translation column added to positions only.
        float m00 = pose.m00(), m01 = pose.m01(), m02 = pose.m02();
        float m10 = pose.m10(), m11 = pose.m11(), m12 = pose.m12();
        float m20 = pose.m20(), m21 = pose.m21(), m22 = pose.m22();
        float m30 = pose.m30(), m31 = pose.m31(), m32 = pose.m32();
        float n00 = normal.m00(), n01 = normal.m01(), n02 = normal.m02();
        float n10 = normal.m10(), n11 = normal.m11(), n12 = normal.m12();
        float n20 = normal.m20(), n21 = normal.m21(), n22 = normal.m22();
        float fade = piece.fade;
        // Emissive layers fade by darkening; everything else fades by alpha.
        float red = fullbright ? fade : 1.0F;
        float green = fullbright ? fade : 1.0F;
        float blue = fullbright ? fade : 1.0F;
        float alpha = fullbright ? 1.0F : fade;
        // Every vertex of the piece uses the light its last tick sampled.
        int light = piece.light;
        int overlay = OverlayTexture.f_118083_;
        // d == piece.caps compares identity, so only this piece's cap array gets the bright light
        // value when capGlow is set.
        for (int index = 0; index < d.length; index += STRIDE) {
            float x = d[index], y = d[index + 1], z = d[index + 2];
            float nx = d[index + 9], ny = d[index + 10], nz = d[index + 11];
            out.m_5954_(
                    m00 * x + m10 * y + m20 * z + m30,
                    m01 * x + m11 * y + m21 * z + m31,
                    m02 * x + m12 * y + m22 * z + m32,
                    d[index + 3] * red, d[index + 4] * green,
                    d[index + 5] * blue, d[index + 6] * alpha,
                    d[index + 7], d[index + 8], overlay,
                    piece.capGlow && d == piece.caps ? 0xF000F0 : light,
                    n00 * nx + n10 * ny + n20 * nz,
                    n01 * nx + n11 * ny + n21 * nz,
                    n02 * nx + n12 * ny + n22 * nz);
        }
        // STRIDE floats per vertex, four vertices per quad: 96 floats are 2 quads.
        return d.length / (STRIDE * 4);
    }

    public static float corpseAlpha(double age) {
        // Age 60 or less gives 1; age 70 gives (80 - 70) / 20 = 0.5; age 80 gives 0.
        return (float) Math.max(0.0, Math.min(1.0, (CORPSE_LIFE - age) / FADE_TICKS));
    }

    /** Conversion between world space and the body's yaw-aligned space. */
    private static final class Frame {
        /**
         * rx and rz are the body's right axis and fx and fz its forward axis, in world x and z; y
         * is the same in both spaces.
         */
        final float rx;
        final float rz;
        final float fx;
        final float fz;

        Frame(float footYaw) {
            double yaw = Math.toRadians(footYaw);
            // yaw 0 gives right (-1, 0) and forward (0, 1): body x is -world x and body z is world
            // z.
            rx = (float) -Math.cos(yaw);
            rz = (float) -Math.sin(yaw);
            fx = (float) -Math.sin(yaw);
            fz = (float) Math.cos(yaw);
        }

        /**
         * Example at yaw 90: rx ≈ 0, rz = -1, fx = -1 and fz ≈ 0, so world (1, 0, 0) becomes body
         * (0, 0, -1).
         */
        float[] point(double dx, double dy, double dz) {
            return new float[]{
                    (float) (dx * rx + dz * rz),
                    (float) dy,
                    (float) (dx * fx + dz * fz)};
        }

        /**
         * A direction needs no translation, so it converts exactly like a point.
         */
        float[] direction(double dx, double dy, double dz) {
            return point(dx, dy, dz);
        }

        float bodyX(float worldX, float worldZ) {
            return worldX * rx + worldZ * rz;
        }

        float bodyZ(float worldX, float worldZ) {
            return worldX * fx + worldZ * fz;
        }

        /** Body space to world; the basis is orthonormal, so its transpose is the inverse. */
        float[] toWorldPoint(float bodyX, float bodyY, float bodyZ) {
            return new float[]{bodyX * rx + bodyZ * fx, bodyY, bodyX * rz + bodyZ * fz};
        }

        float[] toWorldDirection(float bodyX, float bodyY, float bodyZ) {
            return toWorldPoint(bodyX, bodyY, bodyZ);
        }
    }

    private static final class Group {
        /**
         * For humanoids one of the ROLE values from discover; otherwise 9 until classify relabels
         * the group with a part number.
         */
        int label;
        final Set<ModelPart> parts = Collections.newSetFromMap(new IdentityHashMap<>());
        final Map<RenderType, List<CutMesh.Vertex[]>> quads = new LinkedHashMap<>();
        /**
         * Body-space bounds that start as sentinels, replaced by the first matched quad.
         */
        final float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        final float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        /**
         * Counts matched quads only. Loose quads never change count or bounds.
         */
        int count;
        /**
         * Entry distance from the latest pick, -1 on a miss.
         */
        float rayT;

        Group(int label) {
            this.label = label;
        }

        /** Adds a quad without changing the group's bounds or count. */
        void addLoose(RenderType type, CutMesh.Vertex[] quad) {
            quads.computeIfAbsent(type, ignored -> new ArrayList<>()).add(quad);
        }

        /**
         * Adds a matched quad and widens the bounds with its corners converted to body space.
         */
        void add(RenderType type, CutMesh.Vertex[] quad, Frame frame) {
            quads.computeIfAbsent(type, ignored -> new ArrayList<>()).add(quad);
            count++;
            for (CutMesh.Vertex vertex : quad) {
                float x = frame.bodyX(vertex.x(), vertex.z());
                float z = frame.bodyZ(vertex.x(), vertex.z());
                min[0] = Math.min(min[0], x);
                min[1] = Math.min(min[1], vertex.y());
                min[2] = Math.min(min[2], z);
                max[0] = Math.max(max[0], x);
                max[1] = Math.max(max[1], vertex.y());
                max[2] = Math.max(max[2], z);
            }
        }

        float ext(int axis) {
            return max[axis] - min[axis];
        }

        float volume() {
            // Each extent counts as at least 0.02.
            return Math.max(0.02F, ext(0)) * Math.max(0.02F, ext(1)) * Math.max(0.02F, ext(2));
        }

        float largestExtent() {
            return Math.max(ext(0), Math.max(ext(1), ext(2)));
        }

        /**
         * True when the boxes overlap, or lie at most epsilon apart, on all three axes.
         */
        boolean touches(Group other, float epsilon) {
            for (int axis = 0; axis < 3; axis++) {
                if (max[axis] + epsilon < other.min[axis]
                        || other.max[axis] + epsilon < min[axis]) return false;
            }
            return true;
        }

        /**
         * Merges another group: its quads, parts, count and bounds all join this one.
         */
        void absorb(Group other) {
            for (Map.Entry<RenderType, List<CutMesh.Vertex[]>> entry : other.quads.entrySet()) {
                quads.computeIfAbsent(entry.getKey(), ignored -> new ArrayList<>()).addAll(entry.getValue());
            }
            parts.addAll(other.parts);
            count += other.count;
            for (int axis = 0; axis < 3; axis++) {
                min[axis] = Math.min(min[axis], other.min[axis]);
                max[axis] = Math.max(max[axis], other.max[axis]);
            }
        }

        float center(int axis) {
            return 0.5F * (min[axis] + max[axis]);
        }
    }

    private static final class Result {
        /**
         * Part number shown through CutNet.partName and counted in cutsByPart.
         */
        final int part;
        final String path;
        /** Null when the pieces were separated without a cut plane. */
        final CutMesh.Plane plane;
        /**
         * Number of quads the plane crossed, summed over materials.
         */
        final int crossed;
        final List<Spec> specs = new ArrayList<>(2);
        /** Optional horizontal launch direction. */
        float[] outward;

        Result(int part, String path, CutMesh.Plane plane, int crossed) {
            this.part = part;
            this.path = path;
            this.plane = plane;
            this.crossed = crossed;
        }

        void add(Spec spec) {
            specs.add(spec);
        }
    }

    /** One corpse piece to build: its role, quads per render type, and cap triangles. */
    private record Spec(int role, Map<RenderType, List<CutMesh.Vertex[]>> quads, List<CutMesh.Vertex[]> caps) {}

    private static final class Material {
        final Piece piece;
        final int mode;
        final float[] data;
        final RenderType cutout;
        final RenderType translucent;
        final RenderType eyes;

        /**
         * Packs the quads once, untinted, and resolves the three render types for its texture;
         * render picks one of them each frame by mode and fade.
         */
        Material(Piece piece, RenderType source, ResourceLocation texture, List<CutMesh.Vertex[]> quads) {
            this.piece = piece;
            this.mode = CutClient.mode(source);
            this.data = CutClient.pack(quads, null);
            this.cutout = RenderType.m_110458_(texture);
            this.translucent = RenderType.m_110473_(texture);
            // For non-emissive modes the eyes type is just the cutout type, so it is never drawn
            // separately.
            this.eyes = mode == MODE_EYES
                    ? RenderType.m_110488_(texture) : cutout;
        }
    }

    private static float[] pack(List<CutMesh.Vertex[]> quads, float[] tint) {
        // Example: 10 quads take 10 × 4 × 12 = 480 floats.
        float[] out = new float[quads.size() * 4 * STRIDE];
        int offset = 0;
        for (CutMesh.Vertex[] quad : quads) {
            for (CutMesh.Vertex vertex : quad) {
                out[offset] = vertex.x();
                out[offset + 1] = vertex.y();
                out[offset + 2] = vertex.z();
                // A tint replaces the vertex colour and forces alpha to 1. Caps are packed this
                // way.
                out[offset + 3] = tint == null ? vertex.r() : tint[0];
                out[offset + 4] = tint == null ? vertex.g() : tint[1];
                out[offset + 5] = tint == null ? vertex.b() : tint[2];
                out[offset + 6] = tint == null ? vertex.a() : 1.0F;
                out[offset + 7] = vertex.u();
                out[offset + 8] = vertex.v();
                out[offset + 9] = vertex.nx();
                out[offset + 10] = vertex.ny();
                out[offset + 11] = vertex.nz();
                offset += STRIDE;
            }
        }
        return out;
    }

    /** One rigid corpse fragment with its own motion, rotation and baked mesh. */
    private static final class Piece {
        final Material[] materials;
        final float[] caps;
        final boolean capGlow;
        final int role;
        final int quadCount;
        final float pivotX;
        final float pivotY;
        final float pivotZ;
        /**
         * Offsets from the pivot, three floats per direction; bottom scans these instead of every
         * vertex.
         */
        final float[] hull;
        /**
         * Between 0 and 1 and fixed by the pivot; it varies the spin of pieces that are otherwise
         * alike.
         */
        final double hashJitter;
        boolean hasStump;
        float stumpX;
        float stumpY;
        float stumpZ;
        float stumpNx;
        float stumpNy;
        float stumpNz;
        double x;
        double y;
        double z;
        double px;
        double py;
        double pz;
        double vx;
        double vy;
        double vz;
        final Quaternionf rotation = new Quaternionf();
        final Quaternionf previousRotation = new Quaternionf();
        /**
         * Spin axis, of unit length once launch has run; +x by default.
         */
        float ax = 1.0F;
        float ay;
        float az;
        float spin;
        /**
         * Spin multiplier, cut to 60% on each ground contact and halved on every still tick on the
         * ground.
         */
        float angular = 1.0F;
        /**
         * Ticks before the spin starts to ramp in; with 0 the piece spins at full rate from the
         * first tick.
         */
        int delay;
        float maxAngle = 1_000.0F;
        /**
         * Radians turned so far, capped at maxAngle.
         */
        float turned;
        /**
         * Starts at the bright value until spawn or spawnLimb replaces it with the light at the
         * pivot.
         */
        int light = 0xF000F0;
        boolean grounded;
        boolean resting;
        int still;
        final Matrix4f pose = new Matrix4f();
        final Matrix3f normal = new Matrix3f();
        float fade = 1.0F;

        Piece(Spec spec, CutMesh.Half half, Vec3 origin, float[] tint, boolean glow) {
            this.role = spec.role();
            List<Material> next = new ArrayList<>(spec.quads().size());
            int quadCount = 0;
            for (Map.Entry<RenderType, List<CutMesh.Vertex[]>> entry : spec.quads().entrySet()) {
                ResourceLocation texture = CutMesh.texture(entry.getKey());
                if (texture == null || entry.getValue().isEmpty()) continue;
                next.add(new Material(this, entry.getKey(), texture, entry.getValue()));
                quadCount += entry.getValue().size();
            }
            this.materials = next.toArray(new Material[0]);
            this.caps = pack(spec.caps(), tint);
            this.capGlow = glow;
            // Cap entries count toward the quad budget along with the textured quads.
            this.quadCount = quadCount + spec.caps().size();
            // The pivot is the centre of the half's bounds, in the same entity-relative space as
            // the vertices.
            this.pivotX = 0.5F * (half.minX() + half.maxX());
            this.pivotY = 0.5F * (half.minY() + half.maxY());
            this.pivotZ = 0.5F * (half.minZ() + half.maxZ());
            this.hull = hull(half.quads(), pivotX, pivotY, pivotZ);
            // The piece starts at the entity's position; the vertices and the pivot stay relative
            // to it.
            this.x = px = origin.f_82479_;
            this.y = py = origin.f_82480_;
            this.z = pz = origin.f_82481_;
            // A deterministic value from 0 to 1, taken from the low 10 bits of a blend of the
            // pivot.
            this.hashJitter = (Float.floatToIntBits(pivotX * 31.0F + pivotY * 17.0F + pivotZ) & 1023) / 1023.0;
            if (!spec.caps().isEmpty()) {
                float sumX = 0.0F;
                float sumY = 0.0F;
                float sumZ = 0.0F;
                int count = 0;
                // Only the first vertex of each cap triangle counts toward the stump average.
                for (CutMesh.Vertex[] triangle : spec.caps()) {
                    sumX += triangle[0].x();
                    sumY += triangle[0].y();
                    sumZ += triangle[0].z();
                    count++;
                }
                CutMesh.Vertex normalVertex = spec.caps().get(0)[0];
                hasStump = true;
                // The stump is the average of the first vertex of each cap, with the first cap's
                // normal.
                stumpX = sumX / count;
                stumpY = sumY / count;
                stumpZ = sumZ / count;
                stumpNx = normalVertex.nx();
                stumpNy = normalVertex.ny();
                stumpNz = normalVertex.nz();
            }
        }

        /** Furthest vertex in each of 26 directions around the pivot, used to find
         *  the piece's lowest point as it rotates. */
        private static float[] hull(List<CutMesh.Vertex[]> quads, float cx, float cy, float cz) {
            // Directions are the 26 non-zero steps of a 3×3×3 grid, in ix, then iy, then iz order;
            // the unnormalised dot product is enough to find the furthest vertex in each
            // direction.
            float[] hull = new float[26 * 3];
            float[] best = new float[26];
            Arrays.fill(best, -Float.MAX_VALUE);
            for (CutMesh.Vertex[] quad : quads) {
                for (CutMesh.Vertex vertex : quad) {
                    float px = vertex.x() - cx;
                    float py = vertex.y() - cy;
                    float pz = vertex.z() - cz;
                    int direction = 0;
                    for (int ix = -1; ix <= 1; ix++) {
                        for (int iy = -1; iy <= 1; iy++) {
                            for (int iz = -1; iz <= 1; iz++) {
                                if (ix == 0 && iy == 0 && iz == 0) continue;
                                float score = ix * px + iy * py + iz * pz;
                                if (score > best[direction]) {
                                    best[direction] = score;
                                    hull[direction * 3] = px;
                                    hull[direction * 3 + 1] = py;
                                    hull[direction * 3 + 2] = pz;
                                }
                                direction++;
                            }
                        }
                    }
                }
            }
            // A piece without quads gets a single point at the pivot, so bottom() returns pivotY.
            if (quads.isEmpty()) hull = new float[3];
            return hull;
        }

        void launch(Vec3 velocity, Vec3 axis, float spin, int delay, float maxAngle) {
            this.vx = velocity.f_82479_;
            this.vy = velocity.f_82480_;
            this.vz = velocity.f_82481_;
            // A near-zero axis falls back to +x, so the rotation in tick always gets a unit axis.
            Vec3 direction = axis.m_82556_() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : axis.m_82541_();
            this.ax = (float) direction.f_82479_;
            this.ay = (float) direction.f_82480_;
            this.az = (float) direction.f_82481_;
            this.spin = spin;
            this.delay = delay;
            this.maxAngle = maxAngle;
        }

        /** Lowest point of the rotated hull, relative to the piece origin. */
        private double bottom(Quaternionf rotation) {
            // Each hull point is rotated and the lowest y kept; pivotY is added back so the result
            // is relative to the piece origin.
            float low = Float.MAX_VALUE;
            for (int index = 0; index < hull.length; index += 3) {
                SCRATCH_V.set(hull[index], hull[index + 1], hull[index + 2]);
                rotation.transform(SCRATCH_V);
                low = Math.min(low, SCRATCH_V.y);
            }
            return low + pivotY;
        }

        void tick(ClientLevel level, long age) {
            // Previous position and rotation are saved before any change, for interpolation in
            // prepare().
            px = x;
            py = y;
            pz = z;
            previousRotation.set(rotation);
            // Light is sampled on the first two ticks and then every fourth tick.
            if ((age & 3L) == 0L || age < 2L) {
                SCRATCH_POS.m_122169_(x + pivotX, y + pivotY, z + pivotZ);
                light = LevelRenderer.m_109541_(level, SCRATCH_POS);
            }
            // A resting piece still updates its previous position, rotation and light, so
            // interpolation in prepare() stays steady.
            if (resting) return;
            // A delayed spin ramps from 0 to full over the 6 ticks after the delay. Example: delay
            // 4 at age 7 gives a factor of 0.5.
            float ramp = delay <= 0 ? 1.0F : Mth.m_14036_((age - delay) / 6.0F, 0.0F, 1.0F);
            float step = spin * angular * ramp;
            // Total rotation stops at maxAngle. For ground pieces launched with 1.5 this is about
            // 86 degrees, a single topple.
            if (turned + step > maxAngle) step = Math.max(0.0F, maxAngle - turned);
            // The bottoms before and after this tick's rotation set the ends of the ground test,
            // so a piece that rolls onto a corner is still caught.
            double previousBottom = bottom(rotation);
            if (step > 1.0E-5F) {
                rotation.rotateAxis(step, ax, ay, az);
                turned += step;
            }

            double afterBottom = step > 1.0E-5F ? bottom(rotation) : previousBottom;
            // Gravity takes 0.035 off vy each tick, before the move.
            vy -= 0.035;
            double nextX = x + vx;
            double nextY = y + vy;
            double nextZ = z + vz;
            double startX = x + pivotX;
            double startZ = z + pivotZ;
            // The ground test runs from 0.03 above the piece's lowest point now down to 0.04 below
            // its lowest point after the move, measured straight under the pivot.
            BlockHitResult hit = level.m_45547_(new ClipContext(
                    new Vec3(startX, y + previousBottom + 0.03, startZ),
                    new Vec3(nextX + pivotX, nextY + afterBottom - 0.04, nextZ + pivotZ),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, (Entity) null));
            // Any block hit along the segment counts as contact, even one partway through the
            // move.
            grounded = hit.m_6662_() != HitResult.Type.MISS;
            if (grounded) {
                // On contact the lowest point is set 0.012 above the hit. Horizontal speed keeps
                // 65%, and downward speed turns into an upward bounce of 10%.
                nextY = hit.m_82450_().f_82480_ - afterBottom + 0.012;
                vx *= 0.65;
                vy = Math.max(0.0, -vy * 0.1);
                vz *= 0.65;
                angular *= 0.6F;
            }
            x = nextX;
            y = nextY;
            z = nextZ;
            // Drag of 4% per tick applies after the move and after any bounce.
            vx *= 0.96;
            vy *= 0.96;
            vz *= 0.96;
            // Horizontally still means a squared speed below 0.0004, which is under 0.02 per tick.
            // Vertically still means |vy| below 0.02.
            boolean linearStill = vx * vx + vz * vz < 0.0004 && Math.abs(vy) < 0.02;
            boolean angularStill = spin * angular < 0.01F || turned >= maxAngle;
            if (grounded && linearStill) {
                // Rest only after several consecutive still ticks on the ground.
                angular *= 0.5F;
                // Each still tick on the ground halves the angular factor. The piece rests after 3
                // consecutive still ticks in which rotation has also stopped or used up maxAngle.
                if (angularStill && ++still >= 3) {
                    resting = true;
                    vx = vy = vz = 0.0;
                }
            } else {
                // Any tick that moves, or any tick off the ground, restarts the count.
                still = 0;
            }
        }

        void prepare(float partial, float alpha, Vec3 camera) {
            // Sets the fade and builds this frame's pose and normal matrices; render calls it once
            // per piece, before batching.
            fade = alpha;
            double drawX = px + (x - px) * partial;
            double drawY = py + (y - py) * partial;
            double drawZ = pz + (z - pz) * partial;
            // The rotation is blended from last tick's to this tick's by slerp, matching the
            // linear blend of the position.
            SCRATCH_Q.set(previousRotation).slerp(rotation, partial);
            // The piece turns about its pivot, relative to the camera.
            pose.set(BASE_POSE)
                    .translate((float) (drawX - camera.f_82479_) + pivotX,
                            (float) (drawY - camera.f_82480_) + pivotY,
                            (float) (drawZ - camera.f_82481_) + pivotZ)
                    .rotate(SCRATCH_Q)
                    .translate(-pivotX, -pivotY, -pivotZ);
            // The normal matrix takes the same rotation, so lighting follows the piece as it
            // turns.
            normal.set(BASE_NORMAL).rotate(SCRATCH_Q);
        }

        /** World position (out[0..2]) and normal (out[3..5]) of the stump under the
         *  piece's current rotation. */
        void stump(float[] out) {
            SCRATCH_V.set(stumpX - pivotX, stumpY - pivotY, stumpZ - pivotZ);
            // Uses the current rotation, not the interpolated one, so spurts follow tick
            // positions.
            rotation.transform(SCRATCH_V);
            out[0] = (float) (x + pivotX) + SCRATCH_V.x;
            out[1] = (float) (y + pivotY) + SCRATCH_V.y;
            out[2] = (float) (z + pivotZ) + SCRATCH_V.z;
            SCRATCH_V.set(stumpNx, stumpNy, stumpNz);
            rotation.transform(SCRATCH_V);
            out[3] = SCRATCH_V.x;
            out[4] = SCRATCH_V.y;
            out[5] = SCRATCH_V.z;
        }
    }

    private static final class Corpse {
        final UUID victim;
        final Piece[] pieces;
        final long at;
        /**
         * The event's blood kind; kind 0 gives no spurts.
         */
        final int kind;
        final boolean gore;
        /**
         * Total quad count of the pieces, subtracted from activeQuads whenever the corpse is
         * removed.
         */
        final int quads;
        /** Stump position and normal, reused for every spurt. */
        final float[] scratch = new float[6];

        Corpse(UUID victim, Piece[] pieces, long at, int kind, boolean gore, int quads) {
            this.victim = victim;
            this.pieces = pieces;
            this.at = at;
            this.kind = kind;
            this.gore = gore;
            this.quads = quads;
        }

        /** Spurt blood from every stump of the corpse. */
        void spurt(long age) {
            // Blood kind 0 and disabled gore give no spurts.
            if (!gore || kind == 0) return;
            // Two spurts per stump during the first 4 ticks, then one.
            int count = age < 4L ? 2 : 1;
            // Every piece with a stump spurts from its current rotated stump. spurtTicks counts
            // the tick even when no piece has a stump.
            for (Piece piece : pieces) {
                if (piece.hasStump) {
                    piece.stump(scratch);
                    BloodFx.spurt(scratch[0], scratch[1], scratch[2], scratch[3], scratch[4], scratch[5], kind,
                            count, gore);
                }
            }
            spurtTicks++;
        }
    }
}
