// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }
    /** Stand-in: the types below by their path, for the example host. */
    public static final Map<String, EntityType<?>> stubByName = new LinkedHashMap<>();
    private final String id; private final EntityFactory<T> factory;
    public final float width, height, eyeHeight; public final boolean fireImmune;
    public EntityType(String id, EntityFactory<T> factory, float width, float height, float eyeHeight, boolean fireImmune) {
        // Each type also lands in stubByName keyed by its id, so a second type with the same id
        // replaces the first; the host keeps its entity types in a registry instead.
        this.id = id; this.factory = factory; this.width = width; this.height = height; this.eyeHeight = eyeHeight; this.fireImmune = fireImmune; stubByName.put(id, this);
    }
    /** Players are made by their constructors, so PLAYER creates nothing. */
    public static final EntityType<Player> PLAYER = new EntityType<>("player", null, 0.6F, 1.8F, 1.62F, false);
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("zombie", Zombie::new, 0.6F, 1.95F, 1.74F, false);
    public static final EntityType<EnderDragon> ENDER_DRAGON = new EntityType<>("ender_dragon", EnderDragon::new, 16.0F, 8.0F, 6.8F, true);
    public static final EntityType<WitherBoss> WITHER = new EntityType<>("wither", WitherBoss::new, 0.9F, 3.5F, 2.975F, true);
    public static final EntityType<Arrow> ARROW = new EntityType<>("arrow", Arrow::new, 0.5F, 0.5F, 0.13F, false);
    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }
    public String m_20675_() { return "entity.minecraft." + id; }
    @Override public String toString() { return id; }
}
