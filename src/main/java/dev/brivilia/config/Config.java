/*
 * Builds the common ForgeConfigSpec once in its static block: consumeEnergy and the gore switch at
 * the top level, then a timeSlow section holding a factor and a radius with their allowed ranges.
 * Only the two booleans are kept in fields. The section's values are read elsewhere by path, so
 * their keys and the section name must stay as they are.
 */
package dev.brivilia.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** The common config, config/brivilia-common.toml. TimeConfig reads the timeSlow values by path. */
public final class Config {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue consumeEnergy;
    private static final ForgeConfigSpec.BooleanValue CUT_GORE;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        consumeEnergy = b.comment("Powers spend solar energy. Off: energy is unlimited.").define("consumeEnergy", true);
        CUT_GORE = b.comment("Laser cuts show blood and gore (client side).").define("cutGore", true);
        b.comment("Slow time around the hero.").push("timeSlow");
        b.comment("Speed of the world inside the slowed area (0.10 = a tenth).").defineInRange("timeSlowFactor", 0.10, 0.05, 0.50);
        b.comment("Radius of the slowed area, in blocks.").defineInRange("timeSlowRadius", 48, 16, 96);
        b.pop();
        SPEC = b.build();
    }

    private Config() {}

    /** The gore toggle; its default (on) until the file has loaded. */
    public static boolean cutGore() { return !SPEC.isLoaded() || CUT_GORE.get(); }
}
