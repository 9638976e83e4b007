/*
 * Adapts the own beam for the first-person view by moving its start 0.35 toward the end and
 * drawing it through BeamLook.draw at 0.6 of the width and downstream width.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The own beam seen from the eyes. */
public final class FirstPersonBeam {
    private FirstPersonBeam() {}

    /** From the eyes a full-width root would fill the view: the beam starts 0.35 further on and runs thinner. */
    public static void first(VertexConsumer b, Matrix4f pose, Vec3 origin, Vec3 end, Vec3 bow, float width,
            float downstream, float alpha, float animation, boolean domain) {
        Vec3 along = end.m_82546_(origin);
        double length = along.m_82553_();
        // The negated test also rejects NaN; beams of 0.7 or less are not drawn.
        if (!(length > 0.7)) return;
        // along scaled by 0.35 / length is a 0.35-long step, so a 10-long beam is drawn 9.65 long.
        BeamLook.draw(b, pose, origin.m_82549_(along.m_82490_(0.35 / length)), end, bow, width * 0.6F,
                downstream * 0.6F, alpha, animation, 0, domain);
    }
}
