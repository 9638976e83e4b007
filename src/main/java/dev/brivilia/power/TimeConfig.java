/*
 * Gives the time-slow factor and radius from Config.SPEC, each read by its dotted path and then
 * clamped to a fixed range, so callers only see 0.05 to 0.50 and 16 to 96. read supplies the
 * numeric value or the default, and the public clamp helpers can also be used on their own.
 */
package dev.brivilia.power;

import dev.brivilia.config.Config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Callers always get in-range values, even before the spec has loaded.
 */
public final class TimeConfig {
    public static final String FACTOR_PATH = "timeSlow.timeSlowFactor";
    public static final String RADIUS_PATH = "timeSlow.timeSlowRadius";
    public static final double DEFAULT_FACTOR = 0.10;
    public static final double MIN_FACTOR = 0.05;
    public static final double MAX_FACTOR = 0.50;
    public static final int DEFAULT_RADIUS = 48;
    public static final int MIN_RADIUS = 16;
    public static final int MAX_RADIUS = 96;

    private TimeConfig() {
    }

    public static double factor() {
        // The default passes through the clamp too, so factor() is 0.10 whenever read falls back.
        return clampFactor(read(FACTOR_PATH, DEFAULT_FACTOR));
    }

    public static int radius() {
        // The stored number is rounded and then clamped, e.g. 47.6 gives 48 and 200 gives 96.
        return clampRadius((int) Math.round(read(RADIUS_PATH, DEFAULT_RADIUS)));
    }

    /**
     * A non-finite value falls back to 0.10 rather than being clamped. Otherwise 0.9 gives 0.50
     * and 0.01 gives 0.05.
     */
    public static double clampFactor(double value) {
        return Double.isFinite(value)
                ? Math.max(MIN_FACTOR, Math.min(MAX_FACTOR, value))
                : DEFAULT_FACTOR;
    }

    /**
     * Integers are clamped without rounding; 10 gives 16 and 96 stays 96.
     */
    public static int clampRadius(int value) {
        return Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, value));
    }

    /**
     * An unloaded spec, a missing path, a non-numeric or non-finite value, or any RuntimeException
     * all yield the fallback.
     */
    private static double read(String path, double fallback) {
        try {
            if (!Config.SPEC.isLoaded()) {
                return fallback;
            }
            Object value = Config.SPEC.getValues().get(path);
            // The entry must be a ConfigValue holding a Number; a string or boolean entry gives
            // the fallback.
            if (!(value instanceof ForgeConfigSpec.ConfigValue<?> configValue)
                    || !(configValue.get() instanceof Number number)) {
                return fallback;
            }
            double result = number.doubleValue();
            return Double.isFinite(result) ? result : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }
}
