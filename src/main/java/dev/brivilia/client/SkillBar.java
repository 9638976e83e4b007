/*
 * Draws the power rack for a suited player. render gathers eleven base active flags and key
 * mappings, widens them to seventeen through HudExtra, and hands them to column. column builds one
 * SkillColumn.Slot per entry of NAMES, has SkillColumn draw them, and copies the resulting
 * placement into public diagnostic fields. Icons come from the packed strip, from an extra strip
 * whose presence is probed once until invalidateIcons, or, for the combo slot, from combo40's
 * wheel, reached by reflection whose lookup runs once. slot, fallbackIcon and text draw single
 * cells, placeholder art and scaled labels.
 */
package dev.brivilia.client;

import dev.brivilia.ultimate.UltimateClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The power rack shown while suited. {@link #render} builds one slot per power (icon, key label,
 * the translated name while the power is active, and a mark on the selected laser mode); the
 * combo slot shows the combo wheel's selected entry when combo40 is present. The slots are then
 * drawn by {@link SkillColumn}.
 */
public final class SkillBar {

    /** The packed {@code 256x16} ability sprite strip (16 per strip, each 16 px). */
    private static final ResourceLocation ICONS =
            new ResourceLocation("brivilia", "textures/gui/abilities.png");
    /** The 256x16 overflow strip for slots past the first 16. Only sampled when the resource
     *  actually exists. */
    private static final ResourceLocation ICONS_EXTRA =
            new ResourceLocation("brivilia", "textures/gui/abilities_extra.png");
    /** Icons per 256x16 strip. */
    private static final int ICONS_PER_STRIP = 16;

    /** Slot ids in rack order (uplift last); also the suffix of the
     *  {@code hud.brivilia.compact.*} name keys. */
    private static final String[] NAMES = {"flight", "heat", "blast", "cold", "breath",
            "xray", "punch", "clap", "grab", "ultimate", "sonic", "eyes", "slowtime", "superrun",
            "combo", "lasermode", "uplift"};
    /** Grid shapes for the grid layout (not used while {@link #GRID_LAYOUT} is false). */
    private static final int[][] GRIDS = {{9, 2}, {6, 3}, {5, 4}};
    /** Square slot pitch, px. */
    private static final int CELL = 20;
    /**
     * GOLD is the active border colour, and its RGB part is also the glow colour in slot.
     */
    private static final int GOLD = 0xFFFFC93C, RED = 0xFFD7261E;

    /** Per-slot pulse strength. */
    private static final float[] PULSE = new float[NAMES.length];
    /** The vertical column layout is the one in use. */
    private static final boolean GRID_LAYOUT = false;
    /** Reused live icon rack (cleared per frame; avoids a per-frame allocation). */
    private static final List<SkillColumn.Slot> SLOTS = new ArrayList<>(NAMES.length);

    /** Diagnostics: frames the column rack drew, its placement and scale, how many skill slots
     *  it last carried, the live rows-per-column, and the last uplift state. */
    public static int frames, lastX, lastY, lastColumns, lastSlots, lastRows;
    public static float lastScale;
    public static boolean lastUpliftActive;
    /** Whether {@code abilities_extra.png} exists (probed once until {@link #invalidateIcons}). */
    public static boolean extraIconsPresent;
    /** Frames a skill sprite fell back to the built-in icon (extra strip absent). */
    public static int fallbackIconFrames;
    /** The combo wheel's slot index. */
    private static final int COMBO_SLOT = 14;
    /** Diagnostics: the id of the wheel entry last drawn on the combo slot. */
    public static String lastComboSlotId = "";
    /** 0 = not probed yet (or reset by {@link #invalidateIcons}); 1 = present; -1 = absent. */
    private static int extraIconsState;

    /** Drop the cached extra-strip probe so the next frame checks the resource again
     *  (for resource reloads). */
    public static void invalidateIcons() {
        // extraIconsPresent keeps its old value until the next probe runs.
        extraIconsState = 0;
    }

