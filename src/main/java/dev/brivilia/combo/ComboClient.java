/*
 * Caches the last uplift view the server sent, together with the client level that was current
 * when it arrived. It answers only while the entity id and the level still match the local player.
 * accept is the only writer. view, active and cameraEyes all read through view(player), so a view
 * from another player or level leaves the camera at the plain eyes position.
 */
package dev.brivilia.combo;

import dev.brivilia.uplift.UpliftServer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The local player's uplift, combo and time slow, as its server last sent them, and the combo camera. */
public final class ComboClient {
    private static UpliftServer.View view;
    /**
     * Stored with the view, so a view received before a level change stops matching.
     */
    private static Level level;

    private ComboClient() {}

    public static void accept(UpliftServer.View v) { view = v; level = Minecraft.m_91087_().f_91073_; }

    /** Null unless the view is this player's in this level. */
    public static UpliftServer.View view(LocalPlayer player) {
        return view != null && view.id() == player.m_19879_() && level == player.m_9236_() ? view : null;
    }

    public static boolean active(LocalPlayer player) { UpliftServer.View v = view(player); return v != null && v.combo() && v.phase() != 0; }

    /** Never null: the vanilla eyes, or during a combo the point between the eyes and the target, so both stay framed. */
    public static Vec3 cameraEyes(LocalPlayer player, float pt) {
        Vec3 eyes = player.m_20299_(pt);
        Entity t = active(player) ? player.m_9236_().m_6815_(view.target()) : null;
        return t == null ? eyes : eyes.m_82549_(t.m_20318_(pt).m_82520_(0, t.m_20206_() / 2, 0)).m_82490_(0.5);
    }
}
