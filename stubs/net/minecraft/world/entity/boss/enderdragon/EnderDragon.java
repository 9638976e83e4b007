// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    /**
     * No phases or body parts are set up, unlike the host's dragon.
     */
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) { super(type, level); stubAttribute(Attributes.f_22276_, 200); setNoGravity(true); }
}
