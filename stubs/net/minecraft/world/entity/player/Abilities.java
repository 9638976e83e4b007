// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_, f_35935_, f_35936_, f_35937_;
    private float flyingSpeed = 0.05F, walkingSpeed = 0.1F;
    public float m_35942_() { return flyingSpeed; }
    public void m_35943_(float v) { flyingSpeed = v; }
    public float getWalkingSpeed() { return walkingSpeed; }
    public void stubCopyTo(Abilities d) { d.f_35934_ = f_35934_; d.f_35935_ = f_35935_; d.f_35936_ = f_35936_; d.f_35937_ = f_35937_; d.flyingSpeed = flyingSpeed; d.walkingSpeed = walkingSpeed; }
}
