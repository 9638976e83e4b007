// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /**
     * The attributes here are plain objects, not entries in the host's attribute registry.
     */
    private static Attribute a(String n, double def, double min, double max) { return new Attribute("attribute.name." + n, def, min, max); }
    public static final Attribute f_22276_ = a("generic.max_health", 20, 1, 1024);
    public static final Attribute f_22281_ = a("generic.attack_damage", 2, 0, 2048);
    public static final Attribute f_22279_ = a("generic.movement_speed", 0.7, 0, 1024), MOVEMENT_SPEED = f_22279_,
        ARMOR = a("generic.armor", 0, 0, 30), ARMOR_TOUGHNESS = a("generic.armor_toughness", 0, 0, 20), KNOCKBACK_RESISTANCE = a("generic.knockback_resistance", 0, 0, 1),
        ATTACK_SPEED = a("generic.attack_speed", 4, 0, 1024), FOLLOW_RANGE = a("generic.follow_range", 32, 0, 2048);
}
