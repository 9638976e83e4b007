/*
 * Keeps the client's chosen laser type and steps it heat, blast, cut on each press of its key.
 * select stores the mode for the HUD and forwards it to CutClient as two flags, so at most one of
 * them is ever true. The tick reacts only in the END phase.
 */
package dev.brivilia.client;

import dev.brivilia.cut.CutClient;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The laser type R fires: heat (action 1), blast (action 10) or the cut; its key steps heat, blast, cut. */
@Mod.EventBusSubscriber(modid = "brivilia", value = Dist.CLIENT)
public final class LaserType {
    public static final KeyMapping KEY = new KeyMapping("key.brivilia.lasermode", 75, "key.categories.brivilia");
    public static final int HEAT = 0, BLAST = 1, CUT = 2;
    /**
     * select is not called for this starting value, so CutClient hears nothing until the first
     * press.
     */
    private static int mode = HEAT;

    private LaserType() {}

    public static boolean selectedBlast() { return mode == BLAST; }

    public static int mode() { return mode; }

    /** The server learns the choice through the cut modes: cut selects the cut, blast makes the blast vaporise. */
    private static void select(int type) {
        mode = type;
        CutClient.selectMode(type == CUT);
        CutClient.selectBlastMode(type == BLAST);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Each click advances one step and wraps around, so from CUT (2), (2 + 1) % 3 gives HEAT.
        // Clicks made without a player are drained and dropped.
        if (event.phase != TickEvent.Phase.END) return;
        while (KEY.m_90859_()) if (Minecraft.m_91087_().f_91074_ != null) select((mode + 1) % 3);
    }

    @Mod.EventBusSubscriber(modid = "brivilia", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Keys {
        @SubscribeEvent public static void keys(RegisterKeyMappingsEvent event) { event.register(KEY); }
    }
}
