// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final MobEffectCategory category; private final int color;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();
    /** Stand-in: set for vanilla effects by MobEffects; mod effects take theirs from the Forge registry. */
    public String stubDescriptionId;
    public MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }
    /** Called each tick for which m_6584_ says yes. */
    public void m_6742_(LivingEntity entity, int amplifier) {}
    public boolean m_6584_(int duration, int amplifier) { return false; }
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation op) { modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect", amount, op)); return this; }
    /** Each modifier scales with the amplifier, as in the host. */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        modifiers.forEach((a, m) -> { AttributeInstance i = entity.m_21051_(a); if (i != null) { i.m_22120_(m.getId()); i.m_22118_(new AttributeModifier(m.getId(), m.getName(), m.m_22218_() * (amplifier + 1), m.getOperation())); } });
    }
    public void removeAttributeModifiers(LivingEntity entity) { modifiers.forEach((a, m) -> { AttributeInstance i = entity.m_21051_(a); if (i != null) i.m_22120_(m.getId()); }); }
    public String getDescriptionId() {
        // An unregistered effect gives effect.unregistered here, and a slash in the path stays,
        // where the host gives effect.unregistered_sadface and turns slashes into dots.
        if (stubDescriptionId == null) { ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(this); return id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_(); }
        return stubDescriptionId;
    }
    @Override public String toString() { return getDescriptionId(); }
}
