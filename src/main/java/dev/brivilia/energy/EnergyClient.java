/*
 * Keeps the client's copy of each entity's energy state and, while the local player is suited,
 * replaces the vanilla armor and health overlays. accept is fed by EnergyNet packets and writes
 * the energy, solar and unlimited values into the entity's persistent data. displayedEnergy and
 * unlimited read those keys back for EnergyHud. hideArmor runs before each vanilla overlay: it
 * cancels the armor bar and swaps the health bar for renderHealth. renderHealth calls the vanilla
 * heart drawer by reflection, with health rescaled to 10 hearts. Static fields carry the heart
 * blink state from frame to frame, and public counters record what recent frames drew.
 */
package dev.brivilia.energy;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.brivilia.client.ClientPowers;
import dev.brivilia.power.Energy;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only subscriber on the game event bus. The nested Setup class registers the overlay on
 * the mod bus.
 */
@Mod.EventBusSubscriber(modid = "brivilia", value = Dist.CLIENT)
public final class EnergyClient {

    /**
     * Counters and snapshots of the most recent frame, written by accept, renderHealth and
     * EnergyHud.render.
     */
    public static int hudFrames;
    public static int armorSuppressed;
    public static int received;
    public static int heartFrames;
    public static int heartFallbacks;
    public static int lastEnergyWidth;
    public static int lastEnergyHeight;
    public static int lastHeartContainers;
    public static int lastHeartRows;
    public static int lastHealthUnits;
    public static int lastAbsorptionUnits;
    public static float lastEnergy;
    public static float lastActualMaxHealth;

    /**
     * Reflective handle to the heart drawer, filled on first use by nativeHearts().
     */
    private static Method nativeHearts;
    /**
     * The player UUID and level object the blink state below was seeded for. The level is held as
     * Object because it is only compared by identity.
     */
    private static UUID heartPlayer;
    private static Object heartLevel;
    /**
     * Health from the previous drawn frame in raw health points, not units. It is compared against
     * current health to detect damage or healing.
     */
    private static float priorActualHealth;
    /**
     * Trailing health in the 20-unit scale, passed to the drawer as its display value.
     */
    private static int displayHealth;
    /**
     * Millisecond time of the last detected health change or catch-up.
     */
    private static long lastHealthTime;
    /**
     * Gui-clock tick at which the current blink window closes. 0 means no window is open.
     */
    private static long healthBlinkUntil;
    /**
     * Persistent-data key for the unlimited flag. The energy and solar keys are written as
     * literals in accept.
     */
    public static final String KEY_UNLIMITED = "sr_energy26_unlimited";

