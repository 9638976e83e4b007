// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares only a handful of keys, unlike Minecraft's DamageTypes, which has one for each vanilla
 * damage type.
 */
public final class DamageTypes {
    static ResourceKey<DamageType> key(String n) { return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(n)); }
    public static final ResourceKey<DamageType> f_268464_ = key("player_attack");
    public static final ResourceKey<DamageType> f_268566_ = key("mob_attack");
    public static final ResourceKey<DamageType> f_268511_ = key("mob_attack_no_aggro");
    public static final ResourceKey<DamageType> f_268722_ = key("drown");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire"), ON_FIRE = key("on_fire"), LAVA = key("lava"), ARROW = key("arrow"),
        FALL = key("fall"), MAGIC = key("magic"), FREEZE = key("freeze"), STARVE = key("starve");
}
