// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.common.MinecraftForge;

/** A player on the client. playerAnimator's IAnimatedPlayer is on the concrete players (in the host a mixin adds it at run time). */
public abstract class AbstractClientPlayer extends Player {
    /** Stand-in: the skin model, "default" or "slim". */
    public String stubSkinModel = "default";
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }
    public String m_108564_() { return stubSkinModel; }
    public ResourceLocation m_108560_() { return new ResourceLocation(stubSkinModel.equals("slim") ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png"); }
    /** Flight and speed widen the view, then Forge's event may change it. */
    public float m_108565_() {
        float f = m_150110_().f_35935_ ? 1.1F : 1.0F;
        float walk = m_150110_().getWalkingSpeed(), speed = (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * (m_20142_() ? 1.3F : 1.0F);
        f = walk == 0 || Float.isNaN(speed) ? 1.0F : f * (speed / walk + 1.0F) / 2.0F;
        // Before posting this event, the game also narrows f while a bow is drawn or a spyglass is
        // used; this stub skips both.
        ComputeFovModifierEvent event = new ComputeFovModifierEvent(this, f);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getNewFovModifier();
    }
    @Override public void m_8119_() { super.m_8119_(); if (this instanceof IAnimatedPlayer a) a.getAnimationStack().tick(); }
}
