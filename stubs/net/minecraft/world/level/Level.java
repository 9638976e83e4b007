// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/** Blocks in a map (air where unset), entities by id, the two clocks, and the side. */
public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    private static ResourceKey<Level> key(String n) { return ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation(n)); }
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime, dayTime;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) { this.dimension = dimension; f_46443_ = clientSide; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    /**
     * Any dimension other than the overworld gets the nether type; Minecraft gives each dimension
     * its own type.
     */
    @Override public DimensionType m_6042_() { return dimension == OVERWORLD ? DimensionType.OVERWORLD : DimensionType.NETHER; }
    public RegistryAccess m_9598_() { return RegistryAccess.stubShared(); }
    public DamageSources m_269111_() { if (damageSources == null) damageSources = new DamageSources(m_9598_()); return damageSources; }

    // Blocks
    @Override public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }
    /** True when the state changed. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored, so there are no neighbour or client updates, unlike Minecraft.
        BlockState old = state.m_60795_() ? blocks.remove(pos.immutable()) : blocks.put(pos.immutable(), state);
        return old != state && !(old == null && state.m_60795_());
    }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }
    /**
     * Every position counts as loaded; Minecraft checks that the chunk is loaded.
     */
    @Override public boolean m_46805_(BlockPos pos) { return true; }
    /**
     * Always allowed; Minecraft's ServerLevel checks spawn protection and the world border.
     */
    public boolean m_7966_(Player player, BlockPos pos) { return true; }
    /** No sound here. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {}

    // Entities
    /** Adds the entity unless EntityJoinLevelEvent is cancelled. */
    public boolean m_7967_(Entity e) {
        // A removed entity is still added, and a reused id replaces the old entry; Minecraft
        // refuses removed entities and duplicate UUIDs.
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        entities.put(e.m_19879_(), e);
        stubAdded(e);
        return true;
    }
    protected void stubAdded(Entity e) {}
    protected void stubRemoved(Entity e) {}
    public Entity m_6815_(int id) { return entities.get(id); }
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e != except && e.m_20191_().intersects(box) && (test == null || test.test(e))) out.add(e);
        return out;
    }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) if (type.isInstance(e) && e.m_20191_().intersects(box) && test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public List<? extends Player> m_6907_() { List<Player> out = new ArrayList<>(); for (Entity e : entities.values()) if (e instanceof Player p) out.add(p); return out; }

    // Stand-in extras
    /** All live entities, players included. */
    public Iterable<Entity> stubEntities() { return Collections.unmodifiableCollection(entities.values()); }
    /** The non-air blocks. */
    public Map<BlockPos, BlockState> stubBlocks() { return Collections.unmodifiableMap(blocks); }
    public void stubSetTimes(long game, long day) { gameTime = game; dayTime = day; }
    /** Takes the entity out of this level (EntityLeaveLevelEvent); entities call it when removed. */
    public void stubRemove(Entity e) {
        if (!entities.remove(e.m_19879_(), e)) return;
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
        stubRemoved(e);
    }
    /** Ticks every entity that may update (Forge's canUpdate). */
    public void stubTickEntities() {
        for (Entity e : new ArrayList<>(entities.values())) if (!e.m_213877_() && e.canUpdate() && entities.get(e.m_19879_()) == e) e.m_8119_();
    }
}
