// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private DamageTypes() {}
    static ResourceKey<DamageType> key(String n) { return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(n)); }
    public static final ResourceKey<DamageType> f_268464_ = key("player_attack"), PLAYER_ATTACK = f_268464_;
    public static final ResourceKey<DamageType> f_268566_ = key("mob_attack"), MOB_ATTACK = f_268566_;
    public static final ResourceKey<DamageType> f_268511_ = key("mob_attack_no_aggro"), MOB_ATTACK_NO_AGGRO = f_268511_;
    public static final ResourceKey<DamageType> f_268722_ = key("drown"), DROWN = f_268722_;
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire"), ON_FIRE = key("on_fire"), LAVA = key("lava"), ARROW = key("arrow"),
        GENERIC = key("generic"), FALL = key("fall"), EXPLOSION = key("explosion"), PLAYER_EXPLOSION = key("player_explosion"), MAGIC = key("magic"),
        WITHER = key("wither"), FREEZE = key("freeze"), STARVE = key("starve");
}