    // Reflective access to combo40's ComboWheel40, which may be absent.
    private static Method wheelSelected, wheelEntry, wheelCooldown,
            entryId, entryName, entryIcon;
    /**
     * Set before the lookup runs, so a failing lookup is not repeated every frame.
     */
    private static boolean wheelLooked;

    /** The selected combo wheel entry: icon, translated name, cooldown fraction and id. */
    private record WheelSlot(ResourceLocation icon, String name, float cooldown, String id) {}

    /**
     * The combo slot's live face: the selected wheel entry's icon, its translated name
     * and its remaining-cooldown fraction, read via reflection so this class never
     * references {@code combo40}. Null when combo40 is absent or the entry has no icon.
     */
    private static WheelSlot wheelSlot() {
        // The lookup runs once. A failed lookup is not retried until the class is reloaded.
        if (!wheelLooked) {
            wheelLooked = true;
            try {
                Class<?> w = Class.forName("dev.brivilia.combo40.ComboWheel40");
                Class<?> e = Class.forName("dev.brivilia.combo40.ComboWheel40$Entry");
                // entry takes a String, and the value returned by selected is passed to it as is.
                wheelEntry = w.getMethod("entry", String.class);
                // cooldown takes an Entry, the object entry returns.
                wheelCooldown = w.getMethod("cooldown", e);
                entryId = e.getMethod("id");
                entryName = e.getMethod("nameKey");
                entryIcon = e.getMethod("icon");
                // wheelSelected is resolved last, so it is non-null only when every other method
                // resolved. The null check below relies on this.
                wheelSelected = w.getMethod("selected");
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                // Only wheelSelected is reset. Handles resolved earlier may stay set, but they are
                // only used after the null check.
                wheelSelected = null; // combo40 absent: the default art stays
            }
        }
        if (wheelSelected == null) return null;
        try {
            // All wheel methods are invoked statically (null receiver).
            Object id = wheelSelected.invoke(null);
            // An id with no entry gives null, and the slot keeps its default art.
            Object entry = wheelEntry.invoke(null, id);
            if (entry == null) return null;
            Object icon = entryIcon.invoke(entry);
            // An entry without a ResourceLocation icon keeps the default slot art.
            if (!(icon instanceof ResourceLocation rl)) return null;
            // A null id becomes the text "null".
            String eid = String.valueOf(entryId.invoke(entry));
            Object nk = entryName.invoke(entry);
            // With no name key, the raw entry id is shown.
            String name = nk == null ? eid
                    : Component.m_237115_(String.valueOf(nk)).getString();
            // A non-Number result throws ClassCastException, which the catch below turns into
            // null.
            float cd = ((Number) wheelCooldown.invoke(null, entry)).floatValue();
            // The cooldown fraction is handed to SkillColumn unchanged, with no clamping here.
            return new WheelSlot(rl, name, cd, eid);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A failure hides the wheel face for this frame only. The resolved handles are kept,
            // so the next frame tries the calls again.
            return null;
        }
    }

    /**
     * Probes the resource manager once and caches the answer as a tri-state. A throwing lookup is
     * cached as absent too.
     */
    private static boolean extraIcons(Minecraft mc) {
        if (extraIconsState == 0) {
            boolean present;
            try {
                // The lookup's result is asked only whether a resource is present; nothing is read
                // from it.
                present = mc.m_91098_().m_213713_(ICONS_EXTRA).isPresent();
            } catch (RuntimeException e) {
                present = false;
            }
            // For example, an absent strip stores -1, and later frames return false without asking
            // the resource manager until invalidateIcons resets the state to 0.
            extraIconsState = present ? 1 : -1;
            extraIconsPresent = present;
        }
        return extraIconsState > 0;
    }

    private SkillBar() {
    }

