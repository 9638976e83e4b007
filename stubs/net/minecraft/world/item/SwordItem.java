// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.item;

public class SwordItem extends Item {
    private final Tier tier; private final float attackDamage, attackSpeed;
    public SwordItem(Tier tier, int damage, float speed, Properties properties) { super(properties.durability(tier.getUses())); this.tier = tier; attackDamage = damage + tier.getAttackDamageBonus(); attackSpeed = speed; }
    public float getDamage() { return attackDamage; }
}
