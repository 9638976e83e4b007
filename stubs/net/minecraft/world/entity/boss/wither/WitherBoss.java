// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    /**
     * Only health and armour match the host, which also gives the wither follow range 40 and speed
     * 0.6.
     */
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) { super(type, level); stubAttribute(Attributes.f_22276_, 300); stubAttribute(Attributes.ARMOR, 4); setNoGravity(true); }
}