    public static void render(GuiGraphics g) {
        Minecraft mc = Minecraft.m_91087_();
        // Draws nothing without a player, while mc.f_91066_.f_92062_ is set, or while the player
        // is not suited.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || !ClientPowers.suited(mc.f_91074_)) return;
        LocalPlayer player = mc.f_91074_;
        // s supplies flight and heat; a supplies the per-ability timers and flags below.
        ClientPowers.State s = ClientPowers.get(player);
        ClientPowers.AbilityState a = ClientPowers.getAbilities(player);
        // The first eleven flags follow NAMES order, flight through sonic. The remaining slots
        // come from what HudExtra.active returns.
        boolean[] actives = HudExtra.active(new boolean[]{s.flying(), s.heating(),
                a.blastTicks() > 0, a.coldTicks() > 0, a.superBreathTicks() > 0, a.xray(),
                a.punchTicks() > 0, a.clapTicks() > 0,
                a.grabbedEntityId() >= 0 || a.throwTicks() > 0,
                UltimateClient.active(player), false});
        // Key bindings follow the same slot order. Entry 10 is the options key mapping, and
        // label() flags index 10.
        var keys = HudExtra.bindings(new KeyMapping[]{
                ClientEvents.FLIGHT, ClientEvents.HEAT, ClientEvents.HEAT, ClientEvents.COLD,
                ClientEvents.BREATH, ClientEvents.XRAY, ClientEvents.PUNCH, ClientEvents.CLAP,
                ClientEvents.GRAB, ClientEvents.ULTIMATE, mc.f_91066_.f_92091_});
        // column() indexes both arrays up to NAMES.length - 1, so a shorter array would throw. The
        // frame is skipped instead.
        if (actives.length < NAMES.length || keys.length < NAMES.length) return; // registry out of step
        // Slot 9 is "ultimate". It is rewritten after HudExtra so the live state always wins.
        actives[9] = UltimateClient.active(player);
        // Past this point both arrays hold at least NAMES.length entries.
        column(g, mc, actives, keys);
    }

    /**
     * Vertical column layout: builds one {@link SkillColumn.Slot} per entry of {@link #NAMES}
     * and draws them with {@link SkillColumn}, then copies its placement into the diagnostics.
     */
    private static void column(GuiGraphics g, Minecraft mc, boolean[] actives, KeyMapping[] keys) {
        // Probed once before the loop, so every slot in a frame sees the same answer.
        boolean extra = extraIcons(mc);
        // The same list instance is refilled every frame and passed to SkillColumn.render.
        SLOTS.clear();
        for (int i = 0; i < NAMES.length; i++) {
            // Past the packed strip: the extra strip when present, else the packed strip's icon 6.
            ResourceLocation strip = i < ICONS_PER_STRIP ? ICONS : extra ? ICONS_EXTRA : ICONS;
            // For example, i = 16 (uplift) uses frame 0 of the extra strip, or packed icon 6 when
            // that strip is absent.
            int idx = i < ICONS_PER_STRIP ? i : extra ? i - ICONS_PER_STRIP : 6;
            // Exactly one of heat (1) and blast (2) is marked, following the selected laser type.
            boolean marked = (i == 1 && !LaserType.selectedBlast()) || (i == 2 && LaserType.selectedBlast());
            // Declared outside the condition so it can be assigned and null-checked in one step.
            WheelSlot w;
            // wheelSlot() is only called for the combo slot.
            if (i == COMBO_SLOT && (w = wheelSlot()) != null) {
                // A wheel icon is a single 16x16 texture, so it uses index 0 and width 16. It
                // carries the cooldown veil and no laser mark.
                SLOTS.add(new SkillColumn.Slot(w.icon(), 0, 16, actives[i], label(keys[i], i),
                        actives[i] ? w.name() : null, false, w.cooldown()));
                // Only updated when a wheel entry is drawn; otherwise the previous id stays.
                lastComboSlotId = w.id();
            } else {
                // Width 256 = 16 icons x 16 px.
                SLOTS.add(new SkillColumn.Slot(strip, idx, 256, actives[i], label(keys[i], i),
                        actives[i] ? name(i) : null, marked));
            }
        }
        // The diagnostics below are copied only after SkillColumn.render has updated its own
        // fields for this frame.
        SkillColumn.render(g, SLOTS);
        // Counts only frames that reached the column, not frames skipped early in render.
        frames++;
        lastX = SkillColumn.lastX;
        lastY = SkillColumn.lastY;
        lastColumns = SkillColumn.lastColumns;
        lastScale = SkillColumn.lastScale;
        // Always NAMES.length (17).
        lastSlots = NAMES.length;
        lastRows = SkillColumn.lastSlotsPerColumn;
        // The last slot is uplift.
        lastUpliftActive = actives[NAMES.length - 1];
    }

