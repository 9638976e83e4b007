// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraftforge.eventbus.api.Event;
import org.joml.Matrix4f;

/** Fired at each stage of the world render; the pose holds the camera rotation (world minus camera position). */
public class RenderLevelStageEvent extends Event {
    private final Stage stage; private final LevelRenderer levelRenderer; private final PoseStack poseStack; private final Matrix4f projection;
    private final int renderTick; private final float partialTick; private final Camera camera;
    public RenderLevelStageEvent(Stage stage, LevelRenderer levelRenderer, PoseStack poseStack, Matrix4f projection, int renderTick, float partialTick, Camera camera) {
        this.stage = stage; this.levelRenderer = levelRenderer; this.poseStack = poseStack; this.projection = projection; this.renderTick = renderTick; this.partialTick = partialTick; this.camera = camera;
    }
    public Stage getStage() { return stage; }
    public PoseStack getPoseStack() { return poseStack; }
    public float getPartialTick() { return partialTick; }
    public Camera getCamera() { return camera; }

    /**
     * Stage is an enum in this stub; in Forge it is a class of static instances, so a switch over
     * it works only here.
     */
    public enum Stage { AFTER_SKY, AFTER_SOLID_BLOCKS, AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, AFTER_CUTOUT_BLOCKS, AFTER_ENTITIES, AFTER_BLOCK_ENTITIES, AFTER_TRANSLUCENT_BLOCKS, AFTER_TRIPWIRE_BLOCKS, AFTER_PARTICLES, AFTER_WEATHER, AFTER_LEVEL }
}
