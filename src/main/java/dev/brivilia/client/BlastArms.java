/*
 * Draws suit sleeves over the model's f_102811_ and f_102812_ parts while a blast is running and a
 * chest piece is worn. swollen scales a model part outward for one render and then restores it,
 * and AbsoluteBlast reuses it for its glow shells.
 */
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
public final class BlastArms {
    private BlastArms() {}

    public static void renderArms(PoseStack pose, MultiBufferSource buffers, PlayerModel<AbstractClientPlayer> parent, AbstractClientPlayer player,
                                  float partialTick, int light) {
        // Called on every suited frame: only a worn chest has sleeves, and only a running blast shows them.
        if ((SuitPieces.mask(player) & 1) == 0 || ClientPowers.getAbilities(player).blastTicks() <= 0) return;
        // Exactly this type, so SuitBuffers can retarget it to the chest style's suit or glow.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(Suit2025.SUIT));
        // Scaled about as far out as the suit model's 0.32 inflation.
        swollen(pose, vc, parent.f_102811_, 1.16F, 1.05F, light, 1F, 1F, 1F, 1F);
        swollen(pose, vc, parent.f_102812_, 1.16F, 1.05F, light, 1F, 1F, 1F, 1F);
    }

    /** The part drawn scaled out by wide (x, z) and tall (y); AbsoluteBlast's bloom shells use it too. */
    static void swollen(PoseStack pose, VertexConsumer vc, ModelPart part, float wide, float tall, int light, float r, float g, float b, float a) {
        // A hidden part draws nothing and is left untouched.
        if (!part.f_104207_) return;
        float x = part.f_233553_, y = part.f_233554_, z = part.f_233555_;
        // The scale is changed in place on the model part, which other draws share, so the finally
        // must restore the three saved values or every later draw of this model would stay
        // enlarged.
        part.f_233553_ = x * wide; part.f_233554_ = y * tall; part.f_233555_ = z * wide;
        try { part.m_104306_(pose, vc, light, OverlayTexture.f_118083_, r, g, b, a); }
        finally { part.f_233553_ = x; part.f_233554_ = y; part.f_233555_ = z; }
    }
}