    /**
     * One CELL-pitch square at x, y. s is a time phase that drives the glow.
     */
    private static void slot(GuiGraphics g, Font tr, int x, int y, int idx, boolean act, float pulse,
                             float s, String keyStr) {
        // Inactive slots get a dim blue-grey border instead of gold.
        int borderCol = act ? GOLD : 0xFF3B4766;
        if (pulse > 0.0F) {
            // The glow alpha is masked into one byte. With pulse 1, it swings from 90 to 210 as
            // the Mth term runs from -1 to 1.
            int glow = (int) (pulse * (150 + 60 * Mth.m_14031_(s * 0.25F))) & 0xFF;
            // The glow square starts 1 px up and left and is CELL - 1 wide, so it shows as a 1 px
            // halo around the 18 px square.
            g.m_280509_(x - 1, y - 1, x + CELL - 1, y + CELL - 1, (glow << 24) | 0x00FFC93C);
        }
        // An 18 px bordered square, a 1 px inset fill and a 1 px top highlight band.
        g.m_280509_(x, y, x + CELL - 2, y + CELL - 2, borderCol);
        // The inner fill covers 16 px, from x + 1 to x + 17, leaving a 1 px border ring.
        g.m_280509_(x + 1, y + 1, x + CELL - 3, y + CELL - 3, act ? 0xF0451012 : 0xF0141A2C);
        // The highlight is 1 px tall, brighter on active slots.
        g.m_280509_(x + 1, y + 1, x + CELL - 3, y + 2, act ? 0x60FFFFFF : 0x30FFFFFF);
        float ib = act ? 1f : 0.72f;
        // Icons past the packed strip use the extra strip only when it exists; otherwise
        // a drawn placeholder is used.
        if (idx >= ICONS_PER_STRIP && !extraIcons(Minecraft.m_91087_())) {
            // Each placeholder draw is counted, so fallbackIconFrames grows by one per fallback
            // cell per frame.
            fallbackIcon(g, x + 1, y + 1, act);
            fallbackIconFrames++;
        } else {
            // The tint dims inactive icons to 72% and is reset afterwards so later draws are not
            // tinted.
            g.m_280246_(ib, ib, ib, 1f);
            // Within a strip, the sprite's u offset is idx % ICONS_PER_STRIP times 16, so idx 3
            // samples u = 48 on the packed strip.
            ResourceLocation strip = idx < ICONS_PER_STRIP ? ICONS : ICONS_EXTRA;
            // For example, idx 17 samples u = 16 on the extra strip.
            g.m_280163_(strip, x + 1, y + 1, (idx % ICONS_PER_STRIP) * 16, 0F, 16, 16, 256, 16);
            g.m_280246_(1f, 1f, 1f, 1f);
        }
        // The same heat-or-blast laser mark rule that column uses, drawn as a 3 px red square in
        // the top-left.
        if ((idx == 1 && !LaserType.selectedBlast()) || (idx == 2 && LaserType.selectedBlast())) {
            g.m_280509_(x + 2, y + 2, x + 5, y + 5, 0xFFFF4A3D);
        }
        float ks = 0.5f;
        // Half-scale text plus 2 px padding, at least 6 px. For example, a 20 px key gives 12 px.
        int tw = Math.max(6, Math.round(tr.m_92895_(keyStr) * ks) + 2);
        if (tw > CELL - 3) { // too wide: shrink instead of spilling out of the square
            // Fits the text in 15 px (CELL - 5), with a floor of 0.34. For example, a 40 px key
            // gives scale 0.375 and tw 17.
            ks = Math.max(0.34f, (CELL - 5f) / Math.max(1, tr.m_92895_(keyStr)));
            // Recomputed without the 6 px floor, because the shrunken text already fills the tag.
            tw = Math.round(tr.m_92895_(keyStr) * ks) + 2;
        }
        // The 6 px tall tag sits in the square's bottom-right inner corner.
        int kx = x + CELL - 2 - tw, ky = y + CELL - 2 - 6;
        // The tag runs from kx to the square's right and bottom edges, gold on active slots.
        g.m_280509_(kx, ky, x + CELL - 2, y + CELL - 2, act ? 0xE0FFC93C : 0xD0000000);
        // Text is inset 1 px into the tag and drawn at the scale chosen above.
        text(g, tr, keyStr, kx + 1, ky + 1, act ? 0xFF2A1400 : 0xFFE8ECF5, ks, false);
    }

