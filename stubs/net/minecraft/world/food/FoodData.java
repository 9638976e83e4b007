// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20, timer; private float saturation = 5.0F, exhaustion;
    public int getFoodLevel() { return foodLevel; }
    public void m_38705_(int v) { foodLevel = v; }
    public void m_38717_(float v) { saturation = v; }
    public void m_150378_(float v) { exhaustion = v; }
    public void addExhaustion(float v) { exhaustion = Math.min(exhaustion + v, 40.0F); }
    /** Exhaustion eats saturation then food; a fed player heals 1 every 80 ticks, a starving one is hurt. */
    public void tick(Player p) {
        if (exhaustion > 4.0F) { exhaustion -= 4.0F; if (saturation > 0) saturation = Math.max(saturation - 1, 0); else foodLevel = Math.max(foodLevel - 1, 0); }
        // Unlike Minecraft, full food gives no fast saturation healing, and starving ignores
        // difficulty, hurting only above 10 health.
        if (foodLevel >= 18 && p.m_21223_() < p.m_21233_()) { if (++timer >= 80) { p.m_5634_(1.0F); addExhaustion(6.0F); timer = 0; } }
        else if (foodLevel <= 0) { if (++timer >= 80) { if (p.m_21223_() > 10.0F) p.m_6469_(p.damageSources().source(net.minecraft.world.damagesource.DamageTypes.STARVE), 1.0F); timer = 0; } }
        else timer = 0;
    }
    public void stubCopyTo(FoodData d) { d.foodLevel = foodLevel; d.saturation = saturation; d.exhaustion = exhaustion; d.timer = timer; }
}
