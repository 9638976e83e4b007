// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile; uuid = profile.getId();
        stubAttribute(Attributes.f_22281_, 1.0); stubAttribute(Attributes.MOVEMENT_SPEED, 0.1); stubAttribute(Attributes.ATTACK_SPEED, 4.0);
    }
    public GameProfile getGameProfile() { return profile; }
    @Override public Component getName() { return Component.literal(profile.getName()); }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public boolean m_7500_() { return false; }
    @Override public boolean m_5833_() { return false; }
    @Override public boolean stubFlying() { return abilities.f_35935_; }
    @Override protected float stubFlyingSpeed() { return abilities.m_35942_(); }
    @Override protected boolean stubStaysWhenDead() { return true; }
    @Override protected boolean stubInvulnerableTo(DamageSource s) { return abilities.f_35934_ && !s.m_269533_(DamageTypeTags.BYPASSES_INVULNERABILITY); }
    @Override protected void causeFallDamage(float distance) { if (!abilities.f_35936_) super.causeFallDamage(distance); }

    /** Fires the tick event before and after the player's tick, on both sides. */
    @Override public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (!level.f_46443_) foodData.tick(this);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** A melee hit: the Forge event, then the attack damage attribute plus Sharpness. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        // There is no cooldown scaling, critical hit, sweep or extra knockback here, all of which
        // the host's melee attack applies.
        float damage = (float) getAttributeValue(Attributes.f_22281_) + EnchantmentHelper.getDamageBonus(m_21205_());
        if (damage > 0) target.m_6469_(damageSources().m_269075_(this), damage);
    }

    @Override public void stubSaveInto(Entity dst) {
        super.stubSaveInto(dst);
        if (dst instanceof Player d) { abilities.stubCopyTo(d.abilities); foodData.stubCopyTo(d.foodData); }
    }
    @Override public void stubCopyStateTo(Entity dst) {
        super.stubCopyStateTo(dst);
        if (dst instanceof Player d) { abilities.stubCopyTo(d.abilities); foodData.stubCopyTo(d.foodData); }
    }
}
