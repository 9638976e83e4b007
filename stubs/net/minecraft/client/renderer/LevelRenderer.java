// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

/**
 * Every entity that is not removed is drawn, except the camera's own entity when the camera is not
 * detached; there is no distance or frustum culling as in Minecraft, and m_109826_ only counts
 * calls.
 */
public class LevelRenderer {
    private final Minecraft minecraft;
    private int ticks, needsUpdate;
    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }
    public void m_109826_() { needsUpdate++; }
    public void stubTick() { ticks++; }
    /** No light engine here: full sky and block light everywhere. */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) { return 15728880; }

    /** Each stage's event in order; entities are drawn into the buffer source before AFTER_ENTITIES; then all batches end. */
    public void stubRenderLevel(PoseStack pose, float partial, Camera camera, Matrix4f projection) {
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        dispatcher.f_114358_ = camera;
        Vec3 cam = camera.m_90583_();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                List<Entity> entities = new ArrayList<>();
                minecraft.f_91073_.stubEntities().forEach(entities::add);
                for (Entity e : entities) {
                    if (e.m_213877_() || e == camera.m_90592_() && !camera.m_90594_()) continue;
                    Vec3 p = e.m_20318_(partial);
                    dispatcher.m_114384_(e, p.f_82479_ - cam.f_82479_, p.f_82480_ - cam.f_82480_, p.f_82481_ - cam.f_82481_, e.m_5675_(partial), partial, pose, buffers, dispatcher.m_114394_(e, partial));
                }
                buffers.m_109911_();
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, pose, projection, ticks, partial, camera));
        }
        buffers.m_109911_();
    }
}