    /**
     * Drops a packet whose energy is not finite, whose id names no loaded entity, or whose entity
     * at that id has a different UUID. Stored energy is clamped to 0..100.
     */
    public static void accept(EnergyNet.State packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        // A packet that arrives with no f_91073_ set is also dropped, because there is no entity
        // to look it up in.
        if (minecraft.f_91073_ == null || !Float.isFinite(packet.energy())) return;
        // Matching both id and UUID keeps a stale packet from writing onto a different entity that
        // now holds the same id.
        Entity entity = minecraft.f_91073_.m_6815_(packet.id());
        if (entity == null || !entity.m_20148_().equals(packet.uuid())) return;
        CompoundTag data = entity.getPersistentData();
        data.m_128350_("sr_energy26", Math.max(0F, Math.min(Energy.MAX, packet.energy())));
        data.m_128379_("sr_solar26", packet.solar());
        // The flag is stored per entity, so unlimited(player) prefers it over localUnlimited.
        data.m_128379_(KEY_UNLIMITED, packet.unlimited());
        // Only a packet about the local player updates the fallback flag.
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20148_().equals(packet.uuid())) {
            localUnlimited = packet.unlimited();
        }
        // receivedUnlimited counts accepted packets with the flag set, and received counts every
        // accepted packet. Dropped packets increment neither.
        if (packet.unlimited()) receivedUnlimited++;
        received++;
    }

    // Reads the unlimited key on the given player, falling back to the local flag
    // when the player is absent or carries no key.
    public static boolean localUnlimited;
    public static int receivedUnlimited;

    /**
     * A stored false wins over a true localUnlimited. The fallback applies only when the key is
     * absent.
     */
    public static boolean unlimited(Player player) {
        if (player != null) {
            CompoundTag data = player.getPersistentData();
            if (data.m_128441_(KEY_UNLIMITED)) return data.m_128471_(KEY_UNLIMITED);
        }
        return localUnlimited;
    }

    /**
     * A missing player or an unlimited one shows full. A missing key reads as 100, a non-finite
     * value as 0, and anything else is clamped, so a stored 130 shows 100.
     */
    public static float displayedEnergy(Player player) {
        if (player == null || unlimited(player)) return Energy.MAX;
        CompoundTag data = player.getPersistentData();
        float value = data.m_128441_("sr_energy26") ? data.m_128457_("sr_energy26") : Energy.MAX;
        if (!Float.isFinite(value)) return 0F;
        return Math.max(0F, Math.min(Energy.MAX, value));
    }

    @SubscribeEvent
    public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Keeps the fallback flag from carrying over into the next connection.
        localUnlimited = false;
    }

    /**
     * Runs before every vanilla overlay each frame. Only the armor and health overlays are
     * touched, and only while the local player is suited.
     */
    @SubscribeEvent
    public static void hideArmor(RenderGuiOverlayEvent.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Clearing the cached player and level makes renderHealth reseed its blink state the next
        // time it draws.
        if (player == null || !ClientPowers.suited(player)) {
            heartPlayer = null;
            heartLevel = null;
            return;
        }
        // Armor is hidden on every suited frame, which leaves its slot to the energy bar
        // registered in Setup. The health swap also needs f_92062_ to be false and the gui to draw
        // survival elements; otherwise vanilla keeps the hearts.
        if (event.getOverlay().id().equals(VanillaGuiOverlay.ARMOR_LEVEL.id())) {
            event.setCanceled(true);
            armorSuppressed++;
        } else if (event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id())
                && !minecraft.f_91066_.f_92062_
                && minecraft.f_91065_ instanceof ForgeGui gui
                && gui.shouldDrawSurvivalElements()) {
            // The vanilla health overlay is cancelled only after the reflective draw succeeds, so
            // a failed lookup leaves vanilla hearts on screen.
            try {
                renderHealth(gui, event.getGuiGraphics(), player);
                event.setCanceled(true);
            } catch (ReflectiveOperationException error) {
                // Leave vanilla ownership intact if the reflective heart renderer is unavailable.
                heartFallbacks++;
            }
        }
    }

    /**
     * Looked up once and cached. The parameter list must match exactly, or both names throw
     * NoSuchMethodException, which the caller turns into the vanilla fallback.
     */
    private static Method nativeHearts() throws NoSuchMethodException {
        if (nativeHearts == null) {
            // Eleven types in the order renderHealth passes its values: graphics, player, left,
            // top, row height, regen index, maximum, health units, display units, absorption units
            // and blink.
            Class<?>[] parameters = {
                    GuiGraphics.class, Player.class, int.class, int.class, int.class,
                    int.class, float.class, int.class, int.class, int.class, boolean.class
            };
            Method method;
            try {
                // The first name is tried first and the second only if it throws. A failure of the
                // second lookup propagates to hideArmor, and nothing is cached.
                method = Gui.class.getDeclaredMethod("m_168688_", parameters);
            } catch (NoSuchMethodException exception) {
                method = Gui.class.getDeclaredMethod("renderHearts", parameters);
            }
            // setAccessible lets invoke reach a declared method that is not public. The method is
            // cached only after this succeeds.
            method.setAccessible(true);
            nativeHearts = method;
        }
        return nativeHearts;
    }

    /**
     * Scales health so that actual always fills 20 units (10 hearts). With actual 40 and health
     * 30, that is 30*20/40 = 15 units; 8 absorption is 4 units. Actual is kept at 1 or more to
     * avoid dividing by zero.
     */
    private static void renderHealth(ForgeGui gui, GuiGraphics graphics, Player player)
            throws ReflectiveOperationException {
        float actual = Math.max(1F, player.m_21233_());
        float health = Math.max(0F, player.m_21223_());
        // Health is capped at 20 units and rounded up, so 0.1 health with actual 20 still shows 1
        // unit. Absorption on the next line has no cap and can spill into extra rows.
        int healthUnits = (int) Math.ceil(Math.min(20F, health * 20F / actual));
        int absorptionUnits = (int) Math.ceil(Math.max(0F, player.m_6103_()) * 20F / actual);
        // now is in milliseconds and clock is in gui ticks. Each is read once, so every test below
        // sees the same instant.
        long now = Util.m_137550_();
        int clock = gui.m_93079_();
        // Reseeds on a player or level change, so damage and heal detection never compares against
        // another player's or level's health.
        if (!player.m_20148_().equals(heartPlayer) || heartLevel != player.m_9236_()) {
            heartPlayer = player.m_20148_();
            heartLevel = player.m_9236_();
            priorActualHealth = health;
            displayHealth = healthUnits;
            lastHealthTime = now;
            healthBlinkUntil = 0L;
        }
        // A drop opens a 20-tick blink window and a rise opens a 10-tick one. Both run on the gui
        // clock, while lastHealthTime is in milliseconds.
        if (player.f_19802_ > 0) {
            if (health < priorActualHealth) {
                lastHealthTime = now;
                healthBlinkUntil = clock + 20L;
            } else if (health > priorActualHealth) {
                lastHealthTime = now;
                healthBlinkUntil = clock + 10L;
            }
        }
        // displayHealth catches up to healthUnits only after more than 1000 ms without a change.
        // This gives the trailing value.
        if (now - lastHealthTime > 1000L) {
            displayHealth = healthUnits;
            lastHealthTime = now;
        }
        // Stored on every frame, so each comparison is against the previous frame only.
        priorActualHealth = health;

        // Toggles every 3 ticks of the remaining window. With 20..18 left it is off (6 is even),
        // and with 17..15 left it is on.
        boolean blink = healthBlinkUntil > clock && (healthBlinkUntil - clock) / 3L % 2L == 1L;
        // The 20 health units fill one row, and absorption adds rows of 20. For example, 4 units
        // gives (20+4+19)/20 = 2 rows.
        int rows = Math.max(1, (20 + absorptionUnits + 19) / 20);
        // Rows lose 1 px for each row beyond two, but never go below 3 px: 2 rows give 10, 5 give
        // 7, 9 or more give 3.
        int rowHeight = Math.max(10 - (rows - 2), 3);
        // The left edge is 91 px left of the screen centre. The top sits gui.leftHeight above the
        // bottom, the height already taken by left-side overlays.
        int left = graphics.m_280182_() / 2 - 91;
        int top = graphics.m_280206_() - gui.leftHeight;
        // With the f_19605_ effect the index cycles 0..24 with the gui clock; without it, -1 is
        // passed.
        int regen = player.m_21023_(MobEffects.f_19605_) ? clock % 25 : -1;
        RenderSystem.enableBlend();
        try {
            // The argument order must match the parameters array. A fixed 20 is passed as the
            // maximum, so hearts are drawn in scaled units.
            nativeHearts().invoke(gui, graphics, player, left, top, rowHeight,
                    regen, 20F, healthUnits, displayHealth, absorptionUnits, blink);
        } finally {
            // Runs even if invoke throws, so blending is never left on.
            RenderSystem.disableBlend();
        }

        // Reserves the space the hearts used so overlays stacked above start higher. Three rows of
        // 9 px reserve 27 + 1 = 28.
        gui.leftHeight += rows * rowHeight;
        // A compressed row adds back its shortfall, so two rows of 10 reserve exactly 20 and no
        // extra is added.
        if (rowHeight != 10) gui.leftHeight += 10 - rowHeight;
        // 10 health containers plus one per two absorption units, rounded up: 5 units gives 13.
        lastHeartContainers = 10 + (absorptionUnits + 1) / 2;
        lastHeartRows = rows;
        lastHealthUnits = healthUnits;
        lastAbsorptionUnits = absorptionUnits;
        lastActualMaxHealth = actual;
        heartFrames++;
    }

    /**
     * Bridge used by the overlay lambda. EnergyHud.render decides by itself whether anything is
     * drawn.
     */
    private static void render(GuiGraphics graphics, int width, int height) {
        EnergyHud.render(graphics, width, height);
    }

    /**
     * Listens on the mod bus, where overlay registration is posted, unlike the game-bus handlers
     * above.
     */
    @Mod.EventBusSubscriber(modid = "brivilia", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {

        @SubscribeEvent
        public static void overlays(RegisterGuiOverlaysEvent event) {
            // Drawn in the slot just above the armor bar, which hideArmor cancels while suited.
            event.registerAbove(VanillaGuiOverlay.ARMOR_LEVEL.id(), "solar_energy26",
                    (gui, graphics, partial, width, height) -> render(graphics, width, height));
        }
    }
}
