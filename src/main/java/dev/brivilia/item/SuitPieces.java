/*
 * Identifies suit armour items and reports which ones an entity wears. Each Piece item records a
 * style and a piece bit. Body pieces count only when found in their own slot, so mask builds a
 * 3-bit set from the chest, legs and feet slots. The head piece is checked separately in the head
 * slot, and count adds the two for a total of 0..4.
 */
package dev.brivilia.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Which suit pieces an entity wears. Piece bits: 1 chest, 2 legs, 4 boots (7 = full suit); 8 a head. */
public final class SuitPieces {
    private SuitPieces() {}

    /** A suit item (BriviLia registers one per style and piece). */
    public static final class Piece extends ArmorItem {
        final SuitStyle style;
        final int piece;

        /**
         * Any piece value other than 1, 2 or 4 gets the helmet type, so 8 and any other value both
         * become helmets.
         */
        public Piece(SuitStyle style, int piece) {
            super(ArmorMaterials.NETHERITE, piece == 1 ? ArmorItem.Type.CHESTPLATE : piece == 2 ? ArmorItem.Type.LEGGINGS
                    : piece == 4 ? ArmorItem.Type.BOOTS : ArmorItem.Type.HELMET, new Item.Properties());
            this.style = style; this.piece = piece;
        }

        /** Blank: the host's armour layer would draw the material's armour over SuperSuitLayer's suit. */
        @Override
        public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return "brivilia:textures/models/armor/blank.png"; }
    }

    /**
     * Every value other than 1 and 2 maps to FEET, so passing 8 here would read the feet slot.
     */
    private static EquipmentSlot slot(int piece) { return piece == 1 ? EquipmentSlot.CHEST : piece == 2 ? EquipmentSlot.LEGS : EquipmentSlot.FEET; }

    /** Body pieces worn in their own slots. */
    public static int mask(LivingEntity entity) {
        int mask = 0;
        // The loop visits 1, 2 and 4 and stops at 8. A chest piece worn in the legs slot adds
        // nothing, and a full suit worn correctly gives 7.
        for (int piece = 1; piece <= 4; piece <<= 1) if (pieceOf(entity.m_6844_(slot(piece))) == piece) mask |= piece;
        return mask;
    }

    public static SuitStyle styleIn(Player player, int piece) {
        ItemStack stack = player.m_6844_(slot(piece));
        // Returns null when the slot is empty, holds another item, or holds a suit piece of a
        // different kind.
        return pieceOf(stack) == piece ? styleOf(stack) : null;
    }

    public static SuitStyle headStyle(Player player) { return headStyleOf(player.m_6844_(EquipmentSlot.HEAD)); }

    /**
     * Only a Piece with bit 8 counts, so a body piece worn on the head gives null.
     */
    public static SuitStyle headStyleOf(ItemStack stack) { return stack.m_41720_() instanceof Piece p && p.piece == 8 ? p.style : null; }

    /** 1, 2 or 4 for a body piece; 0 otherwise (heads too). */
    public static int pieceOf(ItemStack stack) { return stack.m_41720_() instanceof Piece p && p.piece != 8 ? p.piece : 0; }

    /**
     * Unlike pieceOf and headStyleOf, this accepts any Piece, heads included, and checks no slot.
     */
    public static SuitStyle styleOf(ItemStack stack) { return stack.m_41720_() instanceof Piece p ? p.style : null; }

    /** Set pieces worn, the head included (0..4). */
    public static int count(Player player) { return Integer.bitCount(mask(player)) + (headStyle(player) != null ? 1 : 0); }
}
