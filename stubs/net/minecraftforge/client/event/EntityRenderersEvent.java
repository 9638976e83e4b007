// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final EntityModelSet models;
        public RegisterLayerDefinitions(EntityModelSet models) { this.models = models; }
        /**
         * The supplier is called at once here; Forge stores it and calls it later, when the model
         * layers are built.
         */
        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) { models.stubRegister(layer, supplier.get()); }
    }

    public static class AddLayers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRenderer<?>> renderers; private final Map<String, EntityRenderer<? extends Player>> skins;
        private final EntityRendererProvider.Context context;
        public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers, Map<String, EntityRenderer<? extends Player>> skins, EntityRendererProvider.Context context) { this.renderers = renderers; this.skins = skins; this.context = context; }
        public Set<String> getSkins() { return skins.keySet(); }
        public EntityRenderer<? extends Player> getSkin(String name) { return skins.get(name); }
        public EntityModelSet getEntityModels() { return context.getModelSet(); }
    }
}
