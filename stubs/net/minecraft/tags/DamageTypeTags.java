// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private static TagKey<DamageType> tag(String n) { return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(n)); }
    public static final TagKey<DamageType> f_268745_ = tag("is_fire"), f_268524_ = tag("is_projectile"),
        BYPASSES_ARMOR = tag("bypasses_armor"), BYPASSES_INVULNERABILITY = tag("bypasses_invulnerability"),
        IS_EXPLOSION = tag("is_explosion"), IS_FALL = tag("is_fall"), IS_DROWNING = tag("is_drowning");
}
