// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        // The host gives zombies follow range 35; here it stays at the Mob default of 16.
        stubAttribute(Attributes.f_22276_, 20); stubAttribute(Attributes.f_22281_, 3); stubAttribute(Attributes.MOVEMENT_SPEED, 0.23); stubAttribute(Attributes.ARMOR, 2);
    }
}
