// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Humanoid mobs (zombies here) with one texture. */
public class HumanoidMobRenderer<T extends LivingEntity, M extends HumanoidModel<T>> extends LivingEntityRenderer<T, M> {
    private final ResourceLocation texture;
    /**
     * Only an armour layer is added; Minecraft's humanoid mob renderer adds head, elytra and
     * held-item layers instead.
     */
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius, ResourceLocation texture) { super(context, model, shadowRadius); this.texture = texture; m_115326_(new HumanoidArmorLayer<>(this)); }
    @Override public ResourceLocation m_5478_(T entity) { return texture; }
}