    /** Hand-drawn placeholder icon, coloured by active/inactive. */
    private static void fallbackIcon(GuiGraphics g, int x, int y, boolean act) {
        int ball = act ? 0xFFFF3B2E : 0xFFB52A22, shadow = act ? 0xFF7A1410 : 0xFF551310,
                comet = act ? 0xFFFFB23C : 0xFFB8812F;
        // The ball's top rows widen by 1 px per side each row, from 2 px up to 12 px.
        for (int row = 0; row < 6; row++) {
            // w is the half-width of the row: row 0 spans 2 px and row 5 spans 12 px, centred on x
            // + 8.
            int w = row + 1;
            g.m_280509_(x + 8 - w, y + 2 + row, x + 8 + w, y + 3 + row, ball);
        }
        // A 12 px shadow line under the ball's widest row.
        g.m_280509_(x + 2, y + 7, x + 14, y + 8, shadow);
        // A 4 px wide stem runs down 7 rows below the shadow.
        g.m_280509_(x + 6, y + 8, x + 10, y + 15, ball);
        // The stem's right column is overdrawn in shadow colour.
        g.m_280509_(x + 9, y + 8, x + 10, y + 15, shadow);
        // Two comet trails, each rising 2 px per step toward the centre.
        for (int i = 0; i < 4; i++) {
            // The left trail steps right and up, from (x + 1, y + 14) to (x + 4, y + 8). The next
            // line mirrors it from the right edge.
            g.m_280509_(x + 1 + i, y + 14 - i * 2, x + 2 + i, y + 15 - i * 2, comet);
            g.m_280509_(x + 14 - i, y + 14 - i * 2, x + 15 - i, y + 15 - i * 2, comet);
        }
    }

    private static String label(KeyMapping k, int idx) {
        // Passes true only for slot 10, whose binding is the options key mapping.
        return CompactHud.binding(k, idx == 10);
    }

    private static String name(int idx) {
        // NAMES entries double as translation key suffixes, so renaming a slot id also changes its
        // key.
        String key = "hud.brivilia.compact." + NAMES[idx];
        String t = Component.m_237115_(key).getString();
        // An untranslated key comes back starting with "hud.", so the bare slot id is shown
        // instead.
        return t.startsWith("hud.") ? NAMES[idx] : t;
    }

    private static void text(GuiGraphics g, Font tr, String s, float tx, float ty, int col, float sc, boolean dark) {
        // The push and pop pair keeps the scale from leaking into later draws.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(tx, ty, 0);
        g.m_280168_().m_85841_(sc, sc, 1f);
        // Drawn at 0, 0 after the translate, so the scale grows from (tx, ty) instead of from the
        // screen origin.
        g.m_280056_(tr, s, 0, 0, col, dark);
        g.m_280168_().m_85849_();
    }
}
