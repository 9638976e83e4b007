/*
 * Pauses qualifying entities for one pass through Forge's canUpdate flag and resumes them
 * afterwards. skip records a lease holding the entity's f_19797_ and f_19802_ values at pause
 * time. restore resumes every leased entity, undoes a single-step advance of either counter,
 * stores the count in lastSkipped and empties the list, and leasedCount shows how many are held
 * now.
 */
package dev.brivilia.power;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Entities paused by skip stay paused until restore runs, so every skip pass must be followed by
 * restore.
 */
public final class TimeGate {
    /**
     * An entity cannot be leased twice in one pass, because after the first skip canUpdate() is
     * false and the guard rejects it.
     */
    private final List<Lease> leases = new ArrayList<>();
    public int lastSkipped;

    private record Lease(Entity entity, int age, int immunity) {}

    /**
     * Only living entities and projectiles qualify. Players, and entities the last predicate ties
     * to a Player, never qualify.
     */
    public static boolean eligible(Entity entity) {
        return entity != null
                && !entity.m_213877_()
                && !(entity instanceof Player)
                && (entity instanceof LivingEntity || entity instanceof Projectile)
                && !entity.m_20159_()
                && !entity.m_146862_(e -> e instanceof Player);
    }

    public void skip(Entity entity) {
        // Entities already paused elsewhere are left alone, so restore never resumes something
        // this gate did not pause.
        if (!eligible(entity) || !entity.canUpdate()) {
            return;
        }
        leases.add(new Lease(entity, entity.f_19797_, entity.f_19802_));
        entity.canUpdate(false);
    }

    public void restore() {
        // Records how many entities were held during the pass just ending.
        lastSkipped = leases.size();
        for (Lease lease : leases) {
            Entity entity = lease.entity;
            // Undo the counters that still advanced while the entity was held
            if (entity.f_19797_ == lease.age + 1) {
                entity.f_19797_ = lease.age;
            }
            // With a lease of 10 and a current value of 10 the value becomes 9; a lease of 0 is
            // never lowered.
            if (lease.immunity > 0 && entity.f_19802_ == lease.immunity) {
                entity.f_19802_--;
            }
            entity.canUpdate(true);
        }
        leases.clear();
    }

    public int leasedCount() {
        return leases.size();
    }
}
