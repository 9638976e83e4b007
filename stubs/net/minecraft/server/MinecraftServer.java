// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.LogicalSide;

/** The integrated server: its levels (the overworld first), players and tick. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;
    public MinecraftServer() { stubLevel(Level.OVERWORLD); }
    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }
    /** The level of that dimension, made on first use. */
    public ServerLevel stubLevel(ResourceKey<Level> key) { return levels.computeIfAbsent(key, k -> new ServerLevel(this, k)); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList m_6846_() { return playerList; }
    /**
     * Only the Forge tick events and each level's tick run here, unlike the game, whose server
     * tick also runs the network, the player list and autosaves.
     */
    public void m_5705_(BooleanSupplier hasTime) {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel l : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, l));
            l.m_8793_(hasTime);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, l));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
    public void stubTick() { m_5705_(() -> true); }
    public void stubStart() { MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this)); MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this)); }
    public void stubStop() { MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this)); MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this)); }
}
