/*
 * Rewrites the tooltip of suit pieces and suit heads after the other handlers have run, keeping
 * only the name line and appending translated lines chosen from the item's style and piece number.
 * Heads take their own path with a fixed two-line body. Pieces get a description followed by
 * either the full-set line or a worn count with a hint, based on the local player. Static fields
 * record the last key and line count for tests.
 */
package dev.brivilia.client;

import dev.brivilia.item.SuitPieces;
import dev.brivilia.item.SuitStyle;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Custom item tooltips for suit pieces and heads: everything below the item name is
 * replaced by a translated piece line, followed by the set progress of the local
 * player or the full-set line when all four pieces are worn.
 *
 * <p>Client forge bus: the event and {@code Minecraft} exist only on the client.</p>
 */
@Mod.EventBusSubscriber(modid = "brivilia", value = Dist.CLIENT)
public final class SuitTooltip {

    /** Tooltips whose extra lines were removed. */
    public static int cleaned;
    /** Lines this handler appended to the last tooltip it touched (test hook). */
    public static int lastAddedLines;
    /** Translation key of the piece line of the last handled tooltip; empty before
     *  the first one. */
    public static String lastTooltipKey = "";

    private SuitTooltip() {
    }

    /**
     * Lowest priority runs this handler after the others, so clearing below also removes lines
     * they added.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tooltip(ItemTooltipEvent event) {
        // Heads are checked first; a head never reaches the piece lines or the set progress below.
        SuitStyle head = SuitPieces.headStyleOf(event.getItemStack());
        if (head != null) {
            // Heads get their own lines, without set progress.
            headTooltip(event.getToolTip(), head);
            return;
        }
        // A piece number of 0 leaves the tooltip untouched.
        int piece = SuitPieces.pieceOf(event.getItemStack());
        if (piece == 0) {
            return;
        }
        List<Component> lines = event.getToolTip();
        // Keep only the item name.
        if (lines.size() > 1) {
            // Clearing the subList view removes the lines from the event's list in place.
            lines.subList(1, lines.size()).clear();
            cleaned++;
        }
        // At most 1 here, since everything after the name line was just removed.
        int before = lines.size();
        // Non-2025 styles use their own keys, everything else the generic suit keys.
        SuitStyle style = SuitPieces.styleOf(event.getItemStack());
        // A null style uses the generic suit keys, the same as S2025.
        String prefix = style == null || style == SuitStyle.S2025
                ? "tooltip.brivilia.suit_" : "tooltip.brivilia." + style.id + "_";
        // Piece 1 is chest, 2 is legs, and any other nonzero value maps to boots.
        String key = prefix + (piece == 1 ? "chest" : piece == 2 ? "legs" : "boots");
        lines.add(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY));
        // Set progress counts the pieces the local player wears.
        Minecraft minecraft = Minecraft.m_91087_();
        // With no local player the progress shows 0 of 4.
        int worn = minecraft.f_91074_ == null ? 0 : SuitPieces.count(minecraft.f_91074_);
        lastTooltipKey = key;
        // Only a count of exactly 4 shows the full-set line; any lower count, including 0, shows
        // progress.
        if (worn == 4) {
            lines.add(Component.m_237115_("tooltip.brivilia.suit_complete")
                    .m_130940_(ChatFormatting.GOLD));
        } else {
            // The worn count fills the translation's argument, for example 2 when two pieces are
            // worn.
            lines.add(Component.m_237110_("tooltip.brivilia.suit_set", worn)
                    .m_130940_(ChatFormatting.BLUE));
            lines.add(Component.m_237115_("tooltip.brivilia.suit_need")
                    .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        // 2 lines when the full set is worn, 3 otherwise.
        lastAddedLines = lines.size() - before;
    }

    /** Head tooltip: the item name, the style's head line and a note. */
    private static void headTooltip(List<Component> lines, SuitStyle style) {
        // Same cleanup as for pieces, counted in cleaned as well.
        if (lines.size() > 1) {
            lines.subList(1, lines.size()).clear();
            cleaned++;
        }
        // S2025 uses the generic head key; every other style puts its id between the prefix and
        // "_head".
        String key = style == SuitStyle.S2025 ? "tooltip.brivilia.suit_head"
                : "tooltip.brivilia." + style.id + "_head";
        lines.add(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237115_("tooltip.brivilia.head_note")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        lastTooltipKey = key;
        // Fixed at 2 because both lines are always added.
        lastAddedLines = 2;
    }
}
