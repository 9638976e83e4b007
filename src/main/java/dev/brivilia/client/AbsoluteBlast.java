/*
 * Supplies the Absolute style's blast glow factors and extra render passes. level, flicker and
 * flash turn a player's ability state and age into brightness factors, and hotPass, blastArms and
 * bloom use them to tint glow-texture geometry from SuitRelief and BlastArms. The arms pass
 * borrows the shared GLOW_ARMS wrapper, which must be cleared after each use.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.brivilia.item.SuitStyle;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** The Absolute style's blast look: its glow heats up while the blast runs and flashes while the ultimate fires. */
public final class AbsoluteBlast {
    private static final SuitBuffers GLOW_ARMS = new SuitBuffers();
    private AbsoluteBlast() {}

    /** Full while the blast runs, fading over its last 8 ticks. */
    public static float level(AbstractClientPlayer player, float partialTick) {
        // blastTicks 4 at partial tick 0 gives 0.5; any value of 8 or more clamps to 1, and 0 or
        // less clamps to 0.
        return Mth.m_14036_((ClientPowers.getAbilities(player).blastTicks() - partialTick) / 8F, 0F, 1F);
    }

    /**
     * Age plus partial tick keeps the wave moving smoothly between ticks; it swings around 0.8 by
     * at most 0.2.
     */
    public static float flicker(AbstractClientPlayer player, float partialTick) { return 0.8F + 0.2F * Mth.m_14031_((player.f_19797_ + partialTick) * 2.3F); }

    /**
     * This is a hard switch: full only while ultimatePhase is 3, with no fade in or out.
     */
    public static float flash(AbstractClientPlayer player, float partialTick) { return ClientPowers.getAbilities(player).ultimatePhase() == 3 ? 1F : 0F; }

    /** Strokes the glow SuitRelief just drew and kept: orange with the blast, white-hot with the flash. */
    public static void hotPass(MultiBufferSource buffers, boolean slim, float hot, float flash) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(Suit2025.glowTexture(SuitStyle.ABSOLUTE, slim)));
        // Red stays 1 while green and blue climb with flash, so flash 0 gives (1, 0.45, 0.2) and
        // flash 1 gives white. Alpha is the larger of hot and flash, capped at 1.
        SuitRelief.emit(vc, 1F, 0.45F + 0.55F * flash, 0.2F + 0.8F * flash, Math.min(1F, Math.max(hot, flash)));
    }

    /** BlastArms's arms once more, retargeted from the suit onto the glow map at full brightness. */
    public static void blastArms(PoseStack pose, MultiBufferSource buffers, PlayerModel<AbstractClientPlayer> parent, AbstractClientPlayer player,
                                 float partialTick, boolean slim, ResourceLocation glow, RenderType suitType) {
        // Skips the pass when there is no glow texture or the blast has all but faded.
        if (glow == null || level(player, partialTick) <= 0.002F) return;
        // The finally clears the shared GLOW_ARMS wrapper even if rendering throws, so a later
        // pass never writes through a stale target.
        try { BlastArms.renderArms(pose, GLOW_ARMS.set(buffers, suitType, RenderType.m_234338_(glow)), parent, player, partialTick, 0xF000F0); }
        finally { GLOW_ARMS.clear(); }
    }

    /** A faint emissive shell over the flagged pieces' parts, brighter with the blast and the flash. */
    public static void bloom(PoseStack pose, MultiBufferSource buffers, PlayerModel<AbstractClientPlayer> parent, AbstractClientPlayer player,
                             float partialTick, boolean slim, boolean chest, boolean legs, boolean boots) {
        // Alpha rests at 0.15; a full blast adds 0.5 and the flash 0.35, so both together reach
        // exactly 1.
        float a = Math.min(1F, 0.15F + 0.5F * level(player, partialTick) + 0.35F * flash(player, partialTick));
        VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(Suit2025.glowTexture(SuitStyle.ABSOLUTE, slim)));
        if (chest || legs) shell(pose, vc, parent.f_102810_, a);
        if (chest) { shell(pose, vc, parent.f_102811_, a); shell(pose, vc, parent.f_102812_, a); }
        if (legs || boots) { shell(pose, vc, parent.f_102813_, a); shell(pose, vc, parent.f_102814_, a); }
    }

    /**
     * Shells are 12% wider and 4% taller than their part, tinted (1, 0.55, 0.25) at full light.
     */
    private static void shell(PoseStack pose, VertexConsumer vc, ModelPart part, float a) { BlastArms.swollen(pose, vc, part, 1.12F, 1.04F, 0xF000F0, 1F, 0.55F, 0.25F, a); }
}
