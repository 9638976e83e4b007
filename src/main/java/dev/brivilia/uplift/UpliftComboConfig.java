/*
 * Builds the COMMON config spec for the Uplift Combo's damage, energy cost and final explosion,
 * and serves it through static getters that UpliftServer reads whenever it charges, hits or
 * explodes. The static initializer defines every value under the upliftCombo section, builds SPEC
 * and then calls register(), so the first touch of any getter loads the class and registers the
 * file. Each getter goes through a get overload, which answers a hard-coded fallback until SPEC
 * reports loaded, or if reading throws. The mod-bus Loading listener only logs, and only for
 * events carrying this SPEC. scaled() turns a PvE number into the reduced one for paired targets.
 */
package dev.brivilia.uplift;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Uplift Combo damage knobs (config/brivilia-upliftcombo.toml).
 */
@Mod.EventBusSubscriber(modid = "brivilia", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class UpliftComboConfig {

    /**
     * One logger serves both the registration warning and the load summary.
     */
    private static final Logger LOG = LogManager.getLogger("brivilia/upliftcombo40");

    /**
     * Assigned once, at the end of the static block after every define; the Loading listener and
     * each getter query this exact instance.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Handles into SPEC; being private, each is read only through a get overload paired with its
     * own fallback literal.
     */
    private static final ForgeConfigSpec.DoubleValue UPPERCUT;
    private static final ForgeConfigSpec.DoubleValue SMASH;
    private static final ForgeConfigSpec.DoubleValue LASER;
    private static final ForgeConfigSpec.DoubleValue PVP_SCALE;
    private static final ForgeConfigSpec.DoubleValue COST;
    private static final ForgeConfigSpec.BooleanValue BLOCK_DAMAGE;
    private static final ForgeConfigSpec.DoubleValue BLAST_POWER;
    private static final ForgeConfigSpec.BooleanValue HURTS_OTHERS;

    static {
        // Every define sits between push and pop, so its key lands under the upliftCombo section
        // of the file.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment(
                "Uplift Combo: uppercut, fly above the target, hammer smash it down, laser it until it explodes.",
                "Hất tung liên hoàn: đấm móc, bay lên trên mục tiêu, đập nó xuống đất, rồi bắn laser cho nổ tung.")
                .push("upliftCombo");

        // All ranges here are inclusive, so 0 is accepted; UpliftServer passes this through
        // scaled() for paired targets only.
        UPPERCUT = b.comment(
                "Uppercut damage against mobs and normal players (HP). Suited players and the Superman clone take pvpScale of it.",
                "Sát thương cú đấm móc lên quái (HP).")
                .defineInRange("uppercutDamage", 10.0, 0.0, 200.0);

        SMASH = b.comment(
                "Hammer smash damage against mobs (HP).",
                "Sát thương cú đập búa (HP).")
                .defineInRange("smashDamage", 15.0, 0.0, 200.0);

        // Under the stated split, the default 20 reads as 12 from the beam and 8 from the
        // explosion.
        LASER = b.comment(
                "Laser + explosion damage against mobs (HP, the beam burns 60 %, the explosion deals 40 %).",
                "Sát thương laser + vụ nổ lên quái (HP; tia laser 60 %, vụ nổ 40 %).")
                .defineInRange("laserDamage", 20.0, 0.0, 400.0);

        // pvpScale is capped at 1, so scaled() can only keep or shrink a PvP hit; at 0 paired
        // targets take nothing from the combo.
        PVP_SCALE = b.comment(
                "Share of every number above that players in the full suit and the Superman clone take (default a third).",
                "Normal players (no suit) take the full numbers, like mobs.",
                "Tỉ lệ sát thương lên người chơi mặc đủ bộ đồ và Superman nhân bản (mặc định một phần ba); người chơi thường chịu đủ sát thương như quái.")
                .defineInRange("pvpScale", 1.0 / 3.0, 0.0, 1.0);

        // Range 0..100; UpliftServer.start hands energyCost() to Energy.use for combo casts only,
        // while the plain uplift pays UpliftTuning.COST.
        COST = b.comment(
                "Energy cost (not charged when consumeEnergy is off in brivilia-common.toml).",
                "Năng lượng tiêu hao.")
                .defineInRange("energyCost", 35.0, 0.0, 100.0);

        BLOCK_DAMAGE = b.comment(
                "The final explosion breaks blocks (a small crater). Also needs the mobGriefing game rule.",
                "Vụ nổ cuối phá khối (tạo hố nhỏ). Cần thêm game rule mobGriefing.")
                .define("blockDamage", true);

        // Bounded 1..6. explode() uses it twice: doubled as the reach of the side damage, halved
        // as the crater radius. At 3.5 that is a 7-block reach and a 1.75 radius.
        BLAST_POWER = b.comment(
                "Power of the final explosion (TNT is 4, a creeper 3): a crater of about 3-4 blocks at 3.5.",
                "Sức nổ (TNT là 4, creeper là 3).")
                .defineInRange("blastPower", 3.5, 1.0, 6.0);

        // Checked once per blast in explode(); when false only the target takes the explosion
        // share.
        HURTS_OTHERS = b.comment(
                "The explosion also hurts and knocks back other creatures near the crater (never the caster).",
                "Vụ nổ gây sát thương và đẩy lùi các sinh vật khác gần hố (không bao giờ trúng người dùng chiêu).")
                .define("explosionHurtsOthers", true);

        b.pop();
        SPEC = b.build();
        // This runs after SPEC is built, since register() passes SPEC. The first use of any getter
        // loads this class and so registers the file.
        register();
    }

    /**
     * Static-only holder; never instantiated.
     */
    private UpliftComboConfig() {}

    /** Set once registration has been attempted. */
    private static boolean registered;

    /** Whether the config file was registered successfully. */
    public static boolean fileRegistered;

    /** Register the spec exactly once; on failure the defaults stay in use. */
    static void register() {
        // registered has no initializer on purpose of Java's order: the static block runs before
        // that declaration, and an explicit = false would reset the flag after register() already
        // ran, letting a later call register the file a second time.
        if (registered) {
            return;
        }
        // The flag is set before the attempt, so a failed registration is not retried on later
        // calls.
        registered = true;
        try {
            // Binds SPEC to this file name as a COMMON config; fileRegistered is set only when
            // this returns without throwing.
            ModLoadingContext.get()
                    .registerConfig(
                            ModConfig.Type.COMMON,
                            SPEC,
                            "brivilia-upliftcombo.toml");
            fileRegistered = true;
        } catch (RuntimeException e) {
            // Logged, not rethrown, so class loading still completes and every getter keeps
            // serving its fallback.
            LOG.warn("Uplift Combo: config file not registered, defaults in use ({})", e.toString());
        }
    }

    /**
     * The class annotation puts this on the mod bus, where Loading fires for each config file of
     * the mod.
     */
    @SubscribeEvent
    public static void upliftComboConfigLoaded(ModConfigEvent.Loading e) {
        // Identity check on the exact registered SPEC.
        if (e.getConfig().getSpec() == UpliftComboConfig.SPEC) {
            // Read through the getters, so each logged value is the loaded number, or its fallback
            // if isLoaded() is still false at this point.
            LOG.info(
                    "Uplift Combo config loaded: uppercut {}, smash {}, laser {}, pvp x{}, cost {}, blocks {}, power {}",
                    uppercutDamage(),
                    smashDamage(),
                    laserDamage(),
                    pvpScale(),
                    energyCost(),
                    blockDamage(),
                    blastPower());
        }
    }

    /** Value readers tolerate an unloaded spec and return defaults instead of throwing. */
    private static double get(ForgeConfigSpec.DoubleValue v, double fallback) {
        // All three get overloads share one shape: the spec value only once SPEC is loaded,
        // otherwise (or on any RuntimeException) the caller's fallback.
        try {
            // Before the file loads, isLoaded() is false and the fallback is returned. Keep each
            // getter's fallback equal to its define default, or values jump when the file loads.
            return SPEC.isLoaded() ? v.get() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int get(ForgeConfigSpec.IntValue v, int fallback) {
        try {
            return SPEC.isLoaded() ? v.get() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean get(ForgeConfigSpec.BooleanValue v, boolean fallback) {
        try {
            return SPEC.isLoaded() ? v.get() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Narrowed to float because the server passes these straight into hit(); a 10.0 double
     * converts exactly.
     */
    public static float uppercutDamage() {
        return (float) get(UPPERCUT, 10.0);
    }

    public static float smashDamage() {
        return (float) get(SMASH, 15.0);
    }

    public static float laserDamage() {
        return (float) get(LASER, 20.0);
    }

    /**
     * Left as double so scaled() multiplies in double and narrows only once.
     */
    public static double pvpScale() {
        return get(PVP_SCALE, 1.0 / 3.0);
    }

    /**
     * Read once per combo start, before any other cost check passes.
     */
    public static float energyCost() {
        return (float) get(COST, 35.0);
    }

    public static boolean blockDamage() {
        return get(BLOCK_DAMAGE, true);
    }

    /**
     * Narrowed to float since explode() keeps power and the damage share as floats.
     */
    public static float blastPower() {
        return (float) get(BLAST_POWER, 3.5);
    }

    /**
     * Only explode() consults this, once per blast.
     */
    public static boolean explosionHurtsOthers() {
        return get(HURTS_OTHERS, true);
    }

    /** PvE value, or pvpScale of it for players/clones. */
    public static float scaled(float pve, boolean pvp) {
        // The product is computed in double and then cast: 15 with the default third gives 5.0f.
        // With pvp false, pve is returned unchanged.
        return pvp ? (float) (pve * pvpScale()) : pve;
    }
}
