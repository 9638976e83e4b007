// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    /**
     * Carries only the dispatcher, models and font, whereas the game's context also holds the item
     * and block renderers, among others.
     */
    class Context {
        private final EntityRenderDispatcher dispatcher; private final EntityModelSet models; private final Font font;
        public Context(EntityRenderDispatcher dispatcher, EntityModelSet models, Font font) { this.dispatcher = dispatcher; this.models = models; this.font = font; }
        public EntityRenderDispatcher getEntityRenderDispatcher() { return dispatcher; }
        public EntityModelSet getModelSet() { return models; }
        public ModelPart m_174023_(ModelLayerLocation layer) { return models.m_171103_(layer); }
    }
}
