// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The player this client drives: keys give its input, and it moves itself (the server takes the result). */
public class LocalPlayer extends AbstractClientPlayer implements IAnimatedPlayer {
    public Input f_108618_; // input
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) { super(level, profile); this.minecraft = minecraft; f_108618_ = new KeyboardInput(minecraft.f_91066_); }
    @Override public boolean stubPhysics() { return true; }
    /** Sends its move at the end of its own tick, as the host's player does, so what the client sends later in the tick arrives after it. */
    @Override public void m_8119_() { super.m_8119_(); var server = ServerLifecycleHooks.getCurrentServer(); if (minecraft.m_91403_() != null && server != null) minecraft.m_91403_().stubSendToServer(server); }

    /** Reads the keys (sneaking slows to 0.3), posts MovementInputUpdateEvent, sprints, then moves. */
    @Override protected void travel() {
        boolean flying = m_150110_().f_35935_;
        f_108618_.tick(m_6047_() && !flying, 0.3F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        xxa = f_108618_.f_108566_; zza = f_108618_.f_108567_; jumping = f_108618_.f_108572_;
        setShiftKeyDown(f_108618_.f_108573_);
        boolean forward = f_108618_.f_108567_ >= 0.8F;
        // Only the sprint key starts sprinting here; the game also starts it by double-tapping
        // forward and requires enough food.
        if (!m_20142_() && forward && minecraft.f_91066_.f_92091_.m_90857_() && !m_6047_()) m_6858_(true);
        if (m_20142_() && (!forward || horizontalCollision || m_6047_() && !flying)) m_6858_(false);
        super.travel();
        if (onGround && m_150110_().f_35935_) m_150110_().f_35935_ = false; // landing ends flight
    }
}
