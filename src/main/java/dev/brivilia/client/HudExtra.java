/*
 * Widens the rack's per-slot active flags and key bindings from the eleven base slots to
 * seventeen, and turns presses of three extra keys into server actions. SkillBar hands its base
 * arrays to active and bindings every frame. Arrays.copyOf pads them to SLOTS, and the later slots
 * are filled from ComboClient, LaserType and ClientPowers. The client tick drains each key's
 * queued clicks and sends one action per click, but only for a suited, living player while
 * f_91080_ is null. Keys registers the three mappings on the mod bus.
 */
package dev.brivilia.client;

import dev.brivilia.combo.ComboClient;
import dev.brivilia.network.ModNetwork;
import dev.brivilia.uplift.UpliftServer;
import dev.brivilia.uplift.UpliftTuning;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The rack's slots past the first eleven (eyes, slowtime, superrun, combo, lasermode, uplift) and
 * the keys of the uplift (action 22), the combo (23) and the time slow (24). Eyes and superrun
 * name no skill here, so they stay inactive and unbound.
 */
@Mod.EventBusSubscriber(modid = "brivilia", value = Dist.CLIENT)
public final class HudExtra {
    public static final KeyMapping UPLIFT = new KeyMapping("key.brivilia.uplift", UpliftTuning.KEY_DEFAULT, "key.categories.brivilia");
    public static final KeyMapping COMBO = new KeyMapping("key.brivilia.combo", 78, "key.categories.brivilia");
    public static final KeyMapping SLOWTIME = new KeyMapping("key.brivilia.slowtime", 90, "key.categories.brivilia");
    /**
     * Must match the length of SkillBar's NAMES, because SkillBar skips the whole frame when
     * either returned array is shorter.
     */
    private static final int SLOTS = 17;

    private HudExtra() {}

    public static boolean[] active(boolean[] base) {
        // Padding leaves slots 11 and 13 false. Nothing below sets them.
        boolean[] out = Arrays.copyOf(base, SLOTS);
        var player = Minecraft.m_91087_().f_91074_;
        UpliftServer.View v = ComboClient.view(player);
        // The OR keeps a true base flag. SkillBar passes false here, so in practice slot 10
        // follows sonicTicks alone.
        out[10] |= ClientPowers.getAbilities(player).sonicTicks() > 0;
        out[12] = v != null && v.slow();
        out[14] = ComboClient.active(player);
        out[15] = LaserType.mode() != LaserType.HEAT;
        // Uplift counts as active only while a phase runs outside a combo. A null view leaves it
        // false.
        out[16] = v != null && !v.combo() && v.phase() != 0;
        return out;
    }

    public static KeyMapping[] bindings(KeyMapping[] base) {
        // Padding with null leaves slots 11 and 13 unbound. Entry 10 is kept from the base array.
        KeyMapping[] out = Arrays.copyOf(base, SLOTS);
        out[12] = SLOWTIME; out[14] = COMBO; out[15] = LaserType.KEY; out[16] = UPLIFT;
        return out;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        boolean can = mc.f_91074_ != null && mc.f_91080_ == null && ClientPowers.suited(mc.f_91074_) && mc.f_91074_.m_6084_();
        // Clicks are drained even without input, so none fires later.
        KeyMapping[] keys = {UPLIFT, COMBO, SLOWTIME};
        // Action ids are consecutive from UpliftServer.UPLIFT in array order, so COMBO at i = 1
        // sends UPLIFT + 1. Reordering keys changes which action each key sends.
        for (int i = 0; i < keys.length; i++) while (keys[i].m_90859_()) if (can) ModNetwork.sendAction(UpliftServer.UPLIFT + i);
    }

    @Mod.EventBusSubscriber(modid = "brivilia", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Keys {
        @SubscribeEvent public static void keys(RegisterKeyMappingsEvent event) { event.register(UPLIFT); event.register(COMBO); event.register(SLOWTIME); }
    }
}
