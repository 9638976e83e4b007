// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(context.m_174023_(slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_), slim), 0.5F);
        // Only the armour layer is added here, unlike the game, whose player renderer also adds
        // the held-item, arrow, head, elytra, cape and other layers.
        m_115326_(new HumanoidArmorLayer<>(this));
    }
    @Override public void m_7392_(AbstractClientPlayer player, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        PlayerModel<AbstractClientPlayer> model = m_7200_();
        boolean spectator = player.m_5833_();
        model.f_102808_.f_104207_ = model.f_102809_.f_104207_ = true;
        // Every body and outer-layer part is simply shown unless the player is a spectator, unlike
        // the game, which hides each outer layer the player's skin settings turn off and also sets
        // arm poses and crouching.
        for (ModelPart p : new ModelPart[]{model.f_102810_, model.f_102811_, model.f_102812_, model.f_102813_, model.f_102814_, model.f_103374_, model.f_103375_, model.f_103376_, model.f_103377_, model.f_103378_}) p.f_104207_ = !spectator;
        if (player instanceof IAnimatedPlayer a) a.playerAnimator_getAnimation().setTickDelta(partial);
        super.m_7392_(player, yaw, partial, pose, buffers, light);
    }
    @Override public ResourceLocation m_5478_(AbstractClientPlayer player) { return player.m_108560_(); }
}
