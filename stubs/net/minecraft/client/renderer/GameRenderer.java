// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private float fov = 1.0F, oldFov = 1.0F;
    private Entity postEffectEntity; private int postEffectChecks;
    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }
    /** The position-colour core shader; none is compiled here. */
    public static ShaderInstance m_172811_() { return null; }
    public Camera m_109153_() { return mainCamera; }
    /** Chooses the view's post effect for the entity (none here); the stand-in keeps which entity and how often. */
    public void m_109106_(Entity entity) { postEffectEntity = entity; postEffectChecks++; }
    /** Per client tick: the field of view eases toward the player's modifier. */
    public void stubTick() {
        oldFov = fov;
        if (minecraft.f_91074_ != null) fov = Math.max(0.1F, Math.min(1.5F, fov + (minecraft.f_91074_.m_108565_() - fov) * 0.5F));
    }
    public float stubFovModifier(float partial) { return oldFov + (fov - oldFov) * partial; }

    /** Camera setup, ViewportEvent.ComputeCameraAngles (its angles are used), then the level stages. */
    public void m_109089_(float partial, long nanos, PoseStack pose) {
        Entity entity = minecraft.m_91288_();
        if (minecraft.f_91073_ == null || entity == null) return;
        CameraType type = minecraft.f_91066_.m_92176_();
        mainCamera.m_90575_(minecraft.f_91073_, entity, !type.m_90612_(), type.m_90613_(), partial);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, mainCamera, partial, mainCamera.m_90590_(), mainCamera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.m_90572_(angles.getYaw(), angles.getPitch());
        pose.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        pose.m_252781_(Axis.f_252436_.m_252977_(angles.getPitch()));
        pose.m_252781_(Axis.f_252529_.m_252977_(angles.getYaw() + 180.0F));
        // A fixed 70 degrees and a 427/240 aspect are used here, where the game takes the
        // field-of-view option and the window size; no hurt tilt or view bobbing is applied
        // either.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0F * stubFovModifier(partial)), 427F / 240F, 0.05F, 512F);
        minecraft.f_91060_.stubRenderLevel(pose, partial, mainCamera, projection);
    }
}
