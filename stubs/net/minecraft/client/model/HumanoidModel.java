// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_; // head, hat, body, rightArm, leftArm, rightLeg, leftLeg
    public boolean f_102817_; // crouching

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.m_171324_("head"); f_102809_ = root.m_171324_("hat"); f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm"); f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg"); f_102814_ = root.m_171324_("left_leg");
    }

    public static MeshDefinition m_170681_(CubeDeformation g, float yOffset) {
        MeshDefinition mesh = new MeshDefinition(); PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4, -8, -4, 8, 8, 8, g), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4, -8, -4, 8, 8, 8, g.m_171469_(0.5F)), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-4, 0, -2, 8, 12, 4, g), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3, -2, -2, 4, 12, 4, g), PartPose.m_171419_(-5, 2 + yOffset, 0));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_().m_171488_(-1, -2, -2, 4, 12, 4, g), PartPose.m_171419_(5, 2 + yOffset, 0));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2, 0, -2, 4, 12, 4, g), PartPose.m_171419_(-1.9F, 12 + yOffset, 0));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_().m_171488_(-2, 0, -2, 4, 12, 4, g), PartPose.m_171419_(1.9F, 12 + yOffset, 0));
        return mesh;
    }

    protected Iterable<ModelPart> headParts() { return List.of(f_102808_, f_102809_); }
    protected Iterable<ModelPart> bodyParts() { return List.of(f_102810_, f_102811_, f_102812_, f_102813_, f_102814_); }

    /**
     * The young flag is ignored, so every part renders at full size, while the game draws a baby
     * with its head and body scaled differently.
     */
    @Override public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        for (ModelPart p : headParts()) p.m_104306_(pose, out, light, overlay, r, g, b, a);
        for (ModelPart p : bodyParts()) p.m_104306_(pose, out, light, overlay, r, g, b, a);
    }

    /** Plain walk cycle: parts start from their rest pose, the head follows the look, limbs swing. */
    @Override public void m_6973_(T entity, float limbSwing, float amount, float age, float netHeadYaw, float headPitch) {
        // Only the walk swing, head turn, idle arm sway and crouch lean are posed, while the game
        // also poses riding, attack swings, held-item arm poses, swimming and elytra flight.
        for (ModelPart p : List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_)) p.resetPose();
        f_102817_ = entity.m_6047_();
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        float swing = limbSwing * 0.6662F;
        f_102811_.f_104203_ = (float) Math.cos(swing + Math.PI) * amount;
        f_102812_.f_104203_ = (float) Math.cos(swing) * amount;
        f_102813_.f_104203_ = (float) Math.cos(swing) * 1.4F * amount;
        f_102814_.f_104203_ = (float) Math.cos(swing + Math.PI) * 1.4F * amount;
        f_102811_.f_104205_ = (float) Math.cos(age * 0.09F) * 0.05F + 0.05F;
        f_102812_.f_104205_ = -f_102811_.f_104205_;
        // Crouching here only tilts the body and arms, while the game also lowers the head, body
        // and arms and moves the legs back.
        if (f_102817_) { f_102810_.f_104203_ = 0.5F; f_102811_.f_104203_ += 0.4F; f_102812_.f_104203_ += 0.4F; }
        f_102809_.m_104315_(f_102808_);
    }

    public void m_102872_(HumanoidModel<T> other) {
        m_102624_(other);
        other.f_102817_ = f_102817_;
        other.f_102808_.m_104315_(f_102808_); other.f_102809_.m_104315_(f_102809_); other.f_102810_.m_104315_(f_102810_);
        other.f_102811_.m_104315_(f_102811_); other.f_102812_.m_104315_(f_102812_);
        other.f_102813_.m_104315_(f_102813_); other.f_102814_.m_104315_(f_102814_);
    }
}
