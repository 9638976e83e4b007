// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld, speed, position;
    /** Moves the speed toward target by the factor, and the limb phase on by the speed. */
    public void m_267566_(float target, float factor) { speedOld = speed; speed += (target - speed) * factor; position += speed; }
    public float m_267590_(float partial) { return Mth.m_14179_(partial, speedOld, speed); }
    public float m_267711_(float partial) { return position - speed * (1 - partial); }
    public void stubCopyTo(WalkAnimationState d) { d.speedOld = speedOld; d.speed = speed; d.position = position; }
}
