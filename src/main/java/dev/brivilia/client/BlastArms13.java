package dev.brivilia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.brivilia.item.SuitPieces;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** Suit sleeves over the arms while the blast runs. */
public final class BlastArms13 {
    private BlastArms13() {}

    public static void renderArms(PoseStack pose, MultiBufferSource buffers, PlayerModel<AbstractClientPlayer> parent, AbstractClientPlayer player,
                                  float partialTick, int light) {
        // Called on every suited frame: only a worn chest has sleeves, and only a running blast shows them.
        if ((SuitPieces.mask(player) & 1) == 0 || ClientPowers.getAbilities(player).blastTicks() <= 0) return;
        // Exactly this type, so SuitBuffers39 can retarget it to the chest style's suit or glow.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(Suit2025.SUIT));
        sleeve(pose, vc, parent.f_102811_, light);
        sleeve(pose, vc, parent.f_102812_, light);
    }

    /** The arm scaled a little outward, about as far as the suit model's 0.32 inflation. */
    private static void sleeve(PoseStack pose, VertexConsumer vc, ModelPart arm, int light) {
        if (!arm.f_104207_) return;
        float x = arm.f_233553_, y = arm.f_233554_, z = arm.f_233555_;
        arm.f_233553_ = x * 1.16F; arm.f_233554_ = y * 1.05F; arm.f_233555_ = z * 1.16F;
        try { arm.m_104306_(pose, vc, light, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F); }
        finally { arm.f_233553_ = x; arm.f_233554_ = y; arm.f_233555_ = z; }
    }
}
