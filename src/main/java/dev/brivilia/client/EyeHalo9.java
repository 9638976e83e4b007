package dev.brivilia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A glowing halo in front of each eye that grows and brightens with the eye intensity. */
public final class EyeHalo9 {
    private static final ResourceLocation EYES = new ResourceLocation("brivilia", "textures/entity/eyes.png");
    private static final Vector3f P = new Vector3f(), N = new Vector3f();
    private EyeHalo9() {}

    public static void render(AbstractClientPlayer player, PoseStack pose, MultiBufferSource buffers, ModelPart head, float partialTick) {
        float eyes = HeatVisionRenderer.eyeIntensity(player, partialTick);
        if (eyes <= 0.001F) return; // called whatever the intensity: the halo fades out with the eyes
        pose.m_85836_();
        head.m_104299_(pose);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110488_(FlightClient8.eyeTexture(EYES, player)));
        Matrix4f m = pose.m_85850_().m_252922_(); Matrix3f n = pose.m_85850_().m_252943_();
        n.transform(N.set(0F, 0F, -1F));
        float r = 0.04F + 0.06F * eyes;
        // Head-local eye offsets as HeatVisionRenderer captures them, just in front of the face; u picks each eye's texels.
        for (int side = -1; side <= 1; side += 2) {
            float x = side * 0.1415625F, y = -0.21460937F, z = -0.2940625F, u = (side < 0 ? 9F : 13F) / 64F;
            vertex(vc, m, x - r, y - r, z, eyes, u, 12F / 64F);
            vertex(vc, m, x - r, y + r, z, eyes, u, 13F / 64F);
            vertex(vc, m, x + r, y + r, z, eyes, u + 2F / 64F, 13F / 64F);
            vertex(vc, m, x + r, y - r, z, eyes, u + 2F / 64F, 12F / 64F);
        }
        pose.m_85849_();
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, float z, float c, float u, float v) {
        m.transformPosition(P.set(x, y, z));
        vc.m_5954_(P.x, P.y, P.z, c, c, c, c, u, v, OverlayTexture.f_118083_, 0xF000F0, N.x, N.y, N.z);
    }
}
