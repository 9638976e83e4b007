// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { super(dimension, false); this.server = server; }
    public void m_8615_(long time) { dayTime = time; }
    @Override public List<ServerPlayer> m_6907_() { List<ServerPlayer> out = new ArrayList<>(); for (Entity e : stubEntities()) if (e instanceof ServerPlayer p) out.add(p); return out; }
    /** Stand-in: how many particles were sent, by particle type. */
    public final Map<String, Integer> stubParticles = new TreeMap<>();
    /** Sends particles to the players here; returns how many players get them. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        stubParticles.merge(particle.getType().toString(), count, Integer::sum);
        // Every player in the level counts here whatever the distance, unlike the game, which
        // sends only to players within range, 32 blocks for most particles.
        return m_6907_().size();
    }
    /** One tick: the clocks, then the entities. */
    public void m_8793_(BooleanSupplier hasTime) { gameTime++; dayTime++; stubTickEntities(); }

    /** Each player starts tracking each other entity of the level once, when either joins. */
    @Override protected void stubAdded(Entity e) {
        for (Entity o : stubEntities()) {
            if (o == e) continue;
            if (o instanceof Player p) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
            if (e instanceof Player p) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, o));
        }
    }
    @Override protected void stubRemoved(Entity e) {
        for (Entity o : stubEntities()) {
            if (o instanceof Player p) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(p, e));
            if (e instanceof Player p) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(p, o));
        }
    }
}
