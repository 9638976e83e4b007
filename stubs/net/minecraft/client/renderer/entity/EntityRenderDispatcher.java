// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Renderers per entity type and the player skins "default" and "slim"; other living types get a box of their size. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<String, EntityRenderer<? extends Player>> playerRenderers = new LinkedHashMap<>();
    private final EntityRendererProvider.Context context;
    public Camera f_114358_; // camera

    public EntityRenderDispatcher(Font font, EntityModelSet models) { context = new EntityRendererProvider.Context(this, models, font); }
    /** Stand-in: (re)builds the renderers from the baked layers, as a resource reload does. */
    public void stubBuild() {
        renderers.clear(); playerRenderers.clear();
        playerRenderers.put("default", new PlayerRenderer(context, false));
        playerRenderers.put("slim", new PlayerRenderer(context, true));
        renderers.put(EntityType.ZOMBIE, new HumanoidMobRenderer<>(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171223_)), 0.5F, new ResourceLocation("textures/entity/zombie/zombie.png")));
    }
    public EntityRendererProvider.Context stubContext() { return context; }
    public Map<EntityType<?>, EntityRenderer<?>> stubRenderers() { return renderers; }
    public Map<String, EntityRenderer<? extends Player>> stubSkins() { return playerRenderers; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer p) return (EntityRenderer<? super T>) playerRenderers.getOrDefault(p.m_108564_(), playerRenderers.get("default"));
        // An entity type with no renderer gets a Box or a Plain renderer, which is then kept,
        // unlike Minecraft's lookup, which only reads the map.
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.getType(), t -> entity instanceof LivingEntity ? new Box<>(context, t) : new Plain<>(context));
    }
    /**
     * Light comes from the level renderer at the eye block instead of the entity's own renderer,
     * and here it is always the full value.
     */
    public <E extends Entity> int m_114394_(E entity, float partial) { return LevelRenderer.m_109541_(entity.m_9236_(), BlockPos.m_274446_(entity.m_146892_())); }
    /**
     * Only the move, the renderer call and the pose restore happen here; Minecraft also draws
     * shadows, fire and hitboxes and applies the renderer's offset.
     */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        m_114382_(entity).m_7392_(entity, yaw, partial, pose, buffers, light);
        pose.m_85849_();
    }

    /** Living entities with no renderer of their own here: one box of the entity's size. */
    static final class Box<T extends LivingEntity> extends LivingEntityRenderer<T, HierarchicalModel<T>> {
        private final ResourceLocation texture;
        Box(EntityRendererProvider.Context context, EntityType<?> type) {
            super(context, model(type), type.width / 2);
            texture = new ResourceLocation("textures/entity/" + type + ".png");
        }
        private static <T extends LivingEntity> HierarchicalModel<T> model(EntityType<?> type) {
            MeshDefinition mesh = new MeshDefinition();
            float w = type.width * 16, h = type.height * 16;
            mesh.m_171576_().m_171599_("body", CubeListBuilder.m_171558_().m_171488_(-w / 2, 24 - h, -w / 2, w, h, w, net.minecraft.client.model.geom.builders.CubeDeformation.f_171458_), PartPose.f_171404_);
            ModelPart root = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
            return new HierarchicalModel<>() {
                @Override public ModelPart m_142109_() { return root; }
                @Override public void m_6973_(T e, float a, float b, float c, float d, float f) {}
            };
        }
        @Override public ResourceLocation m_5478_(T entity) { return texture; }
    }
    /** Other entities draw nothing here. */
    static final class Plain<T extends Entity> extends EntityRenderer<T> {
        Plain(EntityRendererProvider.Context context) { super(context); }
        @Override public ResourceLocation m_5478_(T entity) { return new ResourceLocation("textures/misc/white.png"); }
    }
}
