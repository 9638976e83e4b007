// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_; // model
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>(); // layers: the first non-static List field

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) { super(context); f_115290_ = model; }
    public final boolean m_115326_(RenderLayer<T, M> layer) { return f_115291_.add(layer); }
    @Override public M m_7200_() { return f_115290_; }

    /** Pre (cancel skips), the model in entity space (y from the feet), the layers, then Post. */
    @Override public void m_7392_(T entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partial, pose, buffers, light))) return;
        pose.m_85836_();
        float bodyRot = Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_);
        float headRot = Mth.m_14189_(partial, entity.f_20886_, entity.f_20885_);
        float netHeadYaw = Mth.m_14177_(headRot - bodyRot);
        float headPitch = Mth.m_14179_(partial, entity.f_19860_, entity.m_146909_());
        float age = entity.f_19797_ + partial;
        pose.m_252781_(Axis.f_252529_.m_252977_(180F - bodyRot));
        if (entity.f_20919_ > 0) pose.m_252781_(Axis.f_252403_.m_252977_(Math.min(1F, (float) Math.sqrt((entity.f_20919_ + partial - 1F) / 20F * 1.6F)) * 90F));
        pose.m_85841_(-1F, -1F, 1F);
        pose.m_252880_(0F, -1.501F, 0F);
        float amount = Math.min(1F, entity.f_267362_.m_267711_(partial)), swing = entity.f_267362_.m_267590_(partial);
        // Attack time is always 0 here, not the entity's attack animation; riding and young flags
        // keep whatever the model held.
        f_115290_.f_102608_ = 0;
        f_115290_.m_6839_(entity, swing, amount, partial);
        f_115290_.m_6973_(entity, swing, amount, age, netHeadYaw, headPitch);
        if (!entity.m_20145_()) {
            // The cutout no-cull type is always used, unlike Minecraft, which picks a translucent
            // type when the entity is invisible only to others, an outline when it glows, and
            // skips drawing otherwise.
            RenderType type = RenderType.m_110458_(m_5478_(entity));
            f_115290_.m_7695_(pose, buffers.m_6299_(type), light, m_115338_(entity, 0F), 1F, 1F, 1F, 1F);
        }
        if (!entity.m_5833_()) for (RenderLayer<T, M> layer : f_115291_) layer.m_6494_(pose, buffers, light, entity, swing, amount, partial, age, netHeadYaw, headPitch);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partial, pose, buffers, light));
    }

    public static int m_115338_(LivingEntity entity, float whiteOverlay) {
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(whiteOverlay), OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
    }
}
