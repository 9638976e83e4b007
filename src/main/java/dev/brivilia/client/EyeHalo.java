/*
 * Draws one square quad per eye in the head's model space, sized and tinted by the eye intensity
 * HeatVisionRenderer reports for the player. The pose is pushed and moved into the head part's
 * transform. The vertices go out through GroundCracks.vertex with the texture
 * FlightClient.eyeTexture picks, and the pose is then popped.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** A glowing halo in front of each eye that grows and brightens with the eye intensity. */
public final class EyeHalo {
    private static final ResourceLocation EYES = new ResourceLocation("brivilia", "textures/entity/eyes.png");
    private EyeHalo() {}

    public static void render(AbstractClientPlayer player, PoseStack pose, MultiBufferSource buffers, ModelPart head, float partialTick) {
        float eyes = HeatVisionRenderer.eyeIntensity(player, partialTick);
        if (eyes <= 0.001F) return; // called whatever the intensity: the halo fades out with the eyes
        pose.m_85836_();
        // Moves the pose to the head part's position and rotation, so the offsets below follow the
        // head.
        head.m_104299_(pose);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110488_(FlightClient.eyeTexture(EYES, player)));
        Matrix4f m = pose.m_85850_().m_252922_();
        // Half-size grows from 0.04 at no intensity to 0.10 at full intensity.
        float r = 0.04F + 0.06F * eyes;
        // Head-local eye offsets as HeatVisionRenderer captures them, just in front of the face; u picks each eye's texels.
        for (int side = -1; side <= 1; side += 2) {
            // z sits 0.01 in front of the captured eye depth; each eye samples a 2-by-1 texel
            // patch, starting at column 9 for one side and 13 for the other.
            float x = side * HeatVisionRenderer.EYE_X, y = HeatVisionRenderer.EYE_Y, z = HeatVisionRenderer.EYE_Z - 0.01F, u = (side < 0 ? 9F : 13F) / 64F;
            // Intensity feeds red, green, blue and alpha alike, so the halo dims and fades
            // together.
            GroundCracks.vertex(vc, m, x - r, y - r, z, eyes, eyes, eyes, eyes, u, 12F / 64F, 0xF000F0);
            GroundCracks.vertex(vc, m, x - r, y + r, z, eyes, eyes, eyes, eyes, u, 13F / 64F, 0xF000F0);
            GroundCracks.vertex(vc, m, x + r, y + r, z, eyes, eyes, eyes, eyes, u + 2F / 64F, 13F / 64F, 0xF000F0);
            GroundCracks.vertex(vc, m, x + r, y - r, z, eyes, eyes, eyes, eyes, u + 2F / 64F, 12F / 64F, 0xF000F0);
        }
        // Pops the push above; without it, later model parts would be drawn in head space.
        pose.m_85849_();
    }
}
