// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.WalkAnimationState;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in of the connection between the sides of the one process: carries what the host's packets carry.
 * Server to client after each server tick; the local player's movement to the server after each client tick.
 */
public class ClientPacketListener {
    private final Minecraft minecraft;
    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    private ServerPlayer serverPlayer(MinecraftServer server) { return minecraft.f_91074_ == null ? null : server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_()); }

    /** Times, blocks and entities (by id) of the local player's level into the ClientLevel; gone entities are removed. */
    public void stubSyncFromServer(MinecraftServer server) {
        ClientLevel level = minecraft.f_91073_; LocalPlayer local = minecraft.f_91074_;
        if (level == null) return;
        ServerPlayer sp = serverPlayer(server);
        ServerLevel from = sp != null ? sp.m_284548_() : server.m_129783_();
        level.stubSetTimes(from.m_46467_(), from.m_46468_());
        Map<BlockPos, BlockState> blocks = from.stubBlocks();
        for (BlockPos pos : new ArrayList<>(level.stubBlocks().keySet())) if (!blocks.containsKey(pos)) level.m_7471_(pos, false);
        blocks.forEach((pos, state) -> { if (level.m_8055_(pos) != state) level.m_7731_(pos, state, 3); });
        Set<Integer> seen = new HashSet<>();
        for (Entity e : list(from.stubEntities())) {
            seen.add(e.m_19879_());
            if (e == sp) { if (local != null) syncLocal(sp, local); continue; }
            Entity copy = level.m_6815_(e.m_19879_());
            if (copy != null && (copy.getType() != e.getType() || !copy.m_20148_().equals(e.m_20148_()))) { level.stubRemove(copy); copy = null; }
            if (copy == null) {
                copy = e instanceof Player p ? new RemotePlayer(level, p.getGameProfile()) : e.getType().m_20615_(level);
                if (copy == null) continue;
                copy.setId(e.m_19879_()); copy.setUUID(e.m_20148_());
                e.stubCopyStateTo(copy);
                if (!e.m_213877_()) level.m_7967_(copy);
            } else e.stubCopyStateTo(copy);
        }
        for (Entity c : list(level.stubEntities())) if (c != local && !seen.contains(c.m_19879_())) c.m_142687_(Entity.RemovalReason.DISCARDED);
    }
    private static List<Entity> list(Iterable<Entity> it) { List<Entity> l = new ArrayList<>(); it.forEach(l::add); return l; }

    /** The server's state of the local player, except what the client owns: its movement, view and own clock (and abilities, unless the server changed them). */
    private static void syncLocal(ServerPlayer sp, LocalPlayer local) {
        double x = local.m_20185_(), y = local.m_20186_(), z = local.m_20189_(), xo = local.f_19854_, yo = local.f_19855_, zo = local.f_19856_;
        float yRot = local.yRot, xRot = local.xRot, yRotO = local.yRotO, f_19860_ = local.f_19860_, fall = local.f_19789_;
        float body = local.f_20883_, bodyO = local.f_20884_, head = local.f_20885_, headO = local.f_20886_;
        Vec3 motion = local.m_20184_(); boolean onGround = local.m_20096_(), sprinting = local.m_20142_(), shift = local.m_6047_();
        int ticks = local.f_19797_;
        WalkAnimationState walk = new WalkAnimationState(); local.f_267362_.stubCopyTo(walk);
        Abilities abilities = new Abilities(); local.m_150110_().stubCopyTo(abilities);
        sp.stubCopyStateTo(local);
        local.m_6034_(x, y, z); local.f_19854_ = xo; local.f_19855_ = yo; local.f_19856_ = zo;
        local.yRot = yRot; local.xRot = xRot; local.yRotO = yRotO; local.f_19860_ = f_19860_; local.f_19789_ = fall;
        local.f_20883_ = body; local.f_20884_ = bodyO; local.f_20885_ = head; local.f_20886_ = headO;
        local.m_20256_(sp.f_19864_ ? sp.m_20184_() : motion); sp.f_19864_ = false;
        local.m_6853_(onGround); local.m_6858_(sprinting); local.setShiftKeyDown(shift); local.f_19797_ = ticks;
        walk.stubCopyTo(local.f_267362_);
        if (sp.stubAbilitiesDirty) sp.stubAbilitiesDirty = false; else abilities.stubCopyTo(local.m_150110_());
    }

    /** The local player's move to its ServerPlayer, which moves by it (collisions, fall damage) and takes the client's position, view and motion. */
    public void stubSendToServer(MinecraftServer server) {
        LocalPlayer local = minecraft.f_91074_; ServerPlayer sp = serverPlayer(server);
        if (local == null || sp == null) return;
        // The server copies the client's f_35935_ here without the game's check that the player is
        // allowed to fly.
        if (!sp.stubAbilitiesDirty) sp.m_150110_().f_35935_ = local.m_150110_().f_35935_;
        if (sp.m_150110_().f_35935_) sp.f_19789_ = 0;
        Vec3 motion = sp.m_20184_();
        sp.move(new Vec3(local.m_20185_() - sp.m_20185_(), local.m_20186_() - sp.m_20186_(), local.m_20189_() - sp.m_20189_()));
        // The server takes the client's position after the move without the game's checks for
        // moving too fast or wrongly, so the client's position always wins.
        sp.m_6034_(local.m_20185_(), local.m_20186_(), local.m_20189_());
        sp.m_20256_(sp.f_19864_ ? motion : local.m_20184_());
        sp.yRot = local.yRot; sp.xRot = local.xRot; sp.f_20885_ = local.f_20885_; sp.f_20883_ = local.f_20883_;
        sp.m_6853_(local.m_20096_()); sp.m_6858_(local.m_20142_()); sp.setShiftKeyDown(local.m_6047_());
    }
}
