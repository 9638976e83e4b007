// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    WOOD(0, 59, 2, 0), STONE(1, 131, 4, 1), IRON(2, 250, 6, 2), DIAMOND(3, 1561, 8, 3), GOLD(0, 32, 12, 0), NETHERITE(4, 2031, 9, 4);
    private final int level, uses; private final float speed, damage;
    Tiers(int level, int uses, float speed, float damage) { this.level = level; this.uses = uses; this.speed = speed; this.damage = damage; }
    @Override public int getUses() { return uses; }
    @Override public float getAttackDamageBonus() { return damage; }
}
