/*
 * Answers whether a living entity is currently held by another power system, and which one.
 * owner() asks the combo, uplift, grab and clone checks in a fixed order and returns the first
 * label that matches, or null. The grab check reads GrabThrow's HELD and THROWN maps by
 * reflection, looked up once at class load. refuse() is the call mutating code makes before
 * touching a body; it counts each refusal and remembers the owner label in public static fields.
 */
package dev.brivilia.power;

import dev.brivilia.clone.SupermanClone;
import dev.brivilia.combo.ComboServer;
import dev.brivilia.uplift.UpliftServer;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Every authoritative owner of a target body.  Its counter records rejected mutations only. */
public final class Owners {
    /**
     * Read reflectively; a lookup failure leaves null, and inMap() then reports false.
     */
    private static final Field HELD = field("HELD");
    private static final Field THROWN = field("THROWN");

    /**
     * Only increased here, never reset; lastOwner keeps the label of the latest refusal and starts
     * as an empty string.
     */
    public static int refusals;
    public static String lastOwner = "";

    private Owners() {}

    /**
     * Any failure, including a missing field or denied access, yields null instead of throwing
     * during class initialisation.
     */
    private static Field field(String name) {
        try {
            Field value = GrabThrow.class.getDeclaredField(name);
            value.setAccessible(true);
            return value;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null;
        }
    }

    private static boolean inMap(Field field, LivingEntity entity) {
        if (field == null) return false;
        try {
            // The maps are keyed by UUID, not by entity.
            return field.get(null) instanceof Map<?, ?> map && map.containsKey(entity.m_20148_());
        } catch (ReflectiveOperationException | RuntimeException ex) { return false; }
    }

    public static boolean grabbed(LivingEntity entity) {
        // A client-side entity is never reported as grabbed.
        return entity != null && !entity.m_9236_().f_46443_
            && (inMap(HELD, entity) || inMap(THROWN, entity));
    }

    public static boolean cloneHeld(LivingEntity entity) {
        return entity != null && entity.m_9236_() instanceof ServerLevel
            && SupermanClone.heldByClone(entity);
    }

    /**
     * Checks run in priority order and the first match wins, e.g. a combo target that is also
     * grabbed reports "combo".
     */
    public static String owner(LivingEntity entity) {
        // Client-side entities have no owner, so refuse() returns false for them and counts
        // nothing.
        if (entity == null || entity.m_9236_().f_46443_) return null;
        if (ComboServer.targetActive(entity)) return "combo";
        if (UpliftServer.targetActive(entity)) return "uplift";
        if (UpliftServer.watched(entity)) return "uplift-watch";
        // A player casting the uplift counts as owned too, not only its targets.
        if (entity instanceof ServerPlayer player && UpliftServer.active(player)) return "uplift-caster";
        if (grabbed(entity)) return "grab";
        if (cloneHeld(entity)) return "clone";
        return null;
    }

    public static boolean owned(LivingEntity entity) { return owner(entity) != null; }

    /** Returns true and audits a caller that tried to mutate a protected body. */
    public static boolean refuse(LivingEntity entity) {
        // Example: for a grabbed body owner() gives "grab", refusals goes from 0 to 1, lastOwner
        // becomes "grab", and true tells the caller to skip its change.
        String owner = owner(entity);
        if (owner == null) return false;
        refusals++;
        lastOwner = owner;
        return true;
    }
}
